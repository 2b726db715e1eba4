package com.linkedin.util.tst;

/**
 * Visitor indicating whether or not the given data exists in the search tree.
 *
 * @param <T> generic for the search tree.
 */
public class ExistenceTSTVisitor<T extends Searchable> extends BaseTernarySearchTreeVisitor<T>
{
	private boolean _exists = false;

	/**
	 * Any visited item proves the search hit something. The return value is true on the first
	 * visit.
	 */
	@Override
	public boolean visit(T nodeData, int distance)
	{
		_exists = true;
		return true;
	}
	
	public boolean getExists()
	{
		return _exists;
	}

}
