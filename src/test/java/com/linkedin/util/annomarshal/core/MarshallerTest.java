/*
 * Tests the annotation-driven binary Marshaller. The first test writes and reads back a Profile
 * that holds primitives, a non-ASCII string, a date, an int array, an enum, a list, a map and a
 * nested Profile. The others check that an Object[] of strings round-trips and that
 * FieldTypeMapper resolves a generic field type through a middle class. The last test checks that
 * a registered TreeSetMarshaller keeps a set's comparator and throws a MarshalException when the
 * comparator slot holds some other serialized object.
 */
package com.linkedin.util.annomarshal.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.linkedin.util.annomarshal.annotation.MarshalField;
import com.linkedin.util.annomarshal.annotation.MarshalType;
import com.linkedin.util.annomarshal.type.TreeSetMarshaller;
import com.linkedin.util.annomarshal.type.TypeMarshallerMapFactory;
import com.linkedin.util.reflect.FieldTypeMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.lorleto.util.MonthYear;

public class MarshallerTest
{
  enum Color { RED, BLUE }

  /**
   * The version field is 2 while _later is marked since = 3, and the round-trip test expects
   * _later to come back as "default", so the newer field is not carried.
   */
  @MarshalType
  static class Profile
  {
    private short _annoMarshalVersion = 2;
    private int _id;
    private String _name;
    private Date _born;
    private int[] _scores;
    private Color _color;
    private ArrayList<String> _tags;
    private HashMap<String, Integer> _counts;
    private Profile _manager;
    @MarshalField(since = 3)
    private String _later = "default";

    /**
     * After reading, _later equals "default", and only this class's field initializer can supply
     * that value.
     */
    Profile()
    {
    }
  }

  @Test
  public void anAnnotatedObjectSurvivesARoundTrip() throws Exception
  {
    Profile p = new Profile();
    p._id = 42;
    // The é checks that a non-ASCII character survives string encoding.
    p._name = "Ann \u00e9";
    p._born = new Date(1234567890L);
    p._scores = new int[] {3, 1, 2};
    p._color = Color.BLUE;
    p._tags = new ArrayList<String>(Arrays.asList("a", "b"));
    p._counts = new HashMap<String, Integer>();
    p._counts.put("x", 7);
    // The nested manager has only _id set, and its null _name must still be null after reading.
    p._manager = new Profile();
    p._manager._id = 7;
    // This value differs from the initializer, so the check against "default" shows the field was
    // not written.
    p._later = "not marshalled in version 2";

    Marshaller<Profile> marshaller = new Marshaller<Profile>();
    Profile copy = marshaller.unmarshal(marshaller.marshal(p), Profile.class);
    assertEquals(42, copy._id);
    assertEquals("Ann \u00e9", copy._name);
    assertEquals(p._born, copy._born);
    assertArrayEquals(p._scores, copy._scores);
    assertEquals(Color.BLUE, copy._color);
    assertEquals(p._tags, copy._tags);
    assertEquals(p._counts, copy._counts);
    assertEquals(7, copy._manager._id);
    assertNull(copy._manager._name);
    assertEquals("default", copy._later);
  }

  @MarshalType
  static class Holder
  {
    private short _annoMarshalVersion = 1;
    private Object[] _items;
    Holder()
    {
    }
  }

  @Test
  public void anObjectArrayOfStringsSurvivesARoundTrip() throws Exception
  {
    Holder h = new Holder();
    // The declared element type is Object, but the elements are Strings and must come back equal.
    h._items = new Object[] {"a", "b"};
    Marshaller<Holder> marshaller = new Marshaller<Holder>();
    assertArrayEquals(h._items, marshaller.unmarshal(marshaller.marshal(h), Holder.class)._items);
  }

  /**
   * A's parameter U is bound through B's second parameter V, not its first, and C fixes V to
   * Integer, so value must resolve to Integer and not to String.
   */
  static class A<U> { U value; }
  static class B<X, V> extends A<V> { }
  static class C extends B<String, Integer> { }

  @Test
  public void aVariablePassedThroughAMiddleClassIsResolved() throws Exception
  {
    assertEquals(Integer.class, FieldTypeMapper.getFieldTypes(C.class).get(A.class.getDeclaredField("value")));
  }

  @Test
  public void aTreeSetKeepsItsComparatorAndNothingElseIsReadInItsPlace() throws Exception
  {
    Map<Class, DataStreamMarshaller> types = TypeMarshallerMapFactory.getDefaultTypeMarshallerMap();
    // Registers TreeSetMarshaller on top of the default map so that TreeSet values go through it.
    types.put(TreeSet.class, new TreeSetMarshaller());
    Marshaller<TreeSet<String>> marshaller = new Marshaller<TreeSet<String>>(new AnnoMarshallerFactory(types));
    // With a reverse-order comparator, reading back in the order c, b, a shows the comparator
    // survived; natural order would give a, b, c.
    TreeSet<String> set = new TreeSet<String>(Collections.reverseOrder());
    set.addAll(Arrays.asList("a", "c", "b"));
    assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(marshaller.unmarshal(marshaller.marshal(set), TreeSet.class)));

    // an empty set whose comparator bytes hold another serializable object
    ByteArrayOutputStream serialized = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(serialized);
    oos.writeObject(new MonthYear(2006));
    oos.close();
    ObjectDataStreamMarshaller engine = new AnnoMarshallerFactory(types).create();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The stream is built by hand: 0 as the element count, then true, then the serialized
    // MonthYear written with its type marker.
    out.writeInt(0);
    out.writeBoolean(true);
    engine.marshalWithTypeMarker(serialized.toByteArray(), out);
    try {
      // Reading this stream must throw MarshalException and must not take the MonthYear as the
      // comparator.
      new TreeSetMarshaller().unmarshal(engine, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      fail("a MonthYear was read as the comparator");
    }
    catch (MarshalException expected) {
    }
  }
}
