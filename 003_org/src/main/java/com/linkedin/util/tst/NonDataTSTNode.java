package com.linkedin.util.tst;

import java.util.Collections;
import java.util.Iterator;

/**
 * 
 * This base implementation of {@link TSTNode} handles nodes that do NOT contain
 * any data.    This is the typical case within the tree, and we do not
 * want to use additional field for the data itself.
 *
 * This class should be used internally only, and classes making use
 * of the {@link TernarySearchTree} implementation do not need to worry
 * about it.
 *
 * @param <T> generic for the data within the search tree
 */
public abstract class NonDataTSTNode<T extends Searchable> implements TSTNode<T>
{
	protected NonDataTSTNode()
	{
	}

	@Override
	public boolean hasData()
	{
		return false;
	}
	
	@Override
	public int getDataCount()
	{
		return 0;
	}
	
	/**
	 * Nodes without data ignore both calls and return themselves. Subclasses that store data
	 * override these and may return a replacement node.
	 */
	@Override
	public TSTNode<T> setData(TSTNode<T> parent, T data)
	{
		return this;
	}
  
  @Override
  public TSTNode<T> removeData(TSTNode<T> parent, T data)
  {
    return this;
  }
  
  @Override
  public abstract char getNodeKey();

  @Override
  public abstract TSTNode<T> getLeft();

  @Override
  public abstract TSTNode<T> getMiddle();

  @Override
  public abstract TSTNode<T> getRight();

  @Override
  public abstract TSTNode<T> setNode(TSTNode<T> parent, TSTBranch branch, TSTNode<T> node);
  
  @Override
  public abstract TSTNode<T> attachNode(TSTBranch branch, TSTNode<T> node);

  /**
   * Always empty, to match hasData false and a count of 0.
   */
  @Override
  public Iterator<T> getDataIterator()
  {
    return Collections.<T>emptyList().iterator();
  }
}
