/*
 * Stand-in for the outside message-format library net.java.dev.msg.xmsg (class MessageParser), which
 * no package registry serves. Written from what this project's callers use: positional {0} and named
 * {:name} arguments, format types number, date, time, choice, map, boolean, gender and anchor, and the
 * argument list with its style-key samples that the i18n tracking formatter walks.
 *
 * Pattern syntax: text, '' for a quote, '...' for quoted text, and elements {arg[,type[,style]]}.
 * number/date/time take a java.text style; choice takes limit#text|limit<text branches; map, boolean
 * and gender take key#text branches ("other" is the fallback key); anchor takes the link text.
 * Branch and link texts are patterns themselves.
 */
package net.java.dev.msg.xmsg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MessageParser
{
  public enum IndexType { array, map }

  private static final List<String> TYPES = Arrays.asList("number", "date", "time", "choice", "map", "boolean", "gender", "anchor");

  /** One argument of the pattern: the format type of its first use, of a later use, and its style keys. */
  public static class Arg
  {
    private String _formatType;
    private String _hiddenFormatType;
    private boolean _seen;
    private final Set<String> _styleKeys = new LinkedHashSet<String>();

    public String getFormatType() { return _formatType; }

    public String getHiddenFormatType() { return _hiddenFormatType; }

    /** The Java type the argument is formatted as. */
    public String getType()
    {
      String t = _formatType != null ? _formatType : _hiddenFormatType;
      if ("number".equals(t) || "choice".equals(t)) return Number.class.getName();
      if ("date".equals(t) || "time".equals(t)) return java.util.Date.class.getName();
      if ("boolean".equals(t)) return Boolean.class.getName();
      if ("map".equals(t)) return String.class.getName();
      if ("gender".equals(t)) return com.linkedin.util.xmsg.Gender.class.getName();
      if ("anchor".equals(t)) return com.linkedin.util.xmsg.Anchor.class.getName();
      return Object.class.getName();
    }

    public boolean hasStyleKeySamples() { return !_styleKeys.isEmpty(); }

    public String[] getStyleKeySamples() { return _styleKeys.toArray(new String[_styleKeys.size()]); }
  }

  /** A parsed element; branches hold node lists (String text or Element) for branch types and anchor. */
  static final class Element
  {
    String ref, name, type, style;
    final List<String> keys = new ArrayList<String>();
    final List<Character> ops = new ArrayList<Character>();
    final List<List<Object>> branches = new ArrayList<List<Object>>();
  }

  private final Locale _locale; // the callers' locale; parsing itself does not depend on it
  private final boolean _collectSamples;
  private final Map<String, Arg> _args = new LinkedHashMap<String, Arg>();
  private IndexType _indexType;
  private List<Object> _nodes;
  private String _p;
  private int _pos;

  public MessageParser(Locale locale, boolean collectStyleKeySamples)
  {
    _locale = locale;
    _collectSamples = collectStyleKeySamples;
  }

  public void parsePattern(String pattern) throws ParseException
  {
    _args.clear();
    _indexType = null;
    _p = pattern;
    _pos = 0;
    _nodes = parseNodes(false);
  }

  public int getArgCount() { return _args.size(); }

  /** Argument names ("0", "1" or the names after ':') in order of first use. */
  public Set<String> getArgNames() { return _args.keySet(); }

  public Arg getArg(Object name) { return _args.get(String.valueOf(name)); }

  /** array for {0} arguments (and for a pattern without arguments), map for {:name} arguments. */
  public IndexType getIndexType() { return _indexType == null ? IndexType.array : _indexType; }

  List<Object> getNodes() { return _nodes; }

  private List<Object> parseNodes(boolean inBranch) throws ParseException
  {
    List<Object> nodes = new ArrayList<Object>();
    StringBuilder text = new StringBuilder();
    while (_pos < _p.length())
    {
      char c = _p.charAt(_pos);
      if (c == '\'')
      {
        readQuote(text);
      }
      else if (c == '{')
      {
        flush(text, nodes);
        nodes.add(parseElement());
      }
      else if (inBranch && (c == '}' || c == '|'))
      {
        break;
      }
      else
      {
        text.append(c);
        _pos++;
      }
    }
    flush(text, nodes);
    return nodes;
  }

  private static void flush(StringBuilder text, List<Object> nodes)
  {
    if (text.length() > 0)
    {
      nodes.add(text.toString());
      text.setLength(0);
    }
  }

  /** At a quote: '' gives one quote, otherwise the text up to the closing quote is taken as is. */
  private void readQuote(StringBuilder out)
  {
    if (_pos + 1 < _p.length() && _p.charAt(_pos + 1) == '\'')
    {
      out.append('\'');
      _pos += 2;
      return;
    }
    _pos++;
    while (_pos < _p.length())
    {
      char c = _p.charAt(_pos++);
      if (c != '\'')
        out.append(c);
      else if (_pos < _p.length() && _p.charAt(_pos) == '\'')
        out.append(_p.charAt(_pos++));
      else
        return;
    }
  }

  private String readUntil(String stops, int elementStart) throws ParseException
  {
    int start = _pos;
    while (_pos < _p.length() && stops.indexOf(_p.charAt(_pos)) < 0)
      _pos++;
    if (_pos >= _p.length())
      throw new ParseException("Unmatched braces in the pattern", elementStart);
    return _p.substring(start, _pos).trim();
  }

  private Element parseElement() throws ParseException
  {
    int start = _pos++;
    Element e = new Element();
    e.ref = readUntil(",}", start);
    IndexType kind;
    if (e.ref.startsWith(":") && e.ref.length() > 1)
    {
      e.name = e.ref.substring(1).trim();
      kind = IndexType.map;
    }
    else if (e.ref.matches("\\d+"))
    {
      e.name = String.valueOf(Integer.parseInt(e.ref));
      kind = IndexType.array;
    }
    else
    {
      throw new ParseException("Invalid argument '" + e.ref + "'", start + 1);
    }
    if (_indexType != null && _indexType != kind)
      throw new ParseException("Positional and named arguments are mixed", start + 1);
    _indexType = kind;

    boolean typed = _p.charAt(_pos++) == ',';
    int typeStart = _pos;
    if (typed)
    {
      e.type = readUntil(",}", start).toLowerCase(Locale.ROOT);
      if (!TYPES.contains(e.type))
        throw new ParseException("Unknown format type '" + e.type + "'", typeStart);
    }
    // registered before the style, so an element counts before the arguments nested in its branches
    Arg arg = register(e);
    if (typed && _p.charAt(_pos++) == ',')
      parseStyle(e, start);
    addSamples(arg, e);
    return e;
  }

  /** Reads the style after the second comma, up to and including the element's closing brace. */
  private void parseStyle(Element e, int start) throws ParseException
  {
    if ("number".equals(e.type) || "date".equals(e.type) || "time".equals(e.type))
    {
      StringBuilder style = new StringBuilder();
      while (_pos < _p.length() && _p.charAt(_pos) != '}')
      {
        if (_p.charAt(_pos) == '\'')
        {
          int q = _p.indexOf('\'', _pos + 1);
          int end = q < 0 ? _p.length() : q + 1;
          style.append(_p, _pos, end);
          _pos = end;
        }
        else
        {
          style.append(_p.charAt(_pos++));
        }
      }
      expectClose(start);
      e.style = style.toString().trim();
      return;
    }
    if ("anchor".equals(e.type))
    {
      e.branches.add(parseNodes(true));
      expectClose(start);
      return;
    }
    while (true)
    {
      int keyStart = _pos;
      String stops = "choice".equals(e.type) ? "#<\u2264|}" : "#|}";
      while (_pos < _p.length() && stops.indexOf(_p.charAt(_pos)) < 0)
        _pos++;
      if (_pos >= _p.length())
        throw new ParseException("Unmatched braces in the pattern", start);
      char op = _p.charAt(_pos);
      if (op == '|' || op == '}')
        throw new ParseException("Missing '#' after key '" + _p.substring(keyStart, _pos).trim() + "'", _pos);
      String key = _p.substring(keyStart, _pos++).trim();
      if ("choice".equals(e.type))
      {
        try
        {
          Double.parseDouble(key.replace("\u221E", "Infinity"));
        }
        catch (NumberFormatException ex)
        {
          throw new ParseException("Choice limit '" + key + "' is not a number", keyStart);
        }
      }
      e.keys.add(key);
      e.ops.add(op);
      e.branches.add(parseNodes(true));
      if (_pos >= _p.length())
        throw new ParseException("Unmatched braces in the pattern", start);
      if (_p.charAt(_pos++) == '}')
        return;
    }
  }

  private void expectClose(int start) throws ParseException
  {
    if (_pos >= _p.length() || _p.charAt(_pos) != '}')
      throw new ParseException("Unmatched braces in the pattern", start);
    _pos++;
  }

  private Arg register(Element e)
  {
    Arg arg = _args.get(e.name);
    if (arg == null)
    {
      arg = new Arg();
      _args.put(e.name, arg);
    }
    if (!arg._seen)
    {
      arg._seen = true;
      arg._formatType = e.type;
    }
    else if (arg._hiddenFormatType == null && e.type != null)
    {
      arg._hiddenFormatType = e.type;
    }
    return arg;
  }

  private void addSamples(Arg arg, Element e)
  {
    if (!_collectSamples)
      return;
    for (int i = 0; i < e.keys.size(); i++)
    {
      String key = e.keys.get(i);
      if ("choice".equals(e.type))
      {
        // a sample number that falls in the branch: the limit itself, or the next integer for '<'
        double limit = Double.parseDouble(key.replace("\u221E", "Infinity"));
        if (Double.isInfinite(limit))
          continue;
        long sample = e.ops.get(i) == '<' ? (long) Math.floor(limit) + 1 : (long) Math.ceil(limit);
        key = String.valueOf(sample);
      }
      arg._styleKeys.add(key);
    }
  }
}
