/*
 * Runs one leaf transaction over at most one connection at a time, chosen by name from a map of
 * ConnectionPools and checked out with a fixed timeout. The first request for a connection,
 * JdbcTemplate or JMS session picks the pool for the requested name, or for the default name when
 * none is given. It remembers both pool and name, so the checkin at the end goes back to the pool
 * the connection came from. leafEnd closes any JMS session, then commits or rolls back, checks the
 * connection in and clears all of this state.
 */
package org.lorleto.util.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.log.Log;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.sql.ConnectionPool;

public class TransactionWithPools extends LeafTransaction
{
	public static final String MODULE = TransactionWithPools.class.getName();
	public static final Log log = Log.getLog(MODULE);

	private final Map<String, ConnectionPool> _dbPools;
	private final String _defaultDBConnectionName;
	private final long _connectionTimeout;
	private boolean _rollbackOnly = false;
	private Connection _connection = null;
	private String _connectionName = null;
	/**
	 * Remembers which pool the current connection came from, so that leafEnd returns the
	 * connection there.
	 */
	private ConnectionPool _dbPool = null;
	private Session _jmsSession = null;
	private JdbcTemplate _jdbcTemplate = null;

	public TransactionWithPools(InternalTransactionManager txMgr, Map<String, ConnectionPool> dbPools, String defaultDBConnectionName,
	                            long connectionTimeout)
	{
		super(txMgr);
		_connectionTimeout = connectionTimeout;
		// Fails at construction when the default name has no pool in the map, so the default is
		// checked before any connection is requested.
		if (dbPools.get(defaultDBConnectionName) == null)
			throw new IllegalArgumentException(defaultDBConnectionName + " is not a valid pool name");
		// The map is kept as given, not copied; the factory hands this same map to every
		// transaction it creates.
		_dbPools = dbPools;
		_defaultDBConnectionName = defaultDBConnectionName;
		if (log.isDebugEnabled())
		{
			log.debug("defaultDBConnectionName="+defaultDBConnectionName);
			for (String poolName : dbPools.keySet())
			{
				ConnectionPool connectionPool = dbPools.get(poolName);
				log.debug(poolName + " => " + connectionPool);
			}
		}
	}

	public JdbcTemplate getJdbcTemplate() throws TransactionException
	{
		if (_jdbcTemplate == null)
			getDBConnection();
		return _jdbcTemplate;
	}

	protected void doSetRollbackOnly() throws TransactionException
	{
		_rollbackOnly = true;
	}

	protected void leafEnd() throws TransactionException
	{
		try
		{
			if (_jmsSession != null)
			{
				try
				{
					_jmsSession.close();
				}
				catch (JMSException e)
				{
					if (log.isDebugEnabled())
						log.debug("exception while closing the queue session (ignored)", e);
				}
				finally
				{
					_jmsSession = null;
				}
			}
		}
		finally
		{
			if (_connection != null)
			{
				try
				{
					if (_rollbackOnly)
						_connection.rollback();
					else
						_connection.commit();
				}
				catch (SQLException e)
				{
					throw new TransactionException(e);
				}
				finally
				{
					// Returns the connection to the pool it was taken from, even when commit or
					// rollback threw.
					_dbPool.checkin(_connection);
				}
				_connection = null;
				_connectionName = null;
				_dbPool = null;
				_jdbcTemplate = null;
			}
		}
	}

	public Connection getDBConnection() throws TransactionException
	{
		return getDBConnection(_defaultDBConnectionName);
	}

	public Connection getDBConnection(String name) throws TransactionException
	{
		if (log.isDebugEnabled())
			log.debug("retrieving connection: " + name);
		if (_connection != null)
		{
			// Once a connection from one pool is held, asking for a different name fails; for
			// example, holding "a" and asking for "b" throws until leafEnd clears the state.
			if (!_connectionName.equals(name))
				throw new TransactionException("cannot get a connection with a different name "
						+ _connectionName + " != " + name);
		}
		else
		{
			try
			{
				// The pool is looked up by name before the checkout, and the name is recorded only
				// once the checkout succeeds.
				_dbPool = _dbPools.get(name);
				_connection = _dbPool.checkout(_connectionTimeout);
				_jdbcTemplate = new JdbcTemplate(new JdbcTemplateDataSource(_connection));
			}
			catch (SQLException e)
			{
				throw new TransactionException(e);
			}
			catch (TimeOutException e)
			{
				throw new TransactionException(e);
			}
			_connectionName = name;
		}
		return _connection;
	}

	public boolean getRollbackOnly() throws TransactionException
	{
		return _rollbackOnly;
	}

	public Session getJMSSession() throws TransactionException
	{
		if (_jmsSession == null)
		{
			try
			{
				// Unlike the connection, the JMS session comes from the TransactionManager's
				// default DB interface, not from the pool chosen by name; a null session is
				// reported as "not supported".
				_jmsSession = TransactionManager.getDefaultDBInterface().createJMSSession(getDBConnection());
			}
			catch (JMSException e)
			{
				throw new TransactionException(e);
			}
		}
		if (_jmsSession != null)
			return _jmsSession;
		throw new TransactionException("not supported");
	}
}
