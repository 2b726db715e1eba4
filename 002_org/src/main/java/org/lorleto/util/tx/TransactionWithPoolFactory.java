/*
 * Creates the transactions for a transaction manager backed by a single ConnectionPool. These are
 * leaf transactions that check connections out of that pool with a fixed timeout and default
 * connection name, plus mandatory, nested and nested-new wrappers around a parent. The Config
 * class is a settings bean for the second constructor. In it the pool passes through
 * ConfigHelper.getRequiredObject, while the name defaults to an empty string and the timeout to -1
 * when not set.
 */
package org.lorleto.util.tx;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.sql.ConnectionPool;

public class TransactionWithPoolFactory implements TransactionFactory
{
	public static final String MODULE = TransactionWithPoolFactory.class.getName();


	public static class Config
	{
		private ConnectionPool _connectionPool = null;
		private String _defaultDBConnectionName = "";
		/**
		 * Handed unchanged to each leaf transaction, and from there to ConnectionPool.checkout.
		 */
		private long _connectionTimeout = -1;

		public ConnectionPool getConnectionPool()
		{
			return (ConnectionPool) ConfigHelper.getRequiredObject(_connectionPool);
		}

		public void setConnectionPool(ConnectionPool connectionPool)
		{
			_connectionPool = connectionPool;
		}

		public String getDefaultDBConnectionName()
		{
			return _defaultDBConnectionName;
		}

		public void setDefaultDBConnectionName(String defaultDBConnectionName)
		{
			_defaultDBConnectionName = defaultDBConnectionName;
		}

		public long getConnectionTimeout()
		{
			return _connectionTimeout;
		}

		public void setConnectionTimeout(long connectionTimeout)
		{
			_connectionTimeout = connectionTimeout;
		}
	}

	private final ConnectionPool _dbPool;
	private final String _defaultDBConnectionName;
	private final long _connectionTimeout;

	public TransactionWithPoolFactory(ConnectionPool dbPool, String defaultDBConnectionName, long connectionTimeout)
	{
		_dbPool = dbPool;
		_defaultDBConnectionName = defaultDBConnectionName;
		_connectionTimeout = connectionTimeout;
	}

	public TransactionWithPoolFactory(Config config)
	{
		this(config.getConnectionPool(), config.getDefaultDBConnectionName(), config.getConnectionTimeout());
	}

	public InternalTransaction createLeafTransaction(InternalTransactionManager txMgr) throws TransactionException
	{
		// Every leaf shares the same pool, name and timeout, while each one holds its own
		// connection.
		return new TransactionWithPool(txMgr, _dbPool, _defaultDBConnectionName, _connectionTimeout);
	}

	public Transaction createMandatoryTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException
	{
		// A mandatory transaction must join a running one, so a missing parent raises
		// TransactionRequiredException.
		if (parentTransaction == null)
			throw new TransactionRequiredException();
		return new MandatoryTransaction(txMgr, parentTransaction);
	}

	public InternalTransaction createNestedNewTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction,
	                                                      InternalTransaction newTransaction)
			throws TransactionException
	{
		// Uses the given inner transaction when present; otherwise it creates a fresh pool-backed
		// leaf from this factory.
		if (newTransaction == null)
			newTransaction = createLeafTransaction(txMgr);
		return new NestedNewTransaction(txMgr, parentTransaction, newTransaction);
	}

	public InternalTransaction createNestedTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException
	{
		return new NestedTransaction(txMgr, parentTransaction);
	}

	@Override
	public String toString()
	{
		// The default connection name is left out of this text.
		return "TransactionWithPoolFactory{" +
				"_connectionTimeout=" + _connectionTimeout +
				", _dbPool=" + _dbPool +
				'}';
	}
}
