/*
 * Checks DBInterface.batchSelect, which expands an IN list placeholder into batches of fixed size
 * and returns the rows of all batches as one result. The first query also checks that a parameter
 * after the list is still bound to the right position and that an empty batch does not end the
 * result. An empty list is rejected. MultiQueryIntArrayPreparedStatementSetter is also run through
 * a transaction's JdbcTemplate.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lorleto.util.tx.Transaction;
import org.lorleto.util.tx.TransactionManager;
import org.springframework.jdbc.core.SingleColumnRowMapper;

import com.linkedin.util.sql.spring.MultiQueryIntArrayPreparedStatementSetter;

public class BatchSelectTest
{
  @Test
  public void inListsLongerThanTheBatchReturnEveryRowOnce() throws Exception
  {
    SqlTestDB.exec("drop table if exists batch_t", "create table batch_t (id int, grp int)");
    // Ids 4 to 6 get grp 1 and all others grp 0.
    for (int id = 1; id <= 8; id++)
      SqlTestDB.update("insert into batch_t values (?, ?)", id, id >= 4 && id <= 6 ? 1 : 0);
    SqlTestDB.initTxMgr();
    DBInterface dbi = TransactionManager.getDefaultDBInterface();
    Transaction tx = TransactionManager.requireTx();
    try {
      // 8 values in batches of 3: two full batches and one of 2; the parameter after the list moves,
      // and the second batch, which finds no row, does not end the result
      int[] ids = {1, 2, 3, 4, 5, 6, 7, 8};
      // The list is logical parameter 2, and the batch size is 3.
      PreparedStatement ps = dbi.batchSelect(tx.getDBConnection(),
        "select id from batch_t where grp = ? and id in (" + DBInterface.ARRAY_DATA_PHRASE + ") and id <> ?", 2, ids, 3);
      // Parameters are set by logical position: grp = 0, the whole id array, then id <> 2.
      ps.setInt(1, 0);
      ps.setObject(2, ids);
      ps.setInt(3, 2);
      ResultSet rs = ps.executeQuery();
      List<Integer> found = new ArrayList<Integer>();
      while (rs.next()) found.add(rs.getInt(1));
      ps.close();
      // grp 0 and id not 2 leaves 1 and 3 from the first batch, nothing from 4 to 6, and 7 and 8
      // from the last.
      assertEquals(Arrays.asList(1, 3, 7, 8), found);
      try {
        // An empty in list is refused with SQLException.
        dbi.batchSelect(tx.getDBConnection(), "select id from batch_t where id in (" + DBInterface.ARRAY_DATA_PHRASE + ") and grp = ?", 1, new int[0], 3);
        fail("an empty in list was accepted");
      }
      catch (SQLException expected) {
      }

      String sql = "select id from batch_t where id in (?,?,?) order by id";
      // The three ids fill the three placeholders, and order by gives 2, 3, 8 regardless of the
      // array order.
      assertEquals(Arrays.asList(2, 3, 8), tx.getJdbcTemplate().query(sql,
        new MultiQueryIntArrayPreparedStatementSetter(dbi, new Integer[] {8, 3, 2}, 10), new SingleColumnRowMapper<Integer>()));
      assertEquals(Arrays.asList(4), tx.getJdbcTemplate().query("select id from batch_t where id in (?)",
        new MultiQueryIntArrayPreparedStatementSetter(dbi, new Integer[] {4}, 10), new SingleColumnRowMapper<Integer>()));
      tx.commit();
    }
    finally {
      // Ends the transaction even when an assertion fails, which releases the connection.
      tx.end();
    }
  }
}
