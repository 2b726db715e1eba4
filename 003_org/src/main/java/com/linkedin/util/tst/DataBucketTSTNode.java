package com.linkedin.util.tst;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * This subclass of {@link RawTSTNode} handles the special case where
 * multiple entries contain the exact same search values (for example
 * "London, UK" and "London, CANADA").    Obviously, we can't insert
 * the data into the structure of the ternary search tree due to the
 * structural limits imposed by it (there's only one "end").   Thus,
 * instead of triggering an exception we use this special node as a
 * local "bucket" for our data.
 *
 * This class should be used internally only, and classes making use
 * of the {@link TernarySearchTree} implementation do not need to worry
 * about it.
 * 
 * @param <T> generic for the data within the search tree
 */
public class DataBucketTSTNode<T extends Searchable> extends RawTSTNode<T>
{
	/**
	 * Stays null until the first setData. The count and iterator methods treat null as empty.
	 */
	private Set<T> _dataBucket = null;
	
	/**
	 * Create a ternary search tree node with a specific key.
	 */
	public DataBucketTSTNode(char splitchar)
	{
		super(splitchar);
	}

	@Override
	public int getDataCount()
	{
		return _dataBucket != null ? _dataBucket.size() : 0;
	}
	
	@Override
	public Iterator<T> getDataIterator()
	{
		if (_dataBucket == null)
		{
			return Collections.<T>emptyList().iterator();
		}
		return _dataBucket.iterator();
	}
	
	@Override
	public boolean hasData()
	{
		return _dataBucket != null && _dataBucket.size() > 0;
	}
	
	@Override
	public TSTNode<T> setData(TSTNode<T> parent, T data)
	{
		// The parent call runs first. This node is returned below either way.
		super.setData(parent, data);
		
		if (_dataBucket == null)
		{
			// The first item also serves as the TreeSet's Comparator. Order and duplicate
			// detection therefore follow compare, not equals.
			_dataBucket = new TreeSet<T>(data);
		}
		_dataBucket.add(data);
		
		return this;
	}

  /**
   * Once one item or none remains, the node is replaced by a DataTSTNode. That node holds the
   * survivor, or null, and takes over all three children and the parent's link. Callers must keep
   * the returned node.
   */
  @Override
  public TSTNode<T> removeData(TSTNode<T> parent, T data)
  {
    boolean removed = _dataBucket.remove(data);
    if (removed)
    {
      if (_dataBucket.size() <= 1)
      {
        T remainingData = (_dataBucket.size() == 0 ? null : _dataBucket.iterator().next());
        
        // replace itself with a regular data node
        DataTSTNode<T> dataNode = new DataTSTNode<T>(this._splitchar, remainingData);
        dataNode.setNode(this, TSTBranch.LEFT, getLeft());
        dataNode.setNode(this, TSTBranch.MIDDLE, getMiddle());
        dataNode.setNode(this, TSTBranch.RIGHT, getRight());
        
        if (parent != null)
        {
          // The parent slot is found by identity. If no slot holds this node, the parent is not
          // relinked.
          TSTBranch branch = parent.isChild(this);
          if (branch != null)
          {
            parent.attachNode(branch, dataNode);
          }
        }
        
        return dataNode;
      }
    }
    return this;
  }

}
