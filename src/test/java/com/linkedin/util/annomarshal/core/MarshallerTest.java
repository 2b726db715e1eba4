package com.linkedin.util.annomarshal.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.linkedin.util.annomarshal.annotation.MarshalField;
import com.linkedin.util.annomarshal.annotation.MarshalType;
import com.linkedin.util.reflect.FieldTypeMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class MarshallerTest
{
  enum Color { RED, BLUE }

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

    Profile()
    {
    }
  }

  @Test
  public void anAnnotatedObjectSurvivesARoundTrip() throws Exception
  {
    Profile p = new Profile();
    p._id = 42;
    p._name = "Ann \u00e9";
    p._born = new Date(1234567890L);
    p._scores = new int[] {3, 1, 2};
    p._color = Color.BLUE;
    p._tags = new ArrayList<String>(Arrays.asList("a", "b"));
    p._counts = new HashMap<String, Integer>();
    p._counts.put("x", 7);
    p._manager = new Profile();
    p._manager._id = 7;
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
    h._items = new Object[] {"a", "b"};
    Marshaller<Holder> marshaller = new Marshaller<Holder>();
    assertArrayEquals(h._items, marshaller.unmarshal(marshaller.marshal(h), Holder.class)._items);
  }

  static class A<U> { U value; }
  static class B<X, V> extends A<V> { }
  static class C extends B<String, Integer> { }

  @Test
  public void aVariablePassedThroughAMiddleClassIsResolved() throws Exception
  {
    assertEquals(Integer.class, FieldTypeMapper.getFieldTypes(C.class).get(A.class.getDeclaredField("value")));
  }
}
