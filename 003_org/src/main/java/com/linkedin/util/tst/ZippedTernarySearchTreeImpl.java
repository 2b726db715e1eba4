package com.linkedin.util.tst;

import java.io.PrintStream;
import java.util.Iterator;

import org.lorleto.util.Utils;

/**
 * An implemenation of the MutableTernarySearchTree interface that
 * merges un-branched chains of characters from the original
 * TernarySearchTrie algorithm into a single node containing
 * a string of chars.
 */
public class ZippedTernarySearchTreeImpl<T extends Searchable> implements MutableTernarySearchTree<T>
{
  /** Root node of the ternary search tree. */
  private TSTNode<T>      _root                  = null;
  /** The comparator used to compare node key characters. */
  private CharComparator  _nodeKeyComparator;
  /** Number of Searchable objects inserted into the ternary search tree. */
  private int             _size;
  /**
   * Incremented once per node attached and once per split inside insertImpl.
   */
  private int             _nodeCount;

  /**
   * The comparator fixes the left/right order that inserts build and searches follow, so it must
   * stay the same for the tree's lifetime.
   */
  public ZippedTernarySearchTreeImpl(CharComparator nodeKeyComparator)
  {
    _nodeKeyComparator = nodeKeyComparator;
  }

  public int size()
  {
    return _size;
  }

