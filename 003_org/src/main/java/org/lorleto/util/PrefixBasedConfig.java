/*
 * Presents a flat set of named parameters as a tree by treating the separator as a path delimiter
 * under a fixed prefix. Subclasses supply raw lookup by full name, the list of all full names and
 * construction of a sub-config for a longer prefix. Each lookup first maps a relative name to its
 * full name, then scans or fetches through those hooks; no names are cached, so every child or
 * name listing walks all parameter names again.
 */
package org.lorleto.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public abstract class PrefixBasedConfig
  extends AbstractConfig
{
  private final String _prefix;
  private final String _separator;
  
  public PrefixBasedConfig(String prefix){ this(prefix, "."); }
  public PrefixBasedConfig(String prefix, String separator)
  {
    _prefix = prefix;
    _separator = separator;
  }
  
  /*==========================================
   * Abstract Methods
   */
  protected abstract Object getRawObject(String realName);
  protected abstract Enumeration getAllParameterNames();
  protected abstract Config createConfig(String realName);
  
  /*==========================================
   * AbstractConfig implementation
   */
  public final Object getObject(String name) throws MissingParameterException
  {
    final String realName = getRealName(name);
    final Object parameter = getRawObject(realName);
    if(parameter==null)
    {
      throw new MissingParameterException(realName);
    }
    return parameter;
  }

  /**
   * An empty prefix passes names through; otherwise prefix db and name url become db.url. Called
   * with "" it yields db. (or "" with no prefix), the start shared by every full key at this
   * level.
   */
  private String getRealName(String name)
  {
    if( _prefix.equals("") ) 
    {
      return name;
    }
    final StringBuilder sb = new StringBuilder(_prefix);
    sb.append(_separator).append(name);
    return sb.toString();
  }

  public Config getChild(String name) throws MissingParameterException
  {
    final String realName = getRealName(name);
    // A child exists only if some key starts with its name plus the separator, e.g. db.pool. for
    // db.pool.size; a key equal to db.pool alone is a parameter, not a child.
    final String childName = realName + _separator;
    final Enumeration paramNames = getAllParameterNames();
    while( paramNames.hasMoreElements() )
    {
      final String paramName = (String) paramNames.nextElement();
      if( paramName.startsWith(childName) )
      {
        return createConfig(realName);
      }
    }
    throw new MissingParameterException(realName);
  }

  public Config[] getChildren()
  {
    final String[] childrenParameterNames = getChildrenParameterNames();
    final Config[] res = new Config[childrenParameterNames.length];
    final String name = getRealName("");
    
    for(int i=0; i<childrenParameterNames.length; i++)
    {
      // name already ends with the separator, so db. plus pool gives db.pool.
      res[i] = createConfig( name + childrenParameterNames[i] );
    }
    
    return res;
  }

  public Config[] getChildren(String name) throws MissingParameterException
  {
    return new Config[]{  this.getChild(name) };
  }

  public String[] getChildrenParameterNames()
  {
    final String name = getRealName("");
    final HashSet<String> hs = new HashSet<String>();
    final Enumeration paramNames = getAllParameterNames();
    while( paramNames.hasMoreElements() )
    {
      final String paramName = (String) paramNames.nextElement();
      if( paramName.startsWith(name) )
      {
        String childName = paramName.substring( name.length() );
        final int idx = childName.indexOf(_separator);
        // Only keys with a further separator name a child; the segment before it is kept, and the
        // set keeps pool once for both db.pool.size and db.pool.max. Array order follows the
        // HashSet and is not fixed.
        if(idx>-1)
        {
          childName = childName.substring(0, idx);
          hs.add(childName);
        }
      }
    }
    final String[] res = new String[ hs.size() ];
    final Iterator iter = hs.iterator();
    int i=0;
    while( iter.hasNext() )
    {
      res[i++] = (String) iter.next();
    }
    return res;
  }

  public boolean hasChild(String name)
  {
    try
    {
      getChild(name);
      return true;
    }
    catch(MissingParameterException ex)
    {
      // A missing child is reported as false rather than as an exception.
      return false;
    }
  }

  /**
   * Get Prefix
   */
  protected String getPrefix(){ return _prefix; }
  
  /**
   * Get Separator
   */
  protected String getSeparator(){ return _separator; }
  
  @Override
  public String[] getParameterNames()
  {
    final String name = getRealName("");
    final HashSet<String> hs = new HashSet<String>();
    final Enumeration paramNames = getAllParameterNames();
    while( paramNames.hasMoreElements() )
    {
      final String paramName = (String) paramNames.nextElement();
      if( paramName.startsWith(name) )
      {
        final String s = paramName.substring( name.length() );
        final int idx = s.indexOf(_separator);
        // Keys with no further separator are direct parameters: for db.url and db.pool.size only
        // url is returned.
        if(idx==-1)
        {
          hs.add(s);
        }
      }
    }
    final String[] res = new String[ hs.size() ];
    final Iterator iter = hs.iterator();
    int i=0;
    while( iter.hasNext() )
    {
      res[i++] = (String) iter.next();
    }
    return res;
  }
}
