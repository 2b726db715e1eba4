package com.linkedin.util.tst;

import java.io.PrintStream;
import java.util.Iterator;

import org.lorleto.util.Utils;

/**
 * Ternary search tree keyed one char per node: left and right hold chars the comparator orders
 * before or after this node's char, middle holds the next char of the key. _size counts insert
 * calls less successful deletes, so inserting the same item twice counts it twice.
 */
public class TernarySearchTreeImpl<T extends Searchable> implements MutableTernarySearchTree<T>
{
  private TSTNode<T> _root;
  private CharComparator _nodeKeyComparator;
  private int _size;
  private int _nodeCount;

  /**
   * Constructor.
   * 
   * @param nodeKeyComparator CharComparator used to compare nodes of tree.  Implementor is
   *    reponsible for providing a valid implementation.<br><br>
   *
   *    NOTE: the implementation must be transitive and conform to contract specified in
   *    {@link CharComparator}.
   */
  public TernarySearchTreeImpl(CharComparator nodeKeyComparator)
  {
    _root = null;
    _nodeKeyComparator = nodeKeyComparator;
  }

  @Override
  public int size()
  {
    return _size;
  }

  @Override
  public void matchPrefix(String key, TernarySearchTreeVisitor<T> visitor)
  {
    // endVisit sits in finally so the visitor is always closed, even if matching throws.
    try
    {
      visitor.startVisit();
      matchImpl(key, visitor, false);
    }
    finally
    {
      visitor.endVisit();
    }
  }

  @Override
  public void matchExact(String key, TernarySearchTreeVisitor<T> visitor)
  {
    try
    {
      visitor.startVisit();
      matchImpl(key, visitor, true);
    }
    finally
    {
      visitor.endVisit();
    }
  }

  @Override
  public boolean existsExact(String key)
  {
    ExistenceTSTVisitor<T> visitor = new ExistenceTSTVisitor<T>();
    matchExact(key, visitor);
    return visitor.getExists();
  }

  @Override
  public boolean existsPrefix(String key)
  {
    ExistenceTSTVisitor<T> visitor = new ExistenceTSTVisitor<T>();
    matchPrefix(key, visitor);
    return visitor.getExists();
  }

  private void matchImpl(String key, TernarySearchTreeVisitor<T> visitor, boolean exact)
  {
    // An empty key matches nothing; the visitor still gets startVisit and endVisit.
    if (Utils.isEmptyString(key))
    {
      return;
    }

    // recurse down tree
    TSTNode<T> node = _root;

    while (node != null)
    {
      char splitchar = key.charAt(0);
      int compareResult = _nodeKeyComparator.compare(splitchar, node.getNodeKey());

      if (compareResult < 0)
      {
        node = node.getLeft();
      }
      else if (compareResult == 0)
      {
        // Last key char matched. Exact visits only data stored on this node, at distance 0. Prefix
        // also visits everything under its middle branch.
        if (key.length() == 1)
        {
          if (exact)
          {
            visitTerminalNode(visitor, node, 0);
          }
          else
          {
            visitSubTree(visitor, node);
          }
          return;
        }
        else
        {
          // Each middle step consumes one key char, e.g. "cat" continues as "at".
          key = key.substring(1);
          node = node.getMiddle();
        }
      }
      else
      {
        node = node.getRight();
      }
    }
  }

