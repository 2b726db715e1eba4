/*
 * Round-trips nullable booleans and integers through MySqlDB's helpers inside a TransactionManager
 * transaction. The table is recreated first, then initTxMgr installs a pool-backed transaction
 * factory whose DBInterface is fetched as the default. requireTx, commit and end bracket the work,
 * with end in finally. Rows 1 to 3 store true, false and null, and the last assertion reads row
 * 1's raw column on a separate connection to see how a boolean is stored.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.lorleto.util.tx.Transaction;
import org.lorleto.util.tx.TransactionManager;

public class MySqlDBTest
{
  @Test
  public void booleansAndNullsRoundTripInATransaction() throws Exception
  {
    SqlTestDB.exec("drop table if exists mysqldb_t", "create table mysqldb_t (id int, flag char(1), n int)");
    SqlTestDB.initTxMgr();
    DBInterface dbi = TransactionManager.getDefaultDBInterface();
    // Fails early if the database cannot be reached, before a transaction is started.
    dbi.pingDB();

    Transaction tx = TransactionManager.requireTx();
    try {
      Connection c = tx.getDBConnection();
      PreparedStatement ps = c.prepareStatement("insert into mysqldb_t values (?, ?, ?)");
      for (int id = 1; id <= 3; id++) {
        ps.setInt(1, id);
        // id 1 stores true, id 2 false and id 3 null; the integer column gets the id, except for
        // id 3, which gets null.
        dbi.setBooleanObject(ps, 2, id == 3 ? null : id == 1);
        dbi.setInteger(ps, 3, id == 3 ? null : id);
        ps.executeUpdate();
      }
      ResultSet rs = c.prepareStatement("select flag, n from mysqldb_t order by id").executeQuery();
      rs.next();
      assertTrue(dbi.getBoolean(rs, 1));
      rs.next();
      assertFalse(dbi.getBoolean(rs, 1));
      // getBooleanObject gives Boolean.FALSE here, distinct from the null it returns for row 3.
      assertEquals(Boolean.FALSE, dbi.getBooleanObject(rs, 1));
      assertEquals(Integer.valueOf(2), dbi.getInteger(rs, 2));
      rs.next();
      // SQL NULL comes back as null from the object getters, not as false or 0.
      assertNull(dbi.getBooleanObject(rs, 1));
      assertNull(dbi.getInteger(rs, 2));
      tx.commit();
    }
    finally {
      tx.end();
    }
    // Read on another connection after commit: true is stored as the character Y in the char(1)
    // column.
    assertEquals("Y", SqlTestDB.query("select flag from mysqldb_t where id = ?", 1));
  }
}
