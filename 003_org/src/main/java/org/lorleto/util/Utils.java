package org.lorleto.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.lorleto.util.datatree.DataTree;

/**
 * Static helpers shared by the whole library: strings, identities, arrays, bytes, locales and
 * waiting on a monitor.
 */
public class Utils
{
  /**
   * Waits on lock until notified or until endTime (ms since the epoch). The caller must hold the
   * monitor of lock. An endTime below 0 waits for ever.
   * @throws TimeOutException if endTime has passed
   */
  public static void wait(Object lock, long endTime) throws InterruptedException, TimeOutException
  {
    if (endTime < 0)
    {
      lock.wait();
      return;
    }
    long now = System.currentTimeMillis();
    if (now >= endTime) throw new TimeOutException("timed out at " + endTime);
    lock.wait(endTime - now);
  }

  public static boolean isEmptyString(String s)
  {
    return s == null || s.length() == 0;
  }

  /** @return the value, or the empty string for null */
  public static String nullSafe(String s)
  {
    return s == null ? "" : s;
  }

  /** @return the value, or defaultValue for null */
  public static <T> T nullSafe(T value, T defaultValue)
  {
    return value == null ? defaultValue : value;
  }

  public static boolean isEqual(Object o1, Object o2)
  {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

  /** Full class name and identity hash code, e.g. java.lang.Object@1b6d3586. */
  public static String identityString(Object o)
  {
    if (o == null) return "null";
    return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }

  /** Same as identityString, with the class name stripped of its package. */
  public static String shortIdentityString(Object o)
  {
    if (o == null) return "null";
    return getShortClassName(o.getClass()) + "@" + Integer.toHexString(System.identityHashCode(o));
  }

  /** The class name without its package (an inner class keeps its Outer$ part). */
  public static String getShortClassName(Class<?> clazz)
  {
    String name = clazz.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** The throwable and its stack trace, as printStackTrace writes them. */
  public static String getThrowableString(Throwable th)
  {
    if (th == null) return "null";
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    th.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /** Removes the trailing occurrences of c, e.g. chop("a//", '/') is "a". */
  public static String chop(String s, char c)
  {
    if (s == null) return null;
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == c) end--;
    return s.substring(0, end);
  }

  /** Escapes s as the content of a Java string literal (quotes, backslashes, control chars). */
  public static String stringToString(String s)
  {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
          else sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Replaces every occurrence of src in s by dst. A null s gives null; a null or empty src leaves s
   * unchanged; a null dst removes the occurrences.
   */
  public static String searchAndReplace(String s, String src, String dst)
  {
    if (s == null || isEmptyString(src)) return s;
    if (dst == null) dst = "";
    StringBuilder sb = new StringBuilder(s.length());
    int from = 0;
    int idx;
    while ((idx = s.indexOf(src, from)) >= 0)
    {
      sb.append(s, from, idx).append(dst);
      from = idx + src.length();
    }
    return sb.append(s, from, s.length()).toString();
  }

  /**
   * Cuts value so that its encoding in the given charset takes at most maxBytes bytes, never in the
   * middle of a character. When it is cut and suffix is not null, suffix ends the result (still
   * within maxBytes).
   */
  public static String fitToDBColumn(String value, String encoding, int maxBytes, String suffix)
  {
    if (value == null) return null;
    Charset cs = Charset.forName(encoding);
    if (value.getBytes(cs).length <= maxBytes) return value;
    int room = maxBytes;
    if (suffix != null) room -= suffix.getBytes(cs).length;
    if (room < 0) return "";
    CharsetEncoder enc = cs.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
    CharBuffer in = CharBuffer.wrap(value);
    enc.encode(in, ByteBuffer.allocate(room), true);
    String res = value.substring(0, in.position());
    return suffix == null ? res : res + suffix;
  }

  /** Every interface the object's class implements, directly or through its superclasses. */
  public static Class<?>[] extractAllInterfaces(Object o)
  {
    Set<Class<?>> res = new LinkedHashSet<Class<?>>();
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
    {
      addInterfaces(c, res);
    }
    return res.toArray(new Class<?>[res.size()]);
  }

  private static void addInterfaces(Class<?> c, Set<Class<?>> res)
  {
    for (Class<?> i : c.getInterfaces())
    {
      if (res.add(i)) addInterfaces(i, res);
    }
  }

  /** @return true if clazz is superClass, extends it or implements it */
  public static boolean isSubClassOrInterfaceOf(Class<?> clazz, Class<?> superClass)
  {
    return superClass.isAssignableFrom(clazz);
  }

  /** Java serialization of the object. */
  public static byte[] serialize(Serializable o) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(o);
    oos.close();
    return baos.toByteArray();
  }

  /**
   * Creates the plugin whose class is named by the "class" parameter and initializes it with the
   * same config.
   */
  public static Plugin createPlugin(Config config) throws Exception
  {
    Class<?> clazz = Class.forName(config.getString("class"), true,
                                   Thread.currentThread().getContextClassLoader() != null
                                     ? Thread.currentThread().getContextClassLoader()
                                     : Utils.class.getClassLoader());
    Plugin plugin = (Plugin) clazz.getDeclaredConstructor().newInstance();
    plugin.init(config);
    return plugin;
  }

  /**
   * Returns a new array of the same component type with count empty slots inserted at index (an
   * index equal to the length appends them). Works for object and primitive arrays.
   */
  @SuppressWarnings("unchecked")
  public static <A> A expandArray(A array, int index, int count)
  {
    int len = Array.getLength(array);
    A res = (A) Array.newInstance(array.getClass().getComponentType(), len + count);
    System.arraycopy(array, 0, res, 0, index);
    System.arraycopy(array, index, res, index + count, len - index);
    return res;
  }

  /** A shallow copy of the array (object or primitive). */
  @SuppressWarnings("unchecked")
  public static <A> A copyArray(A array)
  {
    int len = Array.getLength(array);
    A res = (A) Array.newInstance(array.getClass().getComponentType(), len);
    System.arraycopy(array, 0, res, 0, len);
    return res;
  }

  /**
   * Moves the non null entries to the front, keeping their order, and nulls the rest.
   * @return the number of non null entries
   */
  public static int compactArray(Object[] array)
  {
    int n = 0;
    for (int i = 0; i < array.length; i++)
    {
      if (array[i] != null)
      {
        Object o = array[i];
        array[i] = null;
        array[n++] = o;
      }
    }
    return n;
  }

  /** Reads numBytes bytes (at most 8) at offset as an unsigned big-endian number. */
  public static long getLong(byte[] data, int offset, int numBytes)
  {
    long res = 0;
    for (int i = 0; i < numBytes; i++)
    {
      res = (res << 8) | (data[offset + i] & 0xFF);
    }
    return res;
  }

  /** Writes the numBytes low bytes of value at offset, big-endian; the reverse of getLong. */
  public static void putLong(byte[] data, int offset, long value, int numBytes)
  {
    for (int i = numBytes - 1; i >= 0; i--)
    {
      data[offset + i] = (byte) value;
      value >>>= 8;
    }
  }

  /** The numBytes low bytes of value, big-endian. */
  public static byte[] longToBytes(long value, int numBytes)
  {
    byte[] res = new byte[numBytes];
    putLong(res, 0, value, numBytes);
    return res;
  }

  /** Encodes the UTF-8 bytes of s with the codec. */
  public static String encodeString(org.lorleto.util.codec.OneWayCodec codec, String s)
  {
    return codec.encode(s.getBytes(StandardCharsets.UTF_8));
  }

  /** Decodes s with the codec and reads the bytes as UTF-8. */
  public static String decodeString(Codec codec, String s) throws Codec.CannotDecodeException
  {
    return new String(codec.decode(s), StandardCharsets.UTF_8);
  }

  /**
   * Creates the directory and its missing parents. An existing directory is fine.
   * @throws IOException if it exists as a file or cannot be created
   */
  public static void createNewDirectory(File dir) throws IOException
  {
    if (dir.isDirectory()) return;
    if (dir.exists()) throw new IOException(dir + " exists and is not a directory");
    if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create directory " + dir);
  }

  /**
   * Creates a locale from its toString form (language[_country[_variant]]) or its tag form
   * ("sv-SE", as SystemLocales is configured). A null or empty code gives null.
   */
  public static Locale createLocale(String code)
  {
    if (isEmptyString(code)) return null;
    String[] parts = code.split("[_-]", 3);
    if (parts.length == 1) return new Locale(parts[0]);
    if (parts.length == 2) return new Locale(parts[0], parts[1]);
    return new Locale(parts[0], parts[1], parts[2]);
  }

  /** The locales' toString forms joined with commas; decodeLocaleArray reverses it. */
  public static String encodeLocaleArray(Locale[] locales)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < locales.length; i++)
    {
      if (i > 0) sb.append(',');
      sb.append(locales[i]);
    }
    return sb.toString();
  }

