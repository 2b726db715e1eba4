/*
 * Wraps MapWritable so that callers use String keys, which every lookup, put and remove turns into
 * a fresh Text key. The Writablazer enum links each supported Java wrapper class to a Writable
 * class and converts between them. Typed put helpers wrap a value through one constant, and typed
 * getters cast the stored Writable back. populateNormalMap goes from Writables to plain Java
 * values using the writablazers table, keyed by Writable class. The static of factory goes the
 * other way using writableMakers, keyed by Java class.
 */
package telmedex.linkedin.hadoop.writables;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.FloatWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.MapWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.VIntWritable;
import org.apache.hadoop.io.VLongWritable;
import org.apache.hadoop.io.Writable;

/**
 * A String-based MapWritable.  Has special handling for String-based keys as well as for
 * typed put/get operations.
 */
public class StringMapWritable extends MapWritable
{
  /**
   * Each constant pairs a Java wrapper class with a Writable class. make wraps a value and
   * writablazify unwraps one. Both cast their argument, so a value of another type throws
   * ClassCastException.
   */
  private enum Writablazer

  {
    INT(Integer.class, IntWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new IntWritable((Integer) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((IntWritable)writable).get();
      }
    },
    VINT(Integer.class, VIntWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new VIntWritable((Integer) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((VIntWritable)writable).get();
      }
    },
    LONG(Long.class, LongWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new LongWritable((Long) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((LongWritable)writable).get();
      }
    },
    VLONG(Long.class, VLongWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new VLongWritable((Long) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((VLongWritable)writable).get();
      }
    },
    FLOAT(Float.class, FloatWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new FloatWritable((Float) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((FloatWritable)writable).get();
      }
    },
    DOUBLE(Double.class, DoubleWritable.class) {
      @Override
      Writable make(Object obj)
      {
        return new DoubleWritable((Double) obj);
      }

      @Override
      Object writablazify(Writable writable)
      {
        return ((DoubleWritable)writable).get();
      }
    },
    /**
     * String.valueOf in make means a null string is stored as the text "null" rather than failing,
     * so putString(k, null) later reads back as "null".
     */
    STRING(String.class, Text.class) {
      @Override
      Writable make(Object obj)
      {
        return new Text(String.valueOf(obj));
      }

      @Override
      Object writablazify(Writable writable)
      {
        return writable.toString();
      }
    };

    private final Class<?> pojoClass;
    private final Class<?> writableClass;

    Writablazer(Class<?> pojoClass, Class<?> writableClass) {
      this.pojoClass = pojoClass;
      this.writableClass = writableClass;
    }

    public Class<?> getPojoClass() {
      return pojoClass;
    }

    public Class<?> getWritableClass() {
      return writableClass;
    }

    /**
     * Null-safe entry point used by populateNormalMap: a null Writable yields null instead of
     * reaching the subclass cast.
     */
    public Object writablaze(Writable writable) {
      return writable == null ? null : writablazify(writable);
    }

    abstract Writable make(Object obj);
    abstract Object writablazify(Writable writable);
  }

  /**
   * Keyed by the exact Writable class, since populateNormalMap looks up value.getClass(); a
   * subclass of a listed Writable is not found and counts as unsupported. All seven Writable
   * classes differ, so the builder sees no duplicate keys.
   */
  private static final Map<Class<?>, Writablazer> writablazers = ImmutableMap.<Class<?>, Writablazer>builder()
      .put(Writablazer.INT.getWritableClass(), Writablazer.INT)
      .put(Writablazer.VINT.getWritableClass(), Writablazer.VINT)
      .put(Writablazer.LONG.getWritableClass(), Writablazer.LONG)
      .put(Writablazer.VLONG.getWritableClass(), Writablazer.VLONG)
      .put(Writablazer.FLOAT.getWritableClass(), Writablazer.FLOAT)
      .put(Writablazer.DOUBLE.getWritableClass(), Writablazer.DOUBLE)
      .put(Writablazer.STRING.getWritableClass(), Writablazer.STRING)
      .build();

  /**
   * The lookup works with a new Text because Text compares and hashes by content, so it matches
   * the Text key stored by put.
   */
  public boolean containsKey(String key)
  {
    return super.containsKey(new Text(key));
  }

  public Writable get(String key)
  {
    return super.get(new Text(key));
  }

  public Writable put(String key, Writable value)
  {
    return super.put(new Text(key), value);
  }

  public Writable remove(String key)
  {
    return super.remove(new Text(key));
  }

  /**
   * Like every put helper here, this returns the previous value for the key, or null if there was
   * none.
   */
  public Writable putInt(String key, int intValue) {
    return put(key, Writablazer.INT.make(intValue));
  }

