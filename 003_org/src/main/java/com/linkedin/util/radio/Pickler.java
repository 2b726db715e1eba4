package com.linkedin.util.radio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Pickler
{

  /**
   * Serializes the provided object.
   *
   * @param thing object to serialize
   * @return the serialized bytes of the object.
   * @throws IOException if there was a problem de/serializing the object
   */
  public static byte[] pickle(Serializable thing) throws IOException
  {
    ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bufferStream);
    out.writeObject(thing);
    out.flush();
    return bufferStream.toByteArray();
  }

  /**
   * This method de-serializes the provided data back into an object.
   *
   * @param data the data to be de-serialized into an object.
   * @return the de-serialized object.
   * @throws IOException if there was a problem de/serializing the object
   * @throws ClassNotFoundException if the class to deserialize could not be found.
   */
  public static Object unpickle(byte[] data) throws IOException, ClassNotFoundException
  {
    ByteArrayInputStream bufferStream = new ByteArrayInputStream(data);
    ObjectInput in = new ObjectInputStream(bufferStream);
    return in.readObject();
  }
}
