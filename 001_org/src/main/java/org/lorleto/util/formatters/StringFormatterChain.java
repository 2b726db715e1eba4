package org.lorleto.util.formatters;

/**
 * Chains two string formatters together
 * 
 */
public class StringFormatterChain extends BaseStringFormatter
{
	private final StringFormatter _s1;
	private final StringFormatter _s2;

	/**
	 * constructor
	 * 
	 * @param s1
	 * @param s2
	 */
	public StringFormatterChain(StringFormatter s1, StringFormatter s2)
	{
		_s1 = s1;
		_s2 = s2;
	}

	/**
	 * format given string
	 * 
	 * @return formatted string
	 */
	@Override
	public String format(String s)
	{
		// s1 runs first and s2 receives its output. Swapping them changes results when one adds
		// text the other rewrites.
		return _s2.format(_s1.format(s));
	}
}
