package com.linkedin.util.tst;

import java.io.PrintStream;

import org.lorleto.util.locks.ReadAccess;

/**
 * Functionality specific to mutable ternary search trees.
 */
public interface MutableTernarySearchTree<T extends Searchable>
extends TernarySearchTree<T>
{
	/**
	 * Insert a value into the ternary search tree.
	 */
	public void insert(T data);
	
	/**
	 * Removes the given data from the tree.
	 */
	public boolean delete(T data);
	
	/**
	 * Empty the entire search tree
	 */
	public void clear();

	/** Number of nodes in the tree */
	@ReadAccess
	public int getNodeCount();
	
	/**
	 * Pretty print the entire tree.
	 */
	@ReadAccess
	public void prettyPrint(PrintStream out);
}
