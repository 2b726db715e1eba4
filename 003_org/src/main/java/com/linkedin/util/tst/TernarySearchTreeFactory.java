package com.linkedin.util.tst;

/**
 * Provides an easy way to create/manage instances without having to know the
 * internals of which CharComparator to make use of.
 */
public class TernarySearchTreeFactory
{
	public static <T extends Searchable> MutableTernarySearchTree<T> create(boolean isUnicode)
	{
		// Uses Unicode when asked. Otherwise it creates a new ASCII comparator, which holds no
		// state.
		CharComparator charComparator = isUnicode ? UnicodeCharComparator.createDefault() : new AsciiCharComparator();
		
		return new TernarySearchTreeImpl<T>(charComparator);
	}
}
