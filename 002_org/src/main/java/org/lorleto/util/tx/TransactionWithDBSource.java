/*
 * Runs one leaf transaction over at most one JDBC connection at a time. The connection is taken
 * lazily from the DBSource's data source the first time a connection, JdbcTemplate or JMS session
 * is requested. getDBConnection opens the connection and records its name and checkout time.
 * getJdbcTemplate and getJMSSession both go through getDBConnection, so all three share that one
 * connection. leafEnd closes any JMS session first, then commits or, if doSetRollbackOnly was
 * called, rolls back, closes the connection and clears the state so a later request opens a fresh
 * one.
 */
package org.lorleto.util.tx;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.log.Log;
import org.lorleto.util.sql.DBSource;

public class TransactionWithDBSource extends LeafTransaction
{
	public static final String MODULE = TransactionWithDBSource.class.getName();
	public static final Log log = Log.getLog(MODULE);

	private final DBSource _dbSource;
	private final String _defaultDBConnectionName;
	/**
	 * This class only ever sets this to true and nothing here clears it, so once it is set, ending
	 * the transaction rolls back.
	 */
	private boolean _rollbackOnly = false;
	private Connection _connection = null;
	private JdbcTemplate _jdbcTemplate = null;
	private long _connectionCheckoutTime = 0;
	private String _connectionName = null;
	private Session _jmsSession = null;

	public TransactionWithDBSource(InternalTransactionManager txMgr, DBSource dbSource, String defaultDBConnectionName)
	{
		super(txMgr);
		_dbSource = dbSource;
		_defaultDBConnectionName = defaultDBConnectionName;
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
			// The nested try/finally makes the connection still get committed or rolled back and
			// closed even if closing the JMS session throws an unchecked exception.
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
					finally
					{
						// Runs even when commit or rollback fails, so the connection is closed
						// either way; with a checkout at 1000 ms and an end at 1250 ms the debug
						// line reports 250ms.
						_connection.close();
						if (log.isDebugEnabled())
						{
							log.debug("Connection held for " + (System.currentTimeMillis() - _connectionCheckoutTime) + "ms");
						}
						_connection = null;
						_connectionName = null;
						_jdbcTemplate = null;
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new TransactionException(e);
		}
	}

	public Connection getDBConnection() throws TransactionException
	{
		return getDBConnection(_defaultDBConnectionName);
	}

	public Connection getDBConnection(String name) throws TransactionException
	{
		if (_connection != null)
		{
			// The name is only compared with the one recorded at checkout and does not choose a
			// data source, so asking for a second name while a connection is open fails instead of
			// opening another.
			if (!_connectionName.equals(name))
				throw new TransactionException("cannot get a connection with a different name "
						+ _connectionName + " != " + name);
		}
		else
		{
			try
			{
				_connection = _dbSource.getDataSource().getConnection();
				_connectionCheckoutTime = System.currentTimeMillis();
				_jdbcTemplate = new JdbcTemplate(new JdbcTemplateDataSource(_connection));
			}
			catch (SQLException e)
			{
				throw new TransactionException(e);
			}
			// Set only after the checkout succeeds; a failed getConnection leaves _connection
			// null, so the next call tries again.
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
				_jmsSession = _dbSource.getDBInterface().createJMSSession(getDBConnection());
			}
			catch (JMSException e)
			{
				throw new TransactionException(e);
			}
		}
		// If the DB interface hands back no session, the request fails with "not supported"
		// instead of returning null.
		if (_jmsSession != null)
			return _jmsSession;
		throw new TransactionException("not supported");
	}
}
