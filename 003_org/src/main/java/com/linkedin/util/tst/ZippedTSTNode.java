/*
 * Holds a run of two or more key chars in one tree node, with left, middle and right links and at
 * most one data item. Tree comparisons see only the run's first char through getNodeKey, while
 * getNodeKeyString exposes the whole run. The links change in place, and setNode returns this
 * node. split replaces the node with a chain of simpler nodes at a given index, copies its links
 * and data onto that chain, and relinks a given parent to the chain's head.
 */
package com.linkedin.util.tst;

import java.util.Collections;
import java.util.Iterator;

public class ZippedTSTNode<T extends Searchable> extends NonDataTSTNode<T>
{
  private final String _value;
  private TSTNode<T> _left;
  private TSTNode<T> _right;
  private TSTNode<T> _middle;
  private T _data;

  public ZippedTSTNode(String value)
  {
    this(value, null);
  }

  public ZippedTSTNode(String value, T data)
  {
    // Only a length of exactly 1 is rejected; a single char is carried by the one-char nodes that
    // split builds.
    if (value.length() == 1)
    {
      throw new IllegalArgumentException("length of 'value' must be > 1");
    }

    _value = value;
    _data = data;
  }

  @Override
  public TSTNode<T> getLeft()
  {
    return _left;
  }

  @Override
  public TSTNode<T> getMiddle()
  {
    return _middle;
  }

  @Override
  public TSTNode<T> getRight()
  {
    return _right;
  }

  @Override
  public char getNodeKey()
  {
    return _value.charAt(0);
  }

  public String getNodeKeyString()
  {
    return _value;
  }

  @Override
  public boolean isExactMatch()
  {
    // Having data is what makes this node a word end, so setData(parent, null) clears the match.
    return _data != null;
  }

  @Override
  public TSTNode<T> setNode(TSTNode<T> parent, TSTNode.TSTBranch branch, TSTNode<T> node)
  {
    switch (branch)
    {
      case LEFT:
        _left = node;
        break;
      case MIDDLE:
        _middle = node;
        break;
      case RIGHT:
        _right = node;
        break;
    }

    // The parent argument is ignored and the node never replaces itself, so a caller that
    // reassigns from the return value keeps this same node.
    return this;
  }

  @Override
  public TSTNode<T> attachNode(TSTNode.TSTBranch branch, TSTNode<T> node)
  {
    return setNode(null, branch, node);
  }

  /**
   * Splits the run into a head (node1) and a tail (node2). The head keeps the left and right
   * branches; the tail takes the data and the middle branch, and hangs from the head's middle.
   * Example: "abc" at 2 gives "ab" then 'c' with data; at 0 or 1 it gives 'a' then "bc". A
   * two-char run always splits into two single-char nodes.
   */
  public TSTNode<T> split(TSTNode<T> parentNode, int splitIdx)
  {
    TSTNode<T> node1 = null;
    TSTNode<T> node2 = null;

    // The largest valid index is length - 1; for "abc" that is 2, and 3 throws.
    if (splitIdx > _value.length() - 1)
    {
      throw new IllegalArgumentException("splitIdx '" + splitIdx + "' larger than keyNodeLength '" + _value.length()
          + "'");
    }

    TSTNode.TSTBranch parentBranch = null;
    if (parentNode != null)
    {
      // The branch is looked up by identity before any new node exists, so the parent can be
      // relinked to the new head afterwards.
      parentBranch = parentNode.isChild(this);
      if (parentBranch == null)
      {
        throw new IllegalStateException("Internal error: node claims to be child of parent, but is not");
      }
    }

    // Any index on a two-char run gives two one-char nodes, and the tail is a DataTSTNode only
    // when data is set.
    if (_value.length() == 2)
    {
      node1 = new RawTSTNode<T>(_value.charAt(0));
      node2 = (_data == null ? new RawTSTNode<T>(_value.charAt(1)) : new DataTSTNode<T>(_value.charAt(1), _data));
    }
    else if (splitIdx == 0 || splitIdx == 1)
    {
      node1 = new RawTSTNode<T>(_value.charAt(0));
      node2 = new ZippedTSTNode<T>(_value.substring(1), _data);
    }
    else if (splitIdx == _value.length() - 1)
    {
      node1 = new ZippedTSTNode<T>(_value.substring(0, splitIdx));
      node2 = new DataTSTNode<T>(_value.charAt(splitIdx), _data);
    }
    else
    {
      node1 = new ZippedTSTNode<T>(_value.substring(0, splitIdx));
      node2 = new ZippedTSTNode<T>(_value.substring(splitIdx), _data);
    }

    // The head takes the old left and right and points its middle at the tail, and the tail takes
    // the old middle; for "abcd" split at 2, "ab" leads to "cd", which keeps the data.
    node1 = node1.setNode(parentNode, TSTNode.TSTBranch.MIDDLE, node2);
    node1 = node1.setNode(parentNode, TSTNode.TSTBranch.LEFT, getLeft());
    node2 = node2.setNode(node1, TSTNode.TSTBranch.MIDDLE, getMiddle());
    node1 = node1.setNode(parentNode, TSTNode.TSTBranch.RIGHT, getRight());

    if (parentBranch != null)
    {
      // Without a parent, the returned head is the only reference to the new nodes.
      parentNode.attachNode(parentBranch, node1);
    }

    return node1;
  }

  @Override
  public TSTNode<T> getNode(TSTNode.TSTBranch branch)
  {
    // Only MIDDLE is answered by this method; LEFT and RIGHT give null here even when those links
    // are set.
    return (branch == TSTNode.TSTBranch.MIDDLE ? getMiddle() : null);
  }

  @Override
  public TSTNode.TSTBranch isChild(TSTNode<T> node)
  {
    // Links are checked by identity in the order left, middle, right, and the first one that
    // matches decides the result.
    if (_left == node)
    {
      return TSTNode.TSTBranch.LEFT;
    }
    if (_middle == node)
    {
      return TSTNode.TSTBranch.MIDDLE;
    }
    if (_right == node)
    {
      return TSTNode.TSTBranch.RIGHT;
    }
    return null;
  }

  @Override
  public TSTNode<T> setData(TSTNode<T> parent, T data)
  {
    _data = data;
    return this;
  }

  @Override
  public Iterator<T> getDataIterator()
  {
    if (_data == null)
    {
      return Collections.<T> emptyList().iterator();
    }
    else
    {
      return new SingleElementIterator<T>(_data);
    }
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("ZippedTSTNode(");
    sb.append(_value).append(" => ").append(_data != null ? _data : "null");
    sb.append(")");
    return sb.toString();
  }
}
