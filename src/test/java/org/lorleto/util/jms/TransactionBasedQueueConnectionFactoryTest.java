/*
 * Shows that TransactionBasedQueueConnectionFactory takes its JDBC connection from the current
 * transaction and fails with JMSException when that connection is not an Oracle one. After the
 * failure, no transaction is left current and the borrowed connection is back in the pool.
 */
package org.lorleto.util.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.jms.JMSException;

import org.junit.Test;
import org.lorleto.util.sql.DBPool;
import org.lorleto.util.sql.SqlTestDB;
import org.lorleto.util.tx.TransactionManager;

/** AQ needs an Oracle connection; on MariaDB the factory goes through the transaction and refuses. */
public class TransactionBasedQueueConnectionFactoryTest
{
  @Test
  public void queueConnectionsNeedAnOracleConnectionOfTheTransaction() throws Exception
  {
    // Starts the transaction manager on the test database and returns its pool for the checks
    // below.
    DBPool pool = SqlTestDB.initTxMgr();
    try {
      // The cast picks the constructor overload that takes a transaction manager.
      new TransactionBasedQueueConnectionFactory((org.lorleto.util.tx.ITransactionManager) null).createQueueConnection();
      fail("queue connection over a MariaDB connection");
    }
    catch (JMSException expected) {
      // The cause carries the message about the JDBC connection not allowing JMS access.
      assertEquals("no JMS access from that JDBC connection", expected.getCause().getMessage());
    }
    assertNull(TransactionManager.current());
    // Exactly one connection sits idle in the pool, the one borrowed for the attempt.
    assertEquals(1, pool.getStats().getNumConnsInPool());
  }
}