  /**
   * Matches each in the tree that have searchable names that
   * start with the given key with the <code>TernarySearchTreeVisitor</code>.
   * 
   * <p>
   * The order in which items are matched is undefined.
   * </p>
   * 
   * @param key The string key. It's characters are case-sensitive.
   * @param visitor The visitor used to visit the candidates.
   */
  public void matchPrefix(String key, TernarySearchTreeVisitor<T> visitor)
  {
    // startVisit and endVisit always come as a pair, even when matching throws.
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
  
  /**
   * Matches each in the tree that have searchable names that
   * are equal to the given key with the <code>TernarySearchTreeVisitor</code>.
   * 
   * @param key The string key. It's characters are case-sensitive.
   * @param visitor The visitor used to visit the candidates.
   */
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
  
  public boolean existsExact(String key)
  {
    ExistenceTSTVisitor<T> visitor = new ExistenceTSTVisitor<T>();
    
    matchExact(key, visitor);

    return visitor.getExists();
  }

  /**
   * Tests whether there exists a prefix match for the given <code>key</code>.
   * 
   * @param key The key to match prefixes from.
   * 
   * @return Whether there are any prefix matches for the given key.
   */
  public boolean existsPrefix(String key)
  {
    ExistenceTSTVisitor<T> visitor = new ExistenceTSTVisitor<T>();
    
    matchPrefix(key, visitor);

    return visitor.getExists();
  }
  
  private void matchImpl(String key, TernarySearchTreeVisitor<T> visitor, boolean exact)
  {
    // The key is empty.  This means it will match nothing.
    if(Utils.isEmptyString(key))
      return;

    TSTNode<T> node = _root;
    int keyLen = key.length();
    int compareResult = 0;
    
    // Search through the TST.
    while(node != null)
    {
      int nodeKeyLen;
      
      // Check if the node is zipped.
      int nodeKeyIdx;
      if(node instanceof ZippedTSTNode)
      {
        // Compare each of the characters in the node AND the search key.
        String nodeKeyString = ((ZippedTSTNode<T>)node).getNodeKeyString();
        nodeKeyLen = nodeKeyString.length();
        // After this loop nodeKeyIdx is the first mismatching position, or the shorter length when
        // all compared characters agree; compareResult is 0 only in the latter case.
        for(nodeKeyIdx = 0; nodeKeyIdx < nodeKeyLen && nodeKeyIdx < keyLen; nodeKeyIdx++)
        {
          compareResult = _nodeKeyComparator.compare(key.charAt(nodeKeyIdx), nodeKeyString.charAt(nodeKeyIdx));
          
          // If the characters do not match up, then stop. Past the first character no path along
          // the tree can match the key; at the first character the siblings are searched.
          if (compareResult != 0)
            break;
        }
      }
      // No.  We only need to compare the first characters.
      else
      {
        nodeKeyLen = 1;
        nodeKeyIdx = 0;
        // The key is never empty here: it is only shortened when it is longer than the node's
        // matched characters.
        compareResult = _nodeKeyComparator.compare(key.charAt(0), node.getNodeKey());
        // On a match nodeKeyIdx becomes 1, so the substring below drops exactly this character.
        if (compareResult == 0)
          nodeKeyIdx++;
      }
      
      // A mismatch inside a zipped node past its first character means there is no match; at the
      // first character the siblings, keyed on it, are searched.
      if (nodeKeyLen != 1 && compareResult != 0 && nodeKeyIdx > 0)
      {
        node = null;
        continue;
      }
      
      // Past the check above, a nonzero result comes only from a single-character node or from a
      // zipped node's first character.
      if(compareResult < 0)
      {
        node = node.getLeft();
      }
      else if(compareResult == 0)
      {
        // The key is as long as the current node's string.  So subsequent
        // keys that have this key as a prefix are the candidates.
        if(keyLen <= nodeKeyLen)
        {
          // Visit a terminal node only when it matches the entire search key.
          if(exact && keyLen == nodeKeyLen)
          {
            // Distance 0 because an exact match costs no edits.
            if(visitTerminalNode(visitor, node, 0))
              break;
          }
          // Visit the subtree for each Searchable object.
          else if(!exact && visitSubTree(visitor, node))
          {
            break;
          }
          break;
        }
        // Re-adjust the key to search for, since the current node's key
        // is a prefix of the key we're searching for.
        else
        {
          // Example: key "cart" against zipped node "car" leaves "t" to match below the middle
          // child.
          key = key.substring(nodeKeyIdx);
          keyLen = key.length();
        }
        
        // Once the key is used up the walk has stopped above; otherwise it continues into the
        // middle child.
        node = node.getMiddle();
      }
      else
      {
        node = node.getRight();
      }
    }
  }
  
  /**
   * Only a node that ends a stored key contributes data. Returns true when the visitor asks to
   * stop.
   */
  private boolean visitTerminalNode(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node, int distance)
  {
    if(node == null || !node.isExactMatch())
      return false;
    
    Iterator<T> dataItr = node.getDataIterator();
    while(dataItr.hasNext())
    {
      if(visitor.visit(dataItr.next(), distance))
        return true;
    }
    
    return false;    
  }
  
  /**
   * Visit all nodes, terminal or middle nodes along the given <code>node</code>
   * tree.
   * 
   * @param visitor The visitor to notify.
   * @param node The node tree to visit.
   * 
   * @return <code>true</code> if the visitor returned <code>true</code>.
   */
  private boolean visitSubTree(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node)
  {
    Iterator<T> dataItr = node.getDataIterator();
    while(dataItr.hasNext())
    {
      if(visitor.visit(dataItr.next(), 0))
        return true;
    }
        
    // Left and right children of the start node are skipped; matchImpl only takes those on a
    // nonzero compare, so they hold keys differing at this position.
    return visitRecursive(visitor, node.getMiddle());
  }
  
  /**
   * Recursively visit the given <code>node</code>.
   *  
   * @param visitor The visitor to notify.
   * @param node The node to visitor recursively.
   * 
   * @return <code>true</code> if the visitor returned <code>true</code>.
   */
  private boolean visitRecursive(TernarySearchTreeVisitor<T> visitor, TSTNode<T> node)
  {
    // Pre-order: the node's own data, then left, middle, right. The first true from the visitor
    // unwinds the whole recursion.
    if(node == null)
      return false;
    
    Iterator<T> dataItr = node.getDataIterator();
    while(dataItr.hasNext())
    {
      if(visitor.visit(dataItr.next(), 0))
        return true;
    }
        
    if(visitRecursive(visitor, node.getLeft()))
      return true;
    else if(visitRecursive(visitor, node.getMiddle()))
      return true;
    else if(visitRecursive(visitor, node.getRight()))
      return true;
    
    return false;
  }
  
  /**
   * Matches each in the tree that have searchable names that stand
   * within a given <code>distance</code> of the <code>key</code>.
   * 
   * @param key The string key. It's characters are case-sensitive.
   * @param visitor The visitor used to visit the candidates.
   */
  public void matchNear(String key, int distance, TernarySearchTreeVisitor<T> visitor)
  {
    try
    {
      visitor.startVisit();
      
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
  private boolean matchNearImpl(TSTNode<T> node, String key, int distance, int originalDistance, TernarySearchTreeVisitor<T> visitor)
  {
    // A negative budget prunes the branch. The key must be non-empty whenever a node is reached,
    // since its first character is read unconditionally.
    if(node == null || distance < 0)
      return false;
    
    char splitchar = key.charAt(0);
    int compareResult = _nodeKeyComparator.compare(splitchar, node.getNodeKey());
    
    // With edits left, a substitution here can lead to either sibling, so both are searched; with
    // no budget only the side the key sorts to is searched.
    if((distance > 0 || compareResult < 0) && matchNearImpl(node.getLeft(), key, distance, originalDistance, visitor))
      return true;
    
    // A zipped node holds a chain of characters; all but the last are consumed here, each costing
    // one edit when it differs from the key character.
    String nodeKeyString = node instanceof ZippedTSTNode ? ((ZippedTSTNode<T>)node).getNodeKeyString() : String.valueOf(node.getNodeKey());
    int lastIdx = nodeKeyString.length() - 1;
    String chainKey = key;
    int chainDistance = distance;
    int chainIdx = 0;
    for(; chainIdx < lastIdx && chainKey.length() > 1; chainIdx++)
    {
      if(_nodeKeyComparator.compare(chainKey.charAt(0), nodeKeyString.charAt(chainIdx)) != 0)
        chainDistance--;
      chainKey = chainKey.substring(1);
    }
    
    if(chainIdx == lastIdx && chainDistance >= 0)
    {
      int nodeDistance = _nodeKeyComparator.compare(chainKey.charAt(0), nodeKeyString.charAt(lastIdx)) == 0 ? chainDistance : chainDistance - 1;
      
      // A terminal node is reported when the key characters after this one fit in the remaining
      // budget. The visitor gets the budget spent so far: originalDistance 2 with distance 1 left
      // reports 1.
      if(node.isExactMatch() && chainKey.length()-1 <= nodeDistance)
      {
        if(visitTerminalNode(visitor, node, originalDistance - nodeDistance))
          return true;
      }
      else if(chainKey.length() > 1)
      {
        String subKey = chainKey.substring(1);
        
        // Descending consumes this key character and costs one edit when it differs from the node's
        // character.
        if(matchNearImpl(node.getMiddle(), subKey, nodeDistance, originalDistance, visitor))
          return true;
      }
    }
    
    return (distance > 0 || compareResult > 0) && matchNearImpl(node.getRight(), key, distance, originalDistance, visitor);
  }
  
  /**
   * Visit every Searchable and TernarySearchTreeNode object inside this
   * ternary search tree using the <code>visitor</code>.
   * 
   * <p>
   * This a depth-first, preorder traversal is done of the tree. If order is important, then it
   * should implicitly be done in the <code>TernarySearchTreeVisitor</code> object.
   * </p>
   * 
   * @param visitor The visitor used to visit each node.
   */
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

  /**
   * Inserts the given Searchable object into this TST.
   * 
   * @param searchable Object to insert.
   */
  public void insert(T searchable)
  {
    // A one-character name gives a plain node as root; a longer name gives a single zipped node
    // holding the whole name.
    String key = searchable.getSearchableName();
    if(_root == null)
    {
      _root = key.length() > 1 ? new ZippedTSTNode<T>(key, searchable) : new DataTSTNode<T>(key.charAt(0), searchable);
    }
    else
    {
      insertImpl(_root, key, searchable);
    }

    // Incremented on every call, so a name inserted twice counts twice.
    _size++;
  }
  
  /**
   * Runs until the key is consumed; attaching a new node sets the key to "" to stop.
   */
  private void insertImpl(TSTNode<T> node, String key, T data)
  {
    TSTNode<T> parentNode = null;
    TSTNode.TSTBranch nextBranch = null;
    int compareResult = 0;
    int nodeKeyLen = 0;
    int nodeKeyIdx = 0;
    
    // Walk down the TST until the whole key has been consumed.
    int keyLen;
    while((keyLen = key.length()) > 0)
    {
      // Check if the node is zipped.
      if(node instanceof ZippedTSTNode)
      {
        // Compare each of the characters in the node AND the search key.
        String nodeKeyString = ((ZippedTSTNode<T>)node).getNodeKeyString();
        nodeKeyLen = nodeKeyString.length();
        for(nodeKeyIdx = 0; nodeKeyIdx < nodeKeyLen && nodeKeyIdx < keyLen; nodeKeyIdx++)
        {
          compareResult = _nodeKeyComparator.compare(key.charAt(nodeKeyIdx), nodeKeyString.charAt(nodeKeyIdx));
          
          // If the characters do not match up, then stop. A mismatch past the first character
          // splits the node there; one at the first character goes on to a sibling.
          if (compareResult != 0)
            break;
        }
      }
      // No.  We only need to compare the first characters.
      else
      {
        nodeKeyLen = 1;
        nodeKeyIdx = 0;
        compareResult = _nodeKeyComparator.compare(key.charAt(0), node.getNodeKey());
      
        if (compareResult == 0)
          nodeKeyIdx++;
      }
      
      // Save away node and parent.
      TSTNode<T> tmp = node;
      
      // If the characters are the same then go to the middle
      if(compareResult == 0)
      {
        nextBranch = TSTNode.TSTBranch.MIDDLE;
        
        // We need to go deeper.
        if(keyLen > nodeKeyLen)
        {
          node = tmp.getMiddle();
        }
        // We've found our home, insert data.
        else if(keyLen == nodeKeyLen)
        {
          // The key fits this node exactly. Trimming by nodeKeyIdx below empties the key and ends
          // the loop.
          node = tmp.setData(parentNode, data);
        }
        // Now a zipped node needs to be split, adjust references.
        else
        {
          // The key ends inside this zipped node with every character matched, so nodeKeyIdx
          // equals keyLen and marks the split point. Example: node "cart" with key "car" splits at
          // 3.
          boolean parentNodeWasNull = parentNode == null;
          TSTNode<T> previousParent = parentNode;
          
          parentNode = ((ZippedTSTNode<T>)tmp).split(parentNode, nodeKeyIdx);
          
          _nodeCount++;
          
          // We're down to one character and it fits, then stop traversing
          if((keyLen == 1 || keyLen == nodeKeyIdx))
          {
            node = parentNode.setData(previousParent, data);
            parentNode = node;
          }
          else
          {
            node = null;
          }
     
          // The node returned by split takes tmp's place, so _root must follow it when tmp was the
          // root.
          if(parentNodeWasNull)
            _root = parentNode;
        }
        
        parentNode = tmp;
      }
      // Characters are different
      else
      {
        // One of these two directions will be taken.
        nextBranch = compareResult < 0 ? TSTNode.TSTBranch.LEFT : TSTNode.TSTBranch.RIGHT;
        
        // A zipped node that mismatches past its first character is split at nodeKeyIdx so the new
        // branch can be attached. A mismatch at the first character goes on to the left or right
        // sibling, as for a one-char node.
        if(tmp instanceof ZippedTSTNode && nodeKeyIdx > 0)
        {
          // A mismatch inside a zipped node splits it at the mismatch so the new branch can hang
          // beside the remainder. Example: node "cart" with key "cast" splits at 2, and the key
          // then trims to "st".
          boolean parentNodeWasNull = parentNode == null;
          parentNode = ((ZippedTSTNode<T>)tmp).split(parentNode, nodeKeyIdx);
          
          _nodeCount++;
          
          node = null;
          
          if(parentNodeWasNull)
            _root = parentNode;
          
          // When the mismatch is past the first character, the new node attaches to the middle
          // child of the split result rather than to the result itself.
          if(nodeKeyIdx > 0)
          {
            parentNode = parentNode.getMiddle();
          }
        }
        else
        {
          // Keep the old parent node, but go to the next sub-node
          node = compareResult < 0 ? tmp.getLeft() : tmp.getRight();
          parentNode = tmp;
        }
      }

      // Drop the part of the key that has already been matched.
      if(nodeKeyIdx > 0 && keyLen >= nodeKeyIdx)
        key = key.substring(nodeKeyIdx);
      
      // The node does not exist, so attach it to parent.
      if(node == null)
      {
        // More keys so we build a new ZippedTSTNode on the spot to consume them all at once.
        if(key.length() > 1)
        {
          // The whole remaining suffix becomes one zipped node; it is split only when a later key
          // diverges inside it.
          node = new ZippedTSTNode<T>(key, data);
        }
        // Only one key character left, store it.
        else
        {
          node = new DataTSTNode<T>(key.charAt(0), data);
        }
        
        // parentNode is never null here: every branch that can leave node null sets it first.
        parentNode.attachNode(nextBranch, node);
        key = "";
        
        _nodeCount++;
      }
    }
  }
  
  public void clear() 
  {
    _root = null;
    _size = 0;
    _nodeCount = 0;
  }
  
  public boolean delete(T searchable)
  {
    // Always throws; entries can only be removed all at once through clear().
    throw new UnsupportedOperationException("Not implemented yet");
  }

  /**
   * Pretty print the TST.
   */
  public void prettyPrint()
  {
    prettyPrintImpl(System.out, 'm', _root, 0);
  }
  
  public void prettyPrint(PrintStream ps)
  {
    prettyPrintImpl(ps, 'm', _root, 0);
  }
  
  /**
   * Pre-order with three spaces per level. The tag names the branch that led here, and the root is
   * tagged 'm'.
   */
  private void prettyPrintImpl(PrintStream ps, char nodeType, TSTNode<T> node, int depth)
  {
    if(node == null)
      return;
    
    prettyPrintNode(ps, nodeType, node, depth);
    depth++;
    
    prettyPrintImpl(ps, 'l', node.getLeft(), depth);
    prettyPrintImpl(ps, 'm', node.getMiddle(), depth);
    prettyPrintImpl(ps, 'r', node.getRight(), depth);
  }
  
  private void prettyPrintNode(PrintStream ps, char nodeType, TSTNode<T> node, int depth)
  {
    StringBuilder sb = new StringBuilder();
    
    for(int i = 0; i < depth * 3; i++)
      sb.append(' ');
    
    // Example: zipped node "car" at depth 1 holding one item named "car" prints "   car:[car]
    // (m)".
    sb.append(node instanceof ZippedTSTNode ? (Object) ((ZippedTSTNode<T>)node).getNodeKeyString() : (Object) Character.valueOf(node.getNodeKey()));
    
    sb.append(':');
    sb.append('[');
    
    Iterator<T> dataItr = node.getDataIterator();
    while(dataItr.hasNext())
    {
      sb.append(dataItr.next().getSearchableName());
      if(dataItr.hasNext())
        sb.append(',');
    }
    
    sb.append(']');
    sb.append(" (").append(nodeType).append(')');
    
    ps.println(sb.toString());
  }

  public int getNodeCount()
  {
    return _nodeCount;
  }
}
