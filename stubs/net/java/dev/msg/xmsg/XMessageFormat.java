/*
 * Stand-in for the outside message-format library net.java.dev.msg.xmsg (class XMessageFormat), which
 * no package registry serves. Written from what this project's callers use: format(pattern, arguments,
 * locale[, env]) with the arguments as an array ({0}) or a map ({:name}). The pattern syntax is the one
 * MessageParser reads. A gender element takes the gender of its argument when that is a Gender, else
 * the Gender stored in the env map under ENV_GENDER, else the gender the argument's text names.
 */
package net.java.dev.msg.xmsg;

import com.linkedin.util.xmsg.Anchor;
import com.linkedin.util.xmsg.Gender;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class XMessageFormat
{
  /** Key of the env map entry that holds the Gender used by gender elements. */
  public static final String ENV_GENDER = "gender";

  private XMessageFormat()
  {
  }

  public static String format(String pattern, Object[] arguments, Locale locale)
  {
    return doFormat(pattern, arguments, locale, null);
  }

  public static String format(String pattern, Map<String, Object> arguments, Locale locale)
  {
    return doFormat(pattern, arguments, locale, null);
  }

  public static String format(String pattern, Object[] arguments, Locale locale, Map<String, Object> env)
  {
    return doFormat(pattern, arguments, locale, env);
  }

  public static String format(String pattern, Map<String, Object> arguments, Locale locale, Map<String, Object> env)
  {
    return doFormat(pattern, arguments, locale, env);
  }

  private static String doFormat(String pattern, Object arguments, Locale locale, Map<String, Object> env)
  {
    if (pattern == null)
      return null;
    MessageParser parser = new MessageParser(locale, false);
    try
    {
      parser.parsePattern(pattern);
    }
    catch (ParseException e)
    {
      throw new IllegalArgumentException(e.getMessage() + " at position " + e.getErrorOffset() + ": " + pattern, e);
    }
    StringBuilder out = new StringBuilder(pattern.length() + 16);
    append(out, parser.getNodes(), arguments, locale != null ? locale : Locale.ROOT, env);
    return out.toString();
  }

  private static boolean has(Object arguments, String name)
  {
    if (arguments instanceof Map)
      return ((Map<?, ?>) arguments).containsKey(name);
    return arguments != null && name.matches("\\d+") && Integer.parseInt(name) < ((Object[]) arguments).length;
  }

  private static Object get(Object arguments, String name)
  {
    if (arguments instanceof Map)
      return ((Map<?, ?>) arguments).get(name);
    return ((Object[]) arguments)[Integer.parseInt(name)];
  }

  private static void append(StringBuilder out, List<Object> nodes, Object args, Locale locale, Map<String, Object> env)
  {
    for (Object node : nodes)
    {
      if (node instanceof String)
      {
        out.append((String) node);
        continue;
      }
      MessageParser.Element e = (MessageParser.Element) node;
      boolean present = has(args, e.name);
      Object value = present ? get(args, e.name) : null;
      if (!present && !"gender".equals(e.type))
      {
        // like java.text.MessageFormat, an argument that was not given is shown as its element
        out.append('{').append(e.ref).append('}');
        continue;
      }
      if (e.type == null)
      {
        if (value instanceof Number)
          out.append(NumberFormat.getInstance(locale).format(value));
        else if (value instanceof java.util.Date)
          out.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(value));
        else
          out.append(String.valueOf(value));
      }
      else if ("number".equals(e.type))
      {
        if (!(value instanceof Number))
          throw new IllegalArgumentException("Cannot format given Object as a Number: " + value);
        out.append(numberFormat(e.style, locale).format(value));
      }
      else if ("date".equals(e.type) || "time".equals(e.type))
      {
        out.append(dateFormat(e.type, e.style, locale).format(value));
      }
      else if ("anchor".equals(e.type))
      {
        Map<String, String> attributes = value instanceof Anchor ? ((Anchor) value).getAttributeMap()
            : Collections.singletonMap("href", String.valueOf(value));
        out.append("<a");
        for (Map.Entry<String, String> attribute : new TreeMap<String, String>(attributes).entrySet())
          out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        out.append('>');
        if (!e.branches.isEmpty())
          append(out, e.branches.get(0), args, locale, env);
        out.append("</a>");
      }
      else
      {
        int branch = "choice".equals(e.type) ? choose(e, value) : select(e, key(e.type, value, env));
        if (branch >= 0)
          append(out, e.branches.get(branch), args, locale, env);
      }
    }
  }

  private static NumberFormat numberFormat(String style, Locale locale)
  {
    if (style == null || style.length() == 0)
      return NumberFormat.getInstance(locale);
    if ("integer".equals(style))
      return NumberFormat.getIntegerInstance(locale);
    if ("percent".equals(style))
      return NumberFormat.getPercentInstance(locale);
    if ("currency".equals(style))
      return NumberFormat.getCurrencyInstance(locale);
    return new DecimalFormat(style, DecimalFormatSymbols.getInstance(locale));
  }

  private static DateFormat dateFormat(String type, String style, Locale locale)
  {
    int level = style == null || style.length() == 0 || "medium".equals(style) ? DateFormat.MEDIUM
        : "short".equals(style) ? DateFormat.SHORT : "long".equals(style) ? DateFormat.LONG
        : "full".equals(style) ? DateFormat.FULL : -1;
    if (level < 0)
      return new SimpleDateFormat(style, locale);
    return "date".equals(type) ? DateFormat.getDateInstance(level, locale) : DateFormat.getTimeInstance(level, locale);
  }

  /** The last branch whose limit the number reaches (passes, for '<'); the first branch below all limits. */
  private static int choose(MessageParser.Element e, Object value)
  {
    double x;
    try
    {
      x = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }
    catch (NumberFormatException ex)
    {
      throw new IllegalArgumentException("Cannot format given Object as a Number: " + value);
    }
    int chosen = 0;
    for (int i = 0; i < e.keys.size(); i++)
    {
      double limit = Double.parseDouble(e.keys.get(i).replace("\u221E", "Infinity"));
      if (e.ops.get(i) == '<' ? x > limit : x >= limit)
        chosen = i;
      else
        break;
    }
    return chosen;
  }

  private static String key(String type, Object value, Map<String, Object> env)
  {
    if ("boolean".equals(type))
      return String.valueOf(value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)));
    if ("gender".equals(type))
    {
      Gender.Type gender;
      if (value instanceof Gender)
        gender = ((Gender) value).getType();
      else if (env != null && env.get(ENV_GENDER) instanceof Gender)
        gender = ((Gender) env.get(ENV_GENDER)).getType();
      else
        gender = Gender.Type.getValueOf(value == null ? null : value.toString());
      return (gender != null ? gender : Gender.Type.getValueOf(null)).name().toLowerCase(Locale.ROOT);
    }
    return String.valueOf(value);
  }

  private static int select(MessageParser.Element e, String key)
  {
    int index = e.keys.indexOf(key);
    return index >= 0 ? index : e.keys.indexOf("other");
  }

  private static String escape(String s)
  {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
