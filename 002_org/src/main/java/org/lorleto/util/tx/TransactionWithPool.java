/*
 * Runs one leaf transaction over at most one connection checked out of a ConnectionPool, waiting
 * up to the configured timeout for it. The connection is taken lazily on the first request for a
 * connection, JdbcTemplate or JMS session, and all three share it. leafEnd closes any JMS session,
 * then commits or rolls back depending on the rollback-only flag. It checks the connection back
 * into the pool even if commit or rollback fails, and logs how long the connection was held.
 */
package org.lorleto.util.tx;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.jdbc.core.JdbcTemplate;
import org.lorleto.log.Log;
import org.lorleto.util.TimeOutException;
import org.lorleto.util.sql.ConnectionPool;

public class TransactionWithPool extends LeafTransaction {
	public static final String MODULE = TransactionWithPool.class.getName();
	public static final Log log = Log.getLog(MODULE);

	private final ConnectionPool _dbPool;
	private final String _defaultDBConnectionName;
	/**
	 * Passed unchanged to ConnectionPool.checkout on every checkout this transaction makes.
	 */
	private final long _connectionTimeout;
	/**
	 * This class only sets this to true, so after doSetRollbackOnly the transaction can only end
	 * in a rollback.
	 */
	private boolean _rollbackOnly = false;
	private Connection _connection = null;
	private JdbcTemplate _jdbcTemplate = null;
	private long _connectionCheckoutTime = 0;
	private String _connectionName = null;
	private Session _jmsSession = null;

	public TransactionWithPool(InternalTransactionManager txMgr, ConnectionPool dbPool, String defaultDBConnectionName,
	                           long connectionTimeout) {
		super(txMgr);
		_dbPool = dbPool;
		_defaultDBConnectionName = defaultDBConnectionName;
		_connectionTimeout = connectionTimeout;
	}

	public JdbcTemplate getJdbcTemplate() throws TransactionException {
		if (_jdbcTemplate == null)
			getDBConnection();
		return _jdbcTemplate;
	}

	protected void doSetRollbackOnly() throws TransactionException {
		_rollbackOnly = true;
	}

	protected void leafEnd() throws TransactionException {
		try {
			if (_jmsSession != null) {
				try {
					_jmsSession.close();
				} catch (JMSException e) {
					if (log.isDebugEnabled())
						log.debug("exception while closing the queue session (ignored)", e);
				} finally {
					_jmsSession = null;
				}
			}
		} finally {
			if (_connection != null) {
				try {
					if (_rollbackOnly)
						_connection.rollback();
					else
						_connection.commit();
				} catch (SQLException e) {
					// SQL failures from commit or rollback are rethrown as TransactionException
					// after the finally block below has returned the connection to the pool.
					throw new TransactionException(e);
				} finally {
					_dbPool.checkin(_connection);
					if (log.isDebugEnabled())
						log.debug("Connection held for " + (System.currentTimeMillis() - _connectionCheckoutTime) + "ms");
				}
				// Cleared so that a later request in this transaction checks out a fresh
				// connection.
				_connection = null;
				_connectionName = null;
				_jdbcTemplate = null;
			}
		}
	}

	public Connection getDBConnection() throws TransactionException {
		return getDBConnection(_defaultDBConnectionName);
	}

	public Connection getDBConnection(String name) throws TransactionException {
		if (_connection != null) {
			// The pool is the same for every name, so the name only guards against mixing names;
			// asking for a second name while a connection is held fails.
			if (!_connectionName.equals(name))
				throw new TransactionException("cannot get a connection with a different name " + _connectionName + " != " + name);
		} else {
			try {
				_connection = _dbPool.checkout(_connectionTimeout);
				_connectionCheckoutTime = System.currentTimeMillis();
				_jdbcTemplate = new JdbcTemplate(new JdbcTemplateDataSource(_connection));
			} catch (SQLException e) {
				throw new TransactionException(e);
			} catch (TimeOutException e) {
				throw new TransactionException(e);
			}
			_connectionName = name;
		}
		return _connection;
	}

	public boolean getRollbackOnly() throws TransactionException {
		return _rollbackOnly;
	}

	public Session getJMSSession() throws TransactionException {
		if (_jmsSession == null) {
			try {
				_jmsSession = _dbPool.getDBInterface().createJMSSession(getDBConnection());
			} catch (JMSException e) {
				throw new TransactionException(e);
			}
		}
		// A null session from the pool's DB interface is reported as "not supported".
		if (_jmsSession != null)
			return _jmsSession;
		throw new TransactionException("not supported");
	}
}