  /**
   * Terminal nodes contain exact-match data.  Visit them.
   * 
   * @param visitor
   * @param node
   */
  private boolean visitTerminalNode(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node, int distance)
  {
    // A null node is tolerated and visits nothing.
    if ((node != null) &&
        node.isExactMatch())
    {
      for (Iterator<T> dataItr = node.getDataIterator(); dataItr.hasNext();)
      {
        // A true return from the visitor stops the walk and is passed up.
        if (visitor.visit(dataItr.next(), distance))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Recurse down the node, returning all data in branches
   * 
   * @param visitor
   * @param node
   * 
   * @return true if visitor signalled to short-circuit, false if not
   */
  private boolean visitSubTree(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node)
  {
    // first, handle node
    for (Iterator<T> dataItr = node.getDataIterator(); dataItr.hasNext();)
    {
      if (visitor.visit(dataItr.next(), 0))
      {
        return true;
      }
    }

    // next, look at middle branch only as input string is exhausted (useful for auto-completion)
    if (visitRecursive(visitor, node.getMiddle()))
    {
      return true;
    }

    return false;
  }

  /**
   * Pre-order walk: node data, then left, middle, right. The first true from the visitor unwinds
   * the whole walk.
   */
  private boolean visitRecursive(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node)
  {
    if (node == null)
    {
      return false;
    }

    // first, handle node
    for (Iterator<T> dataItr = node.getDataIterator(); dataItr.hasNext();)
    {
      if (visitor.visit(dataItr.next(), 0))
      {
        return true;
      }
    }

    // next, look at left branch
    if (visitRecursive(visitor, node.getLeft()))
    {
      return true;
    }

    // then, look at middle branch
    if (visitRecursive(visitor, node.getMiddle()))
    {
      return true;
    }

    // finally, look at right branch
    if (visitRecursive(visitor, node.getRight()))
    {
      return true;
    }

    return false;
  }

  /**
   * @see {@link com.linkedin.util.tst.TernarySearchTree#matchNear(String, int, TernarySearchTreeVisitor)}
   */
  @Override
  public void matchNear(String key, int distance, TernarySearchTreeVisitor<T> visitor)
  {
    try
    {
      visitor.startVisit();
      // distance is the number of substituted chars allowed. The key must be non-empty whenever
      // the tree is not, since charAt(0) is read before any length check.
      matchNearImpl(_root, key, distance, distance, visitor);
    }
    finally
    {
      visitor.endVisit();
    }
  }

  /**
   * @return true if the visitor signalled to stop, which ends the whole walk
   */
  private boolean matchNearImpl(TSTNode<T> node, String key, int distance, int originalDistance,
      TernarySearchTreeVisitor<T> visitor)
  {
    if (node == null)
    {
      return false;
    }
    if (distance < 0)
    {
      return false;
    }

    char splitchar = key.charAt(0);
    int compareResult = _nodeKeyComparator.compare(splitchar, node.getNodeKey());

    // While budget remains, either sibling branch may hold a substitution, so both are searched.
    // At zero budget only the side the comparator points to is searched.
    if ((distance > 0 || compareResult < 0) && matchNearImpl(node.getLeft(), key, distance, originalDistance, visitor))
    {
      return true;
    }

    // Equal chars cost nothing and any other char costs one. The test uses ==, not the
    // comparator.
    int remaining = (splitchar == node.getNodeKey() ? distance : distance - 1);

    // Key chars left after this one must fit in the budget left after this char. Example: key
    // "cats" at the 't' of "cat" leaves 1 char, which is accepted with distance 1. The reported
    // distance is the budget spent so far, this char and the chars left over included.
    if (node.isExactMatch() && key.length() - 1 <= remaining)
    {
      // A stop request ends the walk, here and in every caller above.
      if (visitTerminalNode(visitor, node, originalDistance - remaining + key.length() - 1))
      {
        return true;
      }
    }
    // Longer words below a matched word are searched too.
    if (key.length() > 1)
    {
      String subKey = key.substring(1);
      if (matchNearImpl(node.getMiddle(), subKey, remaining,
          originalDistance, visitor))
      {
        return true;
      }
    }

    return (distance > 0 || compareResult > 0) && matchNearImpl(node.getRight(), key, distance, originalDistance, visitor);
  }

  @Override
  public void visitAll(TernarySearchTreeVisitor<T> visitor)
  {
    try
    {
      visitor.startVisit();
      visitRecursive(visitor, _root);
    }
    finally
    {
      visitor.endVisit();
    }
  }

  @Override
  public void insert(T searchable)
  {
    // The searchable name must be non-empty, because insertImpl reads charAt(0) unconditionally.
    _root = insertImpl(null, _root, searchable.getSearchableName(), searchable); // passing null in place of parent, since root has no parent
    ++_size;
  }

  private TSTNode<T> insertImpl(TSTNode<T> parentNode, TSTNode<T> node, String s, T data)
  {
    // recurse down tree, creating nodes as necessary
    char splitchar = s.charAt(0);

    boolean nodeWasNull = node == null;

    if (nodeWasNull)
    {
      node = new RawTSTNode<T>(splitchar);
      _nodeCount++;
    }

    // A newly created node compares equal here, so the fresh node always takes the middle or data
    // path.
    int compareResult = _nodeKeyComparator.compare(splitchar, node.getNodeKey());
    if (compareResult < 0)
    {
      // setNode and setData return the node to keep, which may not be the receiver, so the result
      // is always reassigned. The parent is passed so the node can relink itself.
      node = node.setNode(parentNode, TSTNode.TSTBranch.LEFT, insertImpl(node, node.getLeft(), s, data));
    }
    else if (compareResult == 0)
    {
      if (s.length() > 1)
      {
        node = node.setNode(parentNode, TSTNode.TSTBranch.MIDDLE, insertImpl(node, node.getMiddle(), s.substring(1), data));
      }
      else
      {
        node = node.setData(parentNode, data);
        // Placing data on a node that already existed also adds one to _nodeCount.
        if (!nodeWasNull)
        {
          _nodeCount++;
        }
      }
    }
    else
    {
      node = node.setNode(parentNode, TSTNode.TSTBranch.RIGHT, insertImpl(node, node.getRight(), s, data));
    }

    return node;
  }

  @Override
  public void clear()
  {
    _root = null;
    _size = 0;
    _nodeCount = 0;
  }

  /**
   * @return the number of nodes in the TST.  Useful for performance tuning.
   */
  @Override
  public int getNodeCount()
  {
    return _nodeCount;
  }

  @Override
  public boolean delete(T searchable)
  {
    String key = searchable.getSearchableName();

    if (Utils.isEmptyString(key))
    {
      return false;
    }

    // recurse down tree
    TSTNode<T> node = _root;
    TSTNode<T> parentNode = null;

    while (node != null)
    {
      char splitchar = key.charAt(0);
      int compareResult = _nodeKeyComparator.compare(splitchar, node.getNodeKey());

      if (compareResult < 0)
      {
        parentNode = node;
        node = node.getLeft();
      }
      else if (compareResult == 0)
      {
        // Data is matched with equals, and only the first equal item is removed.
        if (key.length() == 1)
        {
          // Key exhausted: look for the matching data here, otherwise keep
          // descending the middle branch.
          if ((node != null) &&
              node.isExactMatch())
          {
            for (Iterator<T> dataItr = node.getDataIterator(); dataItr.hasNext();)
            {
              T data = dataItr.next();
              if (data.equals(searchable))
              {
                // matching data found
                node = node.removeData(parentNode, data);
                // The root has no parent to relink, so a replacement node becomes the root here.
                if (parentNode == null)
                {
                  _root = node;
                }
                --_size;
                return true;
              }
            }
          }
        }
        else
        {
          key = key.substring(1);
        }

        parentNode = node;
        node = node.getMiddle();
      }
      else
      {
        parentNode = node;
        node = node.getRight();
      }
    }

    return false;
  }

  public void prettyPrintDataNodes(PrintStream ps)
  {
    TernarySearchTreeVisitor<T> visitor = new PrintTernarySearchTreeVisitor<T>(ps);

    visitRecursive(visitor, _root);
  }

  private static class PrintTernarySearchTreeVisitor<S extends Searchable> extends BaseTernarySearchTreeVisitor<S>
  {
    private final PrintStream _ps;

    public PrintTernarySearchTreeVisitor(PrintStream ps)
    {
      _ps = ps;
    }

    @Override
    public boolean visit(S nodeData, int distance)
    {
      if (nodeData != null)
      {
        _ps.println(nodeData.getSearchableName());
      }
      else
      {
        _ps.println("NULL");
      }
      return false;
    }
  }

  @Override
  public void prettyPrint(PrintStream ps)
  {
    prettyPrintImpl(ps, 'm', _root, 0);
  }

  public void prettyPrint()
  {
    prettyPrintImpl(System.out, 'm', _root, 0);
  }

  // TODO EXPENSIVE!
  private void prettyPrintImpl(PrintStream ps, char nodeType, TSTNode<T> node, int depth)
  {
    if (node == null)
    {
      return;
    }
    else
    {
      prettyPrintNode(ps, nodeType, node, depth);
      ++depth;

      prettyPrintImpl(ps, 'l', node.getLeft(), depth);
      prettyPrintImpl(ps, 'm', node.getMiddle(), depth);
      prettyPrintImpl(ps, 'r', node.getRight(), depth);
    }
  }

  private void prettyPrintNode(PrintStream ps, char nodeType, TSTNode<T> node, int depth)
  {
    StringBuilder sb = new StringBuilder();

    // Three spaces of indent per level, e.g. depth 2 gives 6 spaces.
    for (int i = 0; i < depth * 3; ++i)
    {
      sb.append(' ');
    }

    // A key char of 0 prints as NULL.
    sb.append(node.getNodeKey() == TSTNode.NULL_NODE_KEY ? "NULL" : node.getNodeKey());

    sb.append(':');
    sb.append('[');

    for (Iterator<T> dataItr = node.getDataIterator(); dataItr.hasNext();)
    {
      T data = dataItr.next();
      sb.append(data.getSearchableName());
      if (dataItr.hasNext())
      {
        sb.append(',');
      }
    }

    sb.append(']');

    // The tag is the branch this node hangs from; the root is tagged 'm'.
    sb.append(" (").append(nodeType).append(')');

    ps.println(sb.toString());
  }
}
