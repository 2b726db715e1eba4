package com.linkedin.util.tst;

import java.util.Iterator;

/**
 * 
 * Interface implemented by the various node types within a
 * TST.   Note these should be considered internal methods
 * and not directly called by the ternary search tree
 * users.
 * 
 * @param <T> generic for the data within the search tree
 */
public interface TSTNode<T extends Searchable>
{
  char NULL_NODE_KEY = '\0';

	public char getNodeKey();

  public TSTNode<T> getNode(TSTNode.TSTBranch branch);
  public TSTNode<T> getLeft();
  public TSTNode<T> getMiddle();
  public TSTNode<T> getRight();
  /**
   * Sets a child slot and returns the node that received the child.
   */
  public TSTNode<T> attachNode(TSTNode.TSTBranch branch, TSTNode<T> node);
  public TSTNode<T> setNode(TSTNode<T> parent, TSTNode.TSTBranch branch, TSTNode<T> node);
  
	public TSTBranch isChild(TSTNode<T> node);
	
	public boolean isExactMatch();

	public boolean hasData();
	public int getDataCount();
	public Iterator<T> getDataIterator();
	/**
	 * setData and removeData may return a different node that replaces this one in the parent's
	 * slot. Callers must keep the returned node.
	 */
	public TSTNode<T> setData(TSTNode<T> parent, T data);
  public TSTNode<T> removeData(TSTNode<T> parent, T data);

  public enum TSTBranch { RIGHT, MIDDLE, LEFT }
  
}
