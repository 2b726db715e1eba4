/*
 * Writes a TreeSet as an int size, then a boolean telling whether a comparator follows, then that
 * comparator Java-serialized and passed to the parent marshaller as a typed byte array, and then
 * each element with a type marker. Reading follows the same order and rebuilds the comparator
 * before any element is added, so the set sorts with it. The comparator is deserialized through an
 * input filter that limits which classes may be created.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.TreeSet;

import org.lorleto.log.Log;

public class TreeSetMarshaller implements DataStreamMarshaller<TreeSet>
{
  private static final Log log = Log.getLog(TreeSetMarshaller.class.getName());

  @Override
  public void marshal(ObjectDataStreamMarshaller parentMarshaller, TreeSet set, DataOutput dataOutput)
      throws MarshalException
  {
    try
    {
      // write size
      dataOutput.writeInt(set.size());

      // write comparator
      Comparator comp = set.comparator();
      if (comp != null)
      {
        // A comparator that is not Serializable fails this cast with ClassCastException, after the
        // size is written but before the flag.
        Serializable s = (Serializable)comp;
        dataOutput.writeBoolean(true);
        byte[] sdata = serialize(s);
        parentMarshaller.marshalWithTypeMarker(sdata, dataOutput);
      }
      else
      {
        dataOutput.writeBoolean(false);
      }

      // write the objects
      for (Object o : set)
      {
        parentMarshaller.marshalWithTypeMarker(o, dataOutput);
      }
    }
    catch(IOException e)
    {
      throw new MarshalException(e);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public TreeSet unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput) throws MarshalException
  {
    try
    {
      // read size
      int size = dataInput.readInt();

      // read comparator
      boolean havingComp = dataInput.readBoolean();
      TreeSet<Object> set;
      if (havingComp)
      {
        byte[] sdata = (byte[])parentMarshaller.unmarshalWithTypeMarker(dataInput);
        Comparator comp = (Comparator)deserialize(sdata);
        // The comparator must be given at construction, because TreeSet places each element as it
        // is inserted and cannot take a comparator later.
        set = new TreeSet<Object>(comp);
      }
      else
      {
        set = new TreeSet<Object>();
      }

      // populate the set
      for (int i=0; i<size; i++)
      {
        Object o = parentMarshaller.unmarshalWithTypeMarker(dataInput);
        // Elements that are equal under the ordering collapse into one, so the returned set can be
        // smaller than the size read.
        set.add(o);
      }

      return set;
    }
    catch(IOException e)
    {
      throw new MarshalException(e);
    }
  }

  private byte[] serialize(Serializable s) throws MarshalException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(s);
      // Closing flushes the object stream's buffered data into baos, so toByteArray below sees the
      // complete bytes.
      oos.close();
    }
    catch(IOException e)
    {
      // not supposed to happen
      throw new MarshalException(e);
    }
    return baos.toByteArray();
  }

  private Serializable deserialize(byte[] data) throws MarshalException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    Serializable ret = null;
    try
    {
      ObjectInputStream ois = new ObjectInputStream(bais);
      // Only comparators, enums and the JDK's own classes are resolved, so no other class in the
      // stream is instantiated.
      ois.setObjectInputFilter(TreeSetMarshaller::filterComparatorClass);
      try
      {
        // A class the filter rejects makes readObject throw InvalidClassException, which is an
        // IOException and so is wrapped by the outer catch.
        ret = (Serializable)ois.readObject();
      }
      catch(ClassNotFoundException e)
      {
        // not supposed to happen
        throw new MarshalException(e);
      }
      ois.close();
    }
    catch(IOException e)
    {
      // not supposed to happen
      throw new MarshalException(e);
    }

    return ret;
  }

  private static ObjectInputFilter.Status filterComparatorClass(ObjectInputFilter.FilterInfo info)
  {
    Class<?> clazz = info.serialClass();
    // Arrays are judged by their innermost component type, so a String[][] is checked as String.
    while (clazz != null && clazz.isArray())
    {
      clazz = clazz.getComponentType();
    }
    if (clazz == null)
    {
      // serialClass is null when the filter is consulted only for limits such as depth or
      // reference count, so no decision is made here.
      return ObjectInputFilter.Status.UNDECIDED;
    }
    // Object's module is java.base, so classes there pass, while classes on the class path sit in
    // an unnamed module and pass only as comparators or enums.
    return clazz.isPrimitive() || clazz.isEnum() || Comparator.class.isAssignableFrom(clazz) || clazz.getModule() == Object.class.getModule()
        ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
  }
}