  public Writable putVInt(String key, int intValue) {
    return put(key, Writablazer.VINT.make(intValue));
  }

  public Writable putLong(String key, long longValue) {
    return put(key, Writablazer.LONG.make(longValue));
  }

  public Writable putVLong(String key, long longValue) {
    return put(key, Writablazer.VLONG.make(longValue));
  }

  public Writable putFloat(String key, float floatValue) {
    return put(key, Writablazer.FLOAT.make(floatValue));
  }

  public Writable putDouble(String key, double doubleValue) {
    return put(key, Writablazer.DOUBLE.make(doubleValue));
  }

  public Writable putString(String key, String stringValue) {
    return put(key, Writablazer.STRING.make(stringValue));
  }

  /**
   * Like the other typed getters, this casts the stored value, so a key holding a different
   * Writable type throws ClassCastException.
   */
  public Integer getInt(String key){
    IntWritable retVal = (IntWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  public Integer getVInt(String key){
    VIntWritable retVal = (VIntWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  public Long getLong(String key){
    LongWritable retVal = (LongWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  public Long getVLong(String key){
    VLongWritable retVal = (VLongWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  public Float getFloat(String key){
    FloatWritable retVal = (FloatWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  public Double getDouble(String key){
    DoubleWritable retVal = (DoubleWritable) get(key);
    return retVal == null ? null : retVal.get();
  }

  /**
   * This works for any stored Writable via toString. The typed getters above cast, and throw
   * ClassCastException on a different type. All of them return null for a missing key.
   */
  public String getString(String key){
    Writable retVal = get(key);
    return retVal == null ? null : retVal.toString();
  }

  /**
   * Fills the caller's map and returns that same map, with each key turned into its string and
   * each value unwrapped. An unsupported value type throws IllegalArgumentException after earlier
   * entries have already been copied in. For example, {Text "n": IntWritable 3, Text "s": Text
   * "x"} adds n=3 and s="x".
   */
  public Map<String, Object> populateNormalMap(Map<String, Object> retValMap) {
    for (Map.Entry<Writable, Writable> entry : entrySet()) {
      Writable key = entry.getKey();
      Writable value = entry.getValue();

      Writablazer writablazer = writablazers.get(value.getClass());
      if (writablazer == null) {
        throw new IllegalArgumentException(String.format("value[%s] for key[%s] was of an unsupported type[%s]", value, key, value.getClass()));
      }
      retValMap.put(key.toString(), writablazer.writablaze(value));
    }
    return retValMap;
  }


  /**
   * VINT and VLONG are left out because their Java classes, Integer and Long, are already keys for
   * INT and LONG. ImmutableMap's builder rejects duplicate keys, so adding them would make class
   * initialization fail. As a result, of() always turns an int into IntWritable and never into
   * VIntWritable.
   */
  private static final Map<Class<?>, Writablazer> writableMakers = ImmutableMap.<Class<?>, Writablazer>builder()
      .put(Writablazer.INT.getPojoClass(),    Writablazer.INT)
      .put(Writablazer.LONG.getPojoClass(),   Writablazer.LONG)
      .put(Writablazer.FLOAT.getPojoClass(),  Writablazer.FLOAT)
      .put(Writablazer.DOUBLE.getPojoClass(), Writablazer.DOUBLE)
      .put(Writablazer.STRING.getPojoClass(), Writablazer.STRING)
      .build();

  /**
   * Reads the arguments as alternating key and value. For example, of("a", 1, "b", "x") gives
   * {"a": IntWritable 1, "b": Text "x"}. If a key repeats, the later value replaces the earlier
   * one.
   */
  public static StringMapWritable of(Object ... objects)
  {
    if (objects.length % 2 != 0) {
      throw new IllegalArgumentException("of() requires an even number of arguments, got " + objects.length);
    }

    StringMapWritable retVal = new StringMapWritable();
    for (int i = 0; i < objects.length; i += 2) {
      Object key = objects[i];
      Object value = objects[i+1];

      final Writable valueWritable;
      // Writable values are stored as the same reference that was passed in.
      if (value instanceof Writable) {
        valueWritable = (Writable) value;
      }
      else {
        Writablazer maker = writableMakers.get(value.getClass());
        if (maker == null) {
          throw new IllegalArgumentException(String.format("value[%s] for key[%s] was of an unsupported type[%s]", value, key, value.getClass()));
        }
        valueWritable = maker.make(value);
      }

      // String.valueOf turns a key such as 7 into "7" and a null key into "null".
      retVal.put(String.valueOf(key), valueWritable);
    }

    return retVal;
  }
}
