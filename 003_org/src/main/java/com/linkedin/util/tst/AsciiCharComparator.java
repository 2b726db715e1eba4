package com.linkedin.util.tst;

/**
 * <p>
 * This comparator is exclusively for comparison of ASCII queries and
 * strings, as a simpler alternative to {@link UnicodeCharComparator}.
 * 
 */
public class AsciiCharComparator implements CharComparator 
{
	/**
	 * The comparator holds no state, so one shared instance is enough.
	 */
	public static final AsciiCharComparator INSTANCE = new AsciiCharComparator();
	
	@Override
	public int compare(char char1, char char2) 
	{
		return alphabetizeChar(char1) - alphabetizeChar(char2);
	}

	/**
	 * Interleaves the upper and lower case ascii characters that appear next to each other so that the later compare function will
	 * be collating.
	 */
	private static int alphabetizeChar(char ch)
	{
		// Upper and lower case letters interleave. 'A'=65, 'a'=66, 'B'=67, 'b'=68, up to 'X'=111
		// and 'x'=112.
		if (ch < 'A')
			return ch;
		else if (ch < 'Y')
			return 2 * ch - 'A';
		else if (ch < 'a')
			return ch + 'Y' - 'A';
		else if (ch < 'y')
			return 2 * ch - 128; // places each lower case letter right after its upper case one
		else
			return ch;
	}
}
