package com.linkedin.util.tst;

import java.util.Iterator;

import org.lorleto.util.EmptyIterator;

/**
 * 
 * This subclass of {@link RawTSTNode} handles nodes that additionally
 * contain some data.   Note we have a special case {@link DataBucketTSTNode}
 * that starts being used when we encounter nodes with the same search string.
 *
 * This class should be used internally only, and classes making use
 * of the {@link TernarySearchTree} implementation do not need to worry
 * about it.
 *
 * @param <T> generic for the data within the search tree
 */
public class DataTSTNode<T extends Searchable> extends RawTSTNode<T>
{
	/**
	 * null means the node holds no item. hasData and getDataCount rely on that.
	 */
	private T _data = null;
	
	/**
	 * Create a ternary search tree node with a specific key.
	 */
	public DataTSTNode(char splitchar, T data)
	{
		super(splitchar);
		this._data = data;
	}

	@Override
	public int getDataCount()
	{
		return _data == null ? 0 : 1;
	}
	
	@Override
	public Iterator<T> getDataIterator()
	{
		return hasData() ? new SingleElementIterator<T>(_data) : EmptyIterator.instance();
	}

	@Override
	public boolean hasData()
	{
		return _data != null;
	}

	/**
	 * The first item is stored in place. A second one turns the node into a DataBucketTSTNode,
	 * which takes over the children and the parent's slot. Callers must keep the returned node,
	 * because this one is no longer linked.
	 */
	@Override
	public TSTNode<T> setData(TSTNode<T> parent, T data)
	{
		// handle special case where we encounter two
		// data items that match on the same search
		// space (like "London, UK" and "London, CANADA")
		if (_data == null)
		{
			_data = data;
			return this;
		}
		else
		{
			TSTNode<T> dataBucketNode = new DataBucketTSTNode<T>(_splitchar);
			dataBucketNode.setNode(this, TSTBranch.LEFT, getLeft());
			dataBucketNode.setNode(this, TSTBranch.MIDDLE, getMiddle());
			dataBucketNode.setNode(this, TSTBranch.RIGHT, getRight());
			
			if (parent != null)
			{
				TSTBranch branch = parent.isChild(this);
				if (branch != null)
				{
					parent.attachNode(branch, dataBucketNode);
				}
			}
	    
	    // The existing item is added first, then the new one.
	    dataBucketNode.setData(parent, this._data);
	    dataBucketNode.setData(parent, data);
	    
	    return dataBucketNode;			
		}
	}
  
  /**
   * An item is removed only when equals matches it. The node stays a DataTSTNode even when it
   * becomes empty.
   */
  @Override
  public TSTNode<T> removeData(TSTNode<T> parent, T data)
  {
    if (_data != null && _data.equals(data))
    {
      _data = null;
    }
    return this;
  }
  
  /**
   * A data node always marks the end of a full key.
   */
  @Override
  public boolean isExactMatch()
  {
    return true;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("DataTSTNode(");
    sb.append(_splitchar);
    sb.append(" => ").append(_data);
    sb.append(")");
    return sb.toString();
  }
}
