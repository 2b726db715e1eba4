/*
 * Creates the transactions for a transaction manager backed by several named ConnectionPools.
 * These are leaf transactions that share the pool map, default connection name and checkout
 * timeout, plus mandatory, nested and nested-new wrappers around a parent. The Config bean feeds
 * the second constructor. In it the map passes through ConfigHelper.getRequired, while the default
 * name falls back to an empty string and the timeout to -1 when unset.
 */
package org.lorleto.util.tx;

import java.util.Map;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.sql.ConnectionPool;

public class TransactionWithPoolsFactory implements TransactionFactory
{
	public static final String MODULE = TransactionWithPoolsFactory.class.getName();

	public static class Config
	{
		private Map<String, ConnectionPool> _connectionPools = null;
		private String _defaultDBConnectionName = "";
		/**
		 * Handed unchanged to every leaf, which passes it to ConnectionPool.checkout.
		 */
		private long _connectionTimeout = -1;

		public Map<String, ConnectionPool> getConnectionPools()
		{
			return (Map) ConfigHelper.getRequired(_connectionPools);
		}

		public void setConnectionPools(Map<String, ConnectionPool> connectionPools)
		{
			_connectionPools = connectionPools;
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

	private final Map<String, ConnectionPool> _dbPools;
	private final String _defaultDBConnectionName;
	private final long _connectionTimeout;

	public TransactionWithPoolsFactory(Map<String, ConnectionPool> dbPools, String defaultDBConnectionName, long connectionTimeout)
	{
		// Rejects a default name with no pool before any transaction is created, whether the key
		// is absent or mapped to null.
		if (dbPools.get(defaultDBConnectionName) == null)
			throw new IllegalArgumentException(defaultDBConnectionName + " is not a valid pool name (for the default)");
		_dbPools = dbPools;
		_defaultDBConnectionName = defaultDBConnectionName;
		_connectionTimeout = connectionTimeout;
	}

	public TransactionWithPoolsFactory(Config config)
	{
		this(config.getConnectionPools(), config.getDefaultDBConnectionName(), config.getConnectionTimeout());
	}

	public InternalTransaction createLeafTransaction(InternalTransactionManager txMgr) throws TransactionException
	{
		// Each leaf gets the same map instance along with the default name and timeout; each leaf
		// then checks its default again in its own constructor.
		return new TransactionWithPools(txMgr, _dbPools, _defaultDBConnectionName, _connectionTimeout);
	}

	public Transaction createMandatoryTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException
	{
		// With no parent there is nothing to join, so a TransactionRequiredException is raised.
		if (parentTransaction == null)
			throw new TransactionRequiredException();
		return new MandatoryTransaction(txMgr, parentTransaction);
	}

	public InternalTransaction createNestedNewTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction,
	                                                      InternalTransaction newTransaction)
			throws TransactionException
	{
		// A caller-supplied inner transaction is kept; otherwise a new multi-pool leaf is made.
		if (newTransaction == null)
			newTransaction = createLeafTransaction(txMgr);
		return new NestedNewTransaction(txMgr, parentTransaction, newTransaction);
	}

	public InternalTransaction createNestedTransaction(InternalTransactionManager txMgr, InternalTransaction parentTransaction)
			throws TransactionException
	{
		return new NestedTransaction(txMgr, parentTransaction);
	}

}
