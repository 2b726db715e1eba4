package com.linkedin.util.tst;

/**
 * Adapter for {@link TernarySearchTreeVisitor} with empty no-op implementations
 * of specific methods.
 * 
 * @param <T> generics for the searchable contained in this search tree
 */
public abstract class BaseTernarySearchTreeVisitor<T extends Searchable> implements TernarySearchTreeVisitor<T>
{
	/**
	 * Subclasses only have to implement visit. The start and end hooks do nothing.
	 */
	@Override
	public void startVisit()
	{
	}

	@Override
	public void endVisit()
	{
	}
}
