package com.linkedin.util.tst;

import java.util.Collections;
import java.util.Iterator;

/**
 * 
 * This represents a node in a {@link TernarySearchTree}, and
 * is essentially the "raw" form of the node before any type
 * of special case information is added.
 *
 * This class should be used internally only, and classes making use
 * of the {@link TernarySearchTree} implementation do not need to worry
 * about it.
 * 
 * @param <T> generic for the data within the search tree
 */
public class RawTSTNode<T extends Searchable> extends NonDataTSTNode<T>
		implements TSTNode<T>
{
	
	/** Node value */
	protected final char _splitchar;
	
	/** Is a match to the entire segment length */
	private boolean _isExactMatch;
	
	// References to other nodes in this recursive data structure
	private TSTNode<T> _left = null;
	/**
	 * A null child means the branch is absent.
	 */
	private TSTNode<T> _middle = null;
	private TSTNode<T> _right = null;
	
	/**
	 * Create a ternary search tree node with a specific key.
	 */
	public RawTSTNode(char splitchar)
	{
		_splitchar = splitchar;
	}



	@Override
	public char getNodeKey()
	{
		return _splitchar;
	}

	
	/**
	 * This class never stores data itself. It builds a DataTSTNode with the same key and children
	 * and puts it in the parent's slot. Callers must then use the returned node.
	 */
	@Override
	public TSTNode<T> setData(TSTNode<T> parent, T data)
	{
		// replace itself with a regular data node
		TSTNode<T> dataNode = new DataTSTNode<T>(this._splitchar, data);
		dataNode.setNode(this, TSTBranch.LEFT, getLeft());
		dataNode.setNode(this, TSTBranch.MIDDLE, getMiddle());
		dataNode.setNode(this, TSTBranch.RIGHT, getRight());
		
		// With a null parent, or one that does not hold this node, the new node is returned but
		// not linked in.
		if (parent != null)
		{
			TSTBranch branch = parent.isChild(this);
			if (branch != null)
			{
				parent.attachNode(branch, dataNode);
			}
		}
		
		this._isExactMatch = true;
		
		return dataNode;
	}

	/**
	 * Children are compared by identity, not equals. Returns null when the node is not a direct
	 * child.
	 */
	@Override
	public TSTBranch isChild(TSTNode<T> node)
	{
		if (_left == node)
			return TSTBranch.LEFT;
		if (_middle == node)
			return TSTBranch.MIDDLE;
		if (_right == node)
			return TSTBranch.RIGHT;
		
		return null;
	}

	@Override
	public boolean isExactMatch()
	{
		return this._isExactMatch;
	}

	/**
	 * A null branch throws NullPointerException in the switch. Every enum value has a case.
	 */
	@Override
	public TSTNode<T> getNode(TSTBranch branch)
	{
		switch (branch)
		{
		case RIGHT:
			return _right;
		case MIDDLE:
			return _middle;
		case LEFT:
			return _left;
		default:
			return this;
		}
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

	/**
	 * The parent argument is not used. This behaves like attachNode.
	 */
	@Override
	public TSTNode<T> setNode(TSTNode<T> parent, TSTBranch branch, TSTNode<T> node)
	{
		return attachNode(branch, node);
	}
	
	/**
	 * Returns this receiving node, not the attached one. A null node clears the slot.
	 */
	@Override
	public TSTNode<T> attachNode(TSTBranch branch, TSTNode<T> node)
	{
		switch (branch)
		{
		case RIGHT:
			_right = node;
			break;
		case MIDDLE:
			_middle = node;
			break;
		case LEFT:
			_left = node;
			break;
		}
		return this;
	}

  @Override
  public Iterator<T> getDataIterator()
  {
    return Collections.<T>emptyList().iterator();
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("RawTSTNode(");
    sb.append(_splitchar);
    sb.append(")");
    return sb.toString();
  }
}
