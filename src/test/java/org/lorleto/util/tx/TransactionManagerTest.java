/*
 * Tests TransactionManager propagation against a table recreated before each test, with initTxMgr
 * installing a pool of two that tearDown shuts down. It covers the callback, old facade and
 * Callable entry points, and nested requireTx joining the outer transaction so that an inner
 * rollback-only dooms both. It also covers requireNewTx committing independently, mandatoryTx
 * outside a transaction, and swapping factories: a multi-pool lifecycle, then a DBSource factory
 * over DataSourceWithPool. ids() reads results on a separate connection, so it sees only committed
 * rows.
 */
package org.lorleto.util.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lorleto.util.sql.ConnectionPool;
import org.lorleto.util.sql.DBPool;
import org.lorleto.util.sql.DBSource;
import org.lorleto.util.sql.DataSourceWithPool;
import org.lorleto.util.sql.MySqlDB;
import org.lorleto.util.sql.SqlTestDB;

public class TransactionManagerTest
{
  private DBPool _pool;

  @Before
  public void setUp() throws Exception
  {
    SqlTestDB.exec("drop table if exists tx_t", "create table tx_t (id int primary key)");
    // Reinitialises TransactionManager with a fresh pool for each test, kept for tearDown and the
    // stats checks.
    _pool = SqlTestDB.initTxMgr();
  }

  @After
  public void tearDown()
  {
    _pool.shutdown();
  }

  private static void insert(TxContext tx, int id) throws SQLException, TransactionException
  {
    // Goes through the context's JdbcTemplate, so it runs on that transaction's connection.
    tx.getJdbcTemplate().update("insert into tx_t values (?)", id);
  }

  private static String ids() throws SQLException
  {
    // group_concat gives the ids in order, such as 1,2, and null on an empty table.
    return SqlTestDB.query("select group_concat(id order by id) from tx_t");
  }

  @Test
  public void callbacksFacadeAndCallableCommit() throws Exception
  {
    // executeInTx commits when the callback returns normally.
    TransactionManager.executeInTx(new VoidTxCallback() {
      public void doInTransaction(TxContext tx) throws SQLException, TransactionException
      {
        insert(tx, 1);
      }
    });
    // The older org.lorleto.util.sql.Transaction API: begin, commit, then end in finally.
    org.lorleto.util.sql.Transaction old = org.lorleto.util.sql.Transaction.begin();
    try {
      PreparedStatement ps = old.getConnection().prepareStatement("insert into tx_t values (?)");
      ps.setInt(1, 2);
      ps.executeUpdate();
      old.commit();
    }
    finally {
      old.end();
    }
    // TxCallable runs the Callable inside a transaction of the given manager, which is why
    // mandatoryTx succeeds inside it.
    Integer count = new TxCallable<Integer>(TransactionManager.instance().getTxMgr(), new Callable<Integer>() {
      public Integer call() throws Exception
      {
        return TransactionManager.mandatoryTx().getJdbcTemplate().queryForObject("select count(*) from tx_t", Integer.class);
      }
    }).call();
    assertEquals(Integer.valueOf(2), count);
    assertEquals("1,2", ids());
    // All three styles gave their connections back to the pool.
    assertEquals(0, _pool.getStats().getNumCheckedOutConns());
  }

  @Test
  public void innerRollbackOnlyRollsTheOuterBack() throws Exception
  {
    Transaction outer = TransactionManager.requireTx();
    try {
      insert(outer, 1);
      Transaction inner = TransactionManager.requireTx();
      try {
        insert(inner, 2);
        // The inner requireTx joined the outer transaction, so marking it rollback-only dooms the
        // shared work even though commit is called.
        inner.setRollbackOnly();
        inner.commit();
      }
      finally {
        inner.end();
      }
      // Ending the inner transaction leaves the outer one current.
      assertSame(outer, TransactionManager.current());
      // This commit does not throw, yet nothing is saved, because the shared transaction was
      // marked rollback-only.
      outer.commit();
    }
    finally {
      outer.end();
    }
    // null means no row was committed.
    assertEquals(null, ids());
  }

  @Test
  public void requireNewCommitsOnItsOwn() throws Exception
  {
    Transaction outer = TransactionManager.requireTx();
    try {
      insert(outer, 1);
      // requireNewTx starts a separate transaction, so its commit of id 2 stands regardless of the
      // outer one.
      Transaction inner = TransactionManager.requireNewTx();
      try {
        insert(inner, 2);
        inner.commit();
      }
      finally {
        inner.end();
      }
      assertSame(outer, TransactionManager.current());
      // Marked rollback-only and ended without commit, so id 1 is rolled back while 2 remains.
      outer.setRollbackOnly();
    }
    finally {
      outer.end();
    }
    assertEquals("2", ids());
  }

  @Test
  public void mandatoryOutsideATransactionThrows() throws Exception
  {
    try {
      // No transaction is open on this thread, so mandatoryTx throws.
      TransactionManager.mandatoryTx();
      fail("mandatory transaction without a transaction");
    }
    catch (TransactionRequiredException expected) {
    }
  }

  @Test
  public void poolsAndDBSourceFactoriesThroughTheLifecycle() throws Exception
  {
    Map<String, ConnectionPool> pools = new HashMap<String, ConnectionPool>();
    pools.put("main", _pool);
    DBPool other = SqlTestDB.pool(1);
    pools.put("other", other);
    // main names the default pool; the other pool is picked by name when asking for a connection.
    TransactionManagerLifecycle lifecycle = new TransactionManagerLifecycle(new TransactionWithPoolsFactory(pools, "main", 5000), new MySqlDB());
    lifecycle.executeInTx(tx -> {
      // getDBConnection("other") draws from the second pool within the same transaction.
      PreparedStatement ps = ((Transaction) tx).getDBConnection("other").prepareStatement("insert into tx_t values (?)");
      ps.setInt(1, 1);
      ps.executeUpdate();
    });
    // The other pool's one connection is idle again after the transaction.
    assertEquals(1, other.getStats().getNumConnsInPool());
    // destroy shuts the manager down, so requireTx fails until init runs again.
    lifecycle.destroy();
    try {
      TransactionManager.requireTx();
      fail("transaction after destroy");
    }
    catch (TransactionException expected) {
    }

    MySqlDB dbi = new MySqlDB();
    // Reinitialises with a DBSource factory whose data source checks out from the other pool, so
    // connections still come from it.
    TransactionManager.init(new TransactionWithDBSourceFactory(new DBSource(new DataSourceWithPool(other, 5000), dbi), ""), dbi);
    TransactionManager.executeInTx(tx -> {
      insert(tx, 2);
    });
    assertEquals("1,2", ids());
    assertEquals(1, other.getStats().getNumConnsInPool());
    // tearDown shuts only _pool, so the other pool is shut down here.
    other.shutdown();
  }
}
