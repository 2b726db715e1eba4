/*
 * Tests AutoCommitExecutorWithDBSourceImpl and the DetectRunningTransactionProxy placed in front
 * of it. Inside execute each update commits on its own, so the rollback called right after leaves
 * the row in place. A nested execute on the raw executor reuses the connection, while a nested
 * call through the proxy is refused with a TransactionException once the global policy is
 * throwException. The policy goes back to noop in finally, and afterwards no transaction manager
 * is current and the table holds the one row.
 */
package org.lorleto.util.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.lorleto.util.sql.DBSource;
import org.lorleto.util.sql.JDBCDataSource;
import org.lorleto.util.sql.MySqlDB;
import org.lorleto.util.sql.SqlTestDB;
import org.lorleto.util.tx.GlobalTransactionManager.ProblemDetectionPolicy;

public class AutoCommitExecutorTest
{
  @Test
  public void commitsEachStatementAndRefusesToRunInsideAnotherUnit() throws Exception
  {
    SqlTestDB.exec("drop table if exists autocommit_t", "create table autocommit_t (id int)");
    final AutoCommitExecutorWithDBSourceImpl executor = new AutoCommitExecutorWithDBSourceImpl(
      new DBSource(new JDBCDataSource(SqlTestDB.DRIVER, SqlTestDB.url("")), new MySqlDB()));
    // A dynamic proxy routes every AutoCommitExecutor call through the detection handler before it
    // reaches executor.
    final AutoCommitExecutor guarded = (AutoCommitExecutor) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {AutoCommitExecutor.class}, new DetectRunningTransactionProxy<AutoCommitExecutor>(executor));
    final GlobalTransactionManager global = GlobalTransactionManager.instance();
    // GlobalTransactionManager.instance() is a shared singleton, so this policy change is undone
    // in finally.
    global.setProblemDetectionPolicy(ProblemDetectionPolicy.throwException);
    try {
      guarded.execute(ctx -> {
        ctx.getJdbcTemplate().update("insert into autocommit_t values (?)", 1);
        // The insert was already committed, so this rollback leaves the row, as the count after
        // execute shows.
        ctx.getDBConnection().rollback();
        // During execute, the executor is registered as the current transaction manager.
        assertSame(executor, global.getCurrentTransactionManager());
        // a nested execute shares the connection
        executor.execute(inner -> { assertSame(ctx.getDBConnection(), inner.getDBConnection()); });
        try {
          // A call through the proxy while a unit is running is refused before its callback runs.
          guarded.execute(inner -> { fail("ran inside a running unit"); });
          fail("no running unit detected");
        }
        catch (TransactionException expected) {
          assertTrue(expected.getMessage().startsWith("Running transaction detected"));
        }
      });
    }
    finally {
      global.setProblemDetectionPolicy(ProblemDetectionPolicy.noop);
    }
    // No transaction manager is current after the outer execute returns.
    assertNull(global.getCurrentTransactionManager());
    assertEquals("1", SqlTestDB.query("select count(*) from autocommit_t"));
  }
}
