/*
 * Pairs an instance of T with an optional string id and hands the instance out only when a
 * caller's id or id set passes a filter. When Utils.isEmptyString treats the id as empty, all four
 * match methods return the instance. With an id, the IdMatch methods return the instance only for
 * a matching id and the NoIdMatch methods only for a non-matching one, otherwise null. Equality
 * and hashing cover both id and instance.
 */
package com.linkedin.util.partitions;

import java.util.Set;

import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

public class PartitionInstanceDescriptor<T>
{
  private final String _id;
  private final T _instance;

  public PartitionInstanceDescriptor(String id, T instance)
  {
    _id = id;
    _instance = instance;
  }

  public PartitionInstanceDescriptor(Config<T> config)
  {
    this(config.getId(), config.getInstance());
  }

  public String getId()
  {
    return _id;
  }

  public boolean getHasId()
  {
    return ! Utils.isEmptyString(_id);
  }

  public T getInstance()
  {
    return _instance;
  }

  /**
   * Example: with id "a", getInstanceIdMatch("a") gives the instance and getInstanceIdMatch("b")
   * gives null; the argument must be non-null whenever the descriptor has an id, since equals is
   * called on it.
   */
  public T getInstanceIdMatch(String id)
  {
    if(getHasId())
    {
      if(!id.equals(_id))
      {
        return null;
      }
    }
    return _instance;
  }

  public T getInstanceIdMatch(Set<String> ids)
  {
    if(getHasId())
    {
      if(!ids.contains(_id))
      {
        return null;
      }
    }
    return _instance;
  }

  /**
   * Inverse filter: with id "a", the argument "b" yields the instance and "a" yields null.
   */
  public T getInstanceNoIdMatch(String id)
  {
    if(getHasId())
    {
      if(id.equals(_id))
      {
        return null;
      }
    }
    return _instance;
  }

  public T getInstanceNoIdMatch(Set<String> ids)
  {
    if(getHasId())
    {
      if(ids.contains(_id))
      {
        return null;
      }
    }
    return _instance;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_id == null) ? 0 : _id.hashCode());
    result = prime * result + ((_instance == null) ? 0 : _instance.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    if(obj == null)
    {
      return false;
    }
    if(getClass() != obj.getClass())
    {
      return false;
    }
    @SuppressWarnings("unchecked")
    PartitionInstanceDescriptor<T> other = (PartitionInstanceDescriptor<T>) obj;
    if(_id == null)
    {
      if(other._id != null)
      {
        return false;
      }
    }
    else if(!_id.equals(other._id))
    {
      return false;
    }
    if(_instance == null)
    {
      if(other._instance != null)
      {
        return false;
      }
    }
    else if(!_instance.equals(other._instance))
    {
      return false;
    }
    return true;
  }

  public static <T> PartitionInstanceDescriptor<T> create(T instance)
  {
    return create(null,instance);
  }

  public static <T> PartitionInstanceDescriptor<T> create(String id,T instance)
  {
    return new PartitionInstanceDescriptor<T>(id,instance);
  }

  public static class Config<T>
  {
    private String _id;
    private T _instance;

    public String getId()
    {
      return _id;
    }

    public void setId(String id)
    {
      _id = id;
    }

    /**
     * Only the instance passes through ConfigHelper.getRequired; the id is returned unchecked.
     */
    public T getInstance()
    {
      return ConfigHelper.getRequired(_instance);
    }

    public void setInstance(T instance)
    {
      _instance = instance;
    }
  }
}
