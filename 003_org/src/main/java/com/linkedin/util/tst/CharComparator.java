package com.linkedin.util.tst;

/**
 * Generic CHAR comparator for the tree we need to compare
 * all of the CHAR combinations with the current CHAR in the
 * search string.    Also note that mapping of
 * the characters to the natural order could be more complex
 * than index searching.

 */
public interface CharComparator 
{
	/**
	 *
	 * @return -char if the left char comes first in the
	 *         alphabetical order, 0 if they are the same 
	 *         value, and +char if the left char comes later
	 */
	public int compare(char char1, char char2);
}
