package com.linkedin.util.tst;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Allows any type of object to be held in a search tree.
 * 
 * See getSearchableName() for the search term to use, and
 * compare(o1, o2) for comparing Searchables.
 * 
 * Implementing classes should implement a suitable equals() and hashcode()
 */
public interface Searchable extends Comparable<Searchable>, Comparator<Searchable>, Serializable
{
	/**
	 * This is the value returned for searching
	 */
	public String getSearchableName(); 
}
