/*
 * Creates JMS queue connections on top of the database connection of the current transaction, so
 * queue work shares that JDBC connection. createQueueConnection runs a callback through the
 * transaction manager, strips any FilterConnection layers to reach the driver connection, and
 * calls the static createQueueConnection(Connection) of the AQ factory class found by reflection.
 * A failure inside the callback travels out as a TransactionException wrapping a JMSException,
 * which is unwrapped again before it reaches the caller. The manager comes from the constructor
 * or, when that was null, from the global TransactionManager on each call.
 */
package org.lorleto.util.jms;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

import oracle.jdbc.OracleConnection;

import org.lorleto.util.FilterConnection;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.tx.ITransactionManager;
import org.lorleto.util.tx.TransactionException;
import org.lorleto.util.tx.TransactionManager;
import org.lorleto.util.tx.TxCallback;
import org.lorleto.util.tx.TxContext;

/**
 * Provides a JMS QueueConnection based on a DB connection provided by the TransactionManager.
 */
public class TransactionBasedQueueConnectionFactory implements QueueConnectionFactory
{
  private final ITransactionManager _txMgr;

  /**
   * Constructs a QueueConnectionFactory that uses the specified ITransactionManager.
   * 
   * @param txMgr the ITransactionManager to use.
   */
  public TransactionBasedQueueConnectionFactory(ITransactionManager txMgr)
  {
    _txMgr = txMgr;
  }

  /**
   * Gets the ITransactionManager. If a txMgr was specified in the constructor, that instance is
   * returned otherwise the global TxMgr is returned.
   * 
   * @return the ITransactionManager to use.
   * @throws TransactionException if the TransactionManager has not been inited.
   */
  public ITransactionManager getTxMgr() throws TransactionException
  {
    return (_txMgr != null) ? _txMgr : TransactionManager.instance().getTxMgr();
  }

  @SuppressWarnings("unchecked")
  public QueueConnection createQueueConnection() throws JMSException
  {
    try
    {
      return getTxMgr().executeInTx(new TxCallback<QueueConnection>()
      {
        public QueueConnection doInTransaction(TxContext txContext) throws SQLException, TransactionException
        {
          Connection dbConnection = txContext.getDBConnection();
          try
          {
            // Filters can be nested, so unwrapping repeats until the innermost connection is
            // reached.
            while (dbConnection instanceof FilterConnection)
            {
              dbConnection = ((FilterConnection) dbConnection).getFilteredConnection();
            }
            if (!(dbConnection instanceof OracleConnection))
            {
              // This exception is caught just below and ends up as the cause of a JMSException; it
              // is not thrown as is.
              throw new UnsupportedOperationException("no JMS access from that JDBC connection");
            }
            // the AQ factory is looked up by reflection
            Class factoryClass = Class.forName("oracle.jms.AQjmsQueueConnectionFactory");
            Method method = factoryClass.getMethod("createQueueConnection", Connection.class);
            // A null target is used because the method is invoked as a static method; its result
            // is cast to QueueConnection.
            return (QueueConnection) method.invoke(null, dbConnection);
          }
          catch (Exception e)
          {
            JMSException jmsException = new JMSException("Could not create a QueueConnection: ");
            jmsException.initCause(e);
            // Wrapping in TransactionException lets the JMSException leave the callback, whose
            // signature allows only SQLException and TransactionException; the outer catch unwraps
            // it again.
            throw new TransactionException(jmsException);
          }
        }
      });
    }
    catch (TransactionException e)
    {
      // A JMSException cause came from the callback and is rethrown unchanged; any other
      // transaction failure is wrapped in a new JMSException.
      if (e.getCause() != null && e.getCause() instanceof JMSException)
      {
        throw (JMSException) e.getCause();
      }
      JMSException jmsException = new JMSException("JMS Exception");
      jmsException.initCause(e);
      throw jmsException;
    }
  }

  public QueueConnection createQueueConnection(String userName, String password) throws JMSException
  {
    throw new UnsupportedOperationException("The method createQueueConnection() is not supported");
  }

  public javax.jms.Connection createConnection() throws JMSException
  {
    return createQueueConnection();
  }

  public javax.jms.Connection createConnection(String userName, String password) throws JMSException
  {
    // Delegates to the credentialed form, which always throws UnsupportedOperationException.
    return createQueueConnection(userName, password);
  }

  public static final class Config
  {
    private ITransactionManager _txMgr;

    public ITransactionManager getTxMgr()
    {
      // The field is passed through ConfigHelper.getRequired before the Config constructor below
      // hands it to the factory.
      return (ITransactionManager) ConfigHelper.getRequired(_txMgr);
    }

    public void setTxMgr(ITransactionManager txMgr)
    {
      _txMgr = txMgr;
    }
  }

  public TransactionBasedQueueConnectionFactory(Config config)
  {
    this(config.getTxMgr());
  }
}