  public static Locale[] decodeLocaleArray(String s)
  {
    List<Locale> res = new ArrayList<Locale>();
    for (String code : s.split(","))
    {
      if (code.trim().length() > 0) res.add(createLocale(code.trim()));
    }
    return res.toArray(new Locale[res.size()]);
  }

  /** The parameters and children of the config, one per line, children indented. */
  public static String dumpConfig(Config config)
  {
    StringBuilder sb = new StringBuilder();
    dumpConfig(sb, config, "");
    return sb.toString();
  }

  private static void dumpConfig(StringBuilder sb, Config config, String indent)
  {
    for (String name : config.getParameterNames())
    {
      sb.append(indent).append(name).append('=').append(config.getObject(name, null)).append('\n');
    }
    for (String name : config.getChildrenParameterNames())
    {
      sb.append(indent).append(name).append(":\n");
      for (Config child : config.getChildren(name))
      {
        dumpConfig(sb, child, indent + "  ");
      }
    }
  }

  public static String dumpDataTree(DataTree tree)
  {
    return dumpDataTree(new XMLIndent(), tree);
  }

  /** Writes the tree as indented XML: values become tags, children become nested elements. */
  public static String dumpDataTree(XMLBuilder builder, DataTree tree)
  {
    builder.addOpeningTag("dataTree");
    dumpDataTreeContent(builder, tree);
    builder.addClosingTag("dataTree");
    return builder.getXML();
  }

  private static void dumpDataTreeContent(XMLBuilder builder, DataTree tree)
  {
    for (String name : tree.getNames())
    {
      builder.addTag(name, tree.getString(name, null));
    }
    for (String name : tree.getChildrenNames())
    {
      for (DataTree child : tree.getChildren(name))
      {
        builder.addOpeningTag(name);
        dumpDataTreeContent(builder, child);
        builder.addClosingTag(name);
      }
    }
  }
}
