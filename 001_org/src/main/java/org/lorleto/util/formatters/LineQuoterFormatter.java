package org.lorleto.util.formatters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * String formatter that surround each line of given character stream with startQuote and endQuote separated by line terminator
 */
public class LineQuoterFormatter extends BaseStringFormatter
{
	private final String _startQuote;
	private final String _endQuote;

	/**
	 * constructor
	 * 
	 * @param startQuote
	 * @param endQuote
	 */
	public LineQuoterFormatter(String startQuote, String endQuote)
	{
		_startQuote = startQuote;
		_endQuote = endQuote;
	}

	/**
	 * get starting quote
	 * 
	 * @return string
	 */
	public String getStartQuote()
	{
		return _startQuote;
	}

	/**
	 * get ending quote
	 * 
	 * @return string
	 */
	public String getEndQuote()
	{
		return _endQuote;
	}

	/**
	 * format given string
	 * 
	 * @return formatted string
	 */
	@Override
	public String format(String s)
	{
		// null gives null. The empty string is handled apart because readLine on an empty reader
		// returns null at once, which would yield an empty result. Here it yields one quoted empty
		// line, e.g. "[" and "]" give "[]\n".
		if (s == null)
			return null;
		else if ("".equals(s))
			return _startQuote + _endQuote + '\n';
		else
		{
			try
			{
			    return format(new StringReader(s));
			}
			catch (IOException e)
			{
				// NOTE: unexpected exception, since StringReader does not throw IOException
				throw new RuntimeException(e);
			}					
		}
	}

	/**
	 * format given char stream
	 * 
	 * @param in
	 *            character stream
	 * @return formatted string
	 * @throws IOException
	 */
	public String format(Reader in) throws IOException
	{
		if (in == null) 
		    return null;
		
		BufferedReader bin = new BufferedReader(in);
		StringBuilder sb = new StringBuilder();
		String line;
		// Every line ends with \n whatever terminator it had, the last line included. "a\r\nb"
		// with [ and ] gives "[a]\n[b]\n".
		while ((line = bin.readLine()) != null)
		    sb.append(_startQuote).append(line).append(_endQuote).append('\n');		    
		
		return sb.toString();
	}
}
