/*
 * Wraps a non-null String as a Searchable, using that one string as search name, equality key,
 * hash and natural order, so instances with equal text are interchangeable in sets and trees.
 */
package com.linkedin.util.tst;

public class SearchableString implements Searchable
{
	private static final long serialVersionUID = 1L;
	private final String _string;
	
	public SearchableString(String string)
	{
		// Rejecting null here lets equals, hashCode and compareTo use the field without checks.
		if ( string == null )
			throw new IllegalArgumentException("String cannot be null");
		_string = string;
	}
	
	@Override
	public String getSearchableName()
	{
		return _string;
	}
	
	/**
	 * Strings must match.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof SearchableString == false )
			return false;
		
		SearchableString other = (SearchableString)obj;
		return ( _string.equals( other.getSearchableName() ) );
	}

	@Override
	public int hashCode() {
		return _string.hashCode();
	}

	@Override
	public int compareTo(Searchable s) {
		// A null argument ranks after this one.
		if ( s == null )
			return -1;
		
		return _string.compareTo( s.getSearchableName() );
	}

	@Override
	public int compare(Searchable o1, Searchable o2) {
		// Null objects, then null names, sort after non-null ones; for example compare(null, x)
		// returns 1.
		if ( o1 == null && o2 == null )
			return 0;
		
		if ( o1 == null )
			return 1;
		
		if ( o2 == null )
			return -1;
		
		if ( o1.getSearchableName() == null)
			return 1;
		
		if ( o2.getSearchableName() == null)
			return -1;
		
		return o1.getSearchableName().compareTo( o2.getSearchableName() );
	}
	
	@Override
	public String toString()
	{
		return _string;
	}
}
