/*
 * Tests SQLUtils' table readers and IN-clause builders, and RowHash reading a ResultSet. Rows are
 * inserted on a separate connection, then initTxMgr installs the transaction manager that
 * getRowsMatching and getAllRows run through. Rows come back as DataTree objects: a timestamp
 * keeps its time of day and a NULL column is absent from the tree. RowHash lists the same NULL
 * column with a null value.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.MapDataTree;
import org.lorleto.util.datatree.serializers.DataSerializerDate;

import com.linkedin.util.db.RowHash;

public class SQLUtilsTest
{
  @Test
  public void rowsMatchingAnExampleKeepTheirTimeOfDay() throws Exception
  {
    SqlTestDB.exec("drop table if exists sqlutils_t",
      "create table sqlutils_t (name varchar(10), city varchar(10), ts timestamp null)");
    // Three rows: a and b are in city x, and only a has a timestamp; c is in y.
    SqlTestDB.update("insert into sqlutils_t values (?, ?, ?), (?, ?, null), (?, ?, null)",
      "a", "x", "2020-05-06 07:08:09", "b", "x", "c", "y");
    SqlTestDB.initTxMgr();

    MapDataTree example = new MapDataTree();
    example.setValue("city", "x");
    // The example sets only city, so the match is city = x, giving rows a and b.
    List<DataTree> rows = SQLUtils.getRowsMatching("sqlutils_t", example);
    assertEquals(2, rows.size());
    assertEquals("a", rows.get(0).getString("name"));
    // Compared as milliseconds, so the time of day must survive the round trip, not just the date.
    assertEquals(Timestamp.valueOf("2020-05-06 07:08:09").getTime(),
      rows.get(0).getData(DataSerializerDate.instance, "ts").getTime());
    // Row b's NULL timestamp leaves no ts value in its tree.
    assertEquals(false, rows.get(1).hasValue("ts"));
    assertEquals(3, SQLUtils.getAllRows("sqlutils_t").size());

    StringBuilder sql = new StringBuilder("select name from sqlutils_t where (name, city) in ");
    // Appends 2 tuples of 2 placeholders each, for a row-value IN on two columns.
    SQLUtils.appendInClause(sql, 2, 2);
    assertEquals("select name from sqlutils_t where (name, city) in ((?,?),(?,?))", sql.toString());
    assertEquals("(?,?,?)", SQLUtils.buildInClause(3));
    // Each column gets the alias prefix, joined by commas without spaces.
    assertEquals("t.a,t.b", SQLUtils.columnList(new String[] {"a", "b"}, "t"));

    org.lorleto.util.tx.Transaction tx = org.lorleto.util.tx.TransactionManager.requireTx();
    try {
      Connection c = tx.getDBConnection();
      ResultSet rs = c.prepareStatement("select name, city, ts from sqlutils_t order by name").executeQuery();
      // readAll consumes the whole ResultSet, one RowHash per row, in query order: a, b, c.
      RowHash[] all = RowHash.readAll(rs);
      assertEquals(3, all.length);
      // getObject finds city under the upper-case name, while getData below reports the column as
      // ts in lower case.
      assertEquals("y", all[2].getObject("CITY"));
      RowHash.NamePair[] b = all[1].getData(); // a NULL ts is listed with a null value
      assertEquals(3, b.length);
      assertTrue(Arrays.stream(b).anyMatch(pair -> pair.getColumn().equals("ts") && pair.getValue() == null));
    }
    finally {
      // end in finally gives the connection back even when an assertion fails; nothing was
      // written, so there is no commit.
      tx.end();
    }
  }
}
