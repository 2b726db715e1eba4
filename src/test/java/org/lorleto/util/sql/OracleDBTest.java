/*
 * Tests how OracleDB reads Oracle error messages, its SQL text builders and its sequence handling.
 * The error tests build SQLExceptions with Oracle-style messages and vendor codes, some wrapped in
 * TransactionException or Spring's DataIntegrityViolationException, so the checks must look
 * through causes. The sequence test runs on the test server in Oracle SQL mode with a hand-made
 * user_sequences table, after an AutoCommitExecutorWithDBSourceImpl is built over a DBSource
 * carrying this OracleDB. A proxied java.sql.Array covers number array conversion without a
 * server.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.SQLException;

import org.junit.Test;
import org.lorleto.util.Sequence;
import org.lorleto.util.tx.AutoCommitExecutorWithDBSourceImpl;
import org.lorleto.util.tx.TransactionException;
import org.springframework.dao.DataIntegrityViolationException;

public class OracleDBTest
{
  /**
   * One OracleDB shared by every test here; the message and SQL text checks need no connection.
   */
  private final OracleDB _db = new OracleDB();

  @Test
  public void constraintViolationsAreReadFromOracleErrors()
  {
    SQLException unique = new SQLException("ORA-00001: unique constraint (APP.PK_ORDERS) violated", "23000", 1);
    // The name is matched regardless of case against the constraint named after the schema, and
    // only whole, so pk_order does not match PK_ORDERS.
    assertTrue(_db.isConstraintViolated(unique, "pk_orders"));
    assertFalse(_db.isConstraintViolated(unique, "pk_order"));
    // With several candidate names, the one found in the message is returned: pk_orders here, not
    // fk_x.
    assertEquals("pk_orders", _db.isConstraintViolated(unique, new String[] {"fk_x", "pk_orders"}));
    // The SQLException sits two causes deep, under DataIntegrityViolationException and
    // TransactionException, and is still found.
    assertTrue(_db.isConstraintViolated(new TransactionException(new DataIntegrityViolationException("dup", unique)), "PK_ORDERS"));
    assertTrue(_db.isUniqueConstraintViolated(new RuntimeException(unique)));

    SQLException check = new SQLException("ORA-02290: check constraint (APP.CK_QTY) violated", "23000", 2290);
    // Returns null when no candidate appears; this message names CK_QTY, not pk_orders.
    assertNull(_db.isConstraintViolated(check, new String[] {"pk_orders"}));
    // This error has the same SQLState 23000 as the unique case, so the difference must come from
    // the vendor code or the message.
    assertFalse(_db.isUniqueConstraintViolated(check));
    SQLException other = new SQLException("ORA-00942: table or view does not exist (APP.PK_ORDERS)", "42000", 942);
    // The constraint name appears in the message, but the error is not a constraint violation, so
    // the result is false.
    assertFalse(_db.isConstraintViolated(other, "pk_orders"));

    SQLException nullColumn = new SQLException("ORA-01400: cannot insert NULL into (\"APP\".\"ORDERS\".\"STATUS\")", "23000", 1400);
    // A NOT NULL failure names the column in quotes; status matches the quoted STATUS even through
    // a TransactionException wrapper.
    assertTrue(_db.isColumnConstraintViolated(new TransactionException(nullColumn), "status"));
    assertFalse(_db.isColumnConstraintViolated(nullColumn, "qty"));
  }

  @Test
  public void sqlAndTextRules() throws Exception
  {
    // getSql builds the nextval select from dual, keeping the schema-qualified name as given.
    assertEquals("select app.order_seq.nextval from dual", _db.getSql("app.order_seq"));
    // The increment query upper-cases the sequence name, matching how user_sequences stores names.
    assertEquals("select INCREMENT_BY from user_sequences where SEQUENCE_NAME='ORDER_SEQ'", _db.getIncrementSql("order_seq"));
    // 2000 characters pass while 1334 fail, so the check is not a character count; in UTF-8 these
    // strings take 4000 and 4002 bytes.
    assertTrue(_db.isTextSuiteForVarchar(new String(new char[2000]).replace('\0', '\u00e9')));
    assertFalse(_db.isTextSuiteForVarchar(new String(new char[1334]).replace('\0', '\u20ac')));
    try {
      // handleSQLException returns the exception rather than throwing it; for a missing sequence
      // it returns an InvalidKeyException, which this throw raises.
      throw _db.handleSQLException("no_seq", new SQLException("ORA-02289: sequence does not exist", "42000", 2289));
    }
    catch (Sequence.InvalidKeyException expected) {
    }
  }

  /** MariaDB in Oracle mode answers the plugin's own sequence SQL (user_sequences is a table here). */
  @Test
  public void sequenceValuesComeInBlocksOfTheIncrement() throws Exception
  {
    // The sequence starts at 100 and steps by 20, and user_sequences is a plain table given that
    // increment for ORA_SEQ.
    SqlTestDB.exec("drop sequence if exists ora_seq", "create sequence ora_seq start with 100 increment by 20",
      "drop table if exists user_sequences", "create table user_sequences (SEQUENCE_NAME varchar(30), INCREMENT_BY int)");
    SqlTestDB.update("insert into user_sequences values (?, ?)", "ORA_SEQ", 20);
    // The instance is not kept, but getNextVal below relies on it having been built; the URL turns
    // on Oracle SQL mode for its sessions.
    new AutoCommitExecutorWithDBSourceImpl(new DBSource(
      new JDBCDataSource(SqlTestDB.DRIVER, SqlTestDB.url("&sessionVariables=sql_mode=ORACLE")), _db));
    // One database nextval (100) yields a block of 20 values, 100 to 119, handed out one by one
    // without further sequence calls.
    for (int i = 100; i < 120; i++)
      assertEquals(i, _db.getNextVal("ora_seq"));
    // 120 starts the next block, so the database sequence now stands at 120 and its next value,
    // read directly, is 140.
    assertEquals(120L, _db.getNextValAsLong("ora_seq"));
    assertEquals("140", SqlTestDB.query("select nextval(ora_seq)"));
    try {
      // missing_seq has neither a sequence nor a user_sequences row, and the lookup ends in
      // InvalidKeyException.
      _db.getNextVal("missing_seq");
      fail("value from a missing sequence");
    }
    catch (Sequence.InvalidKeyException expected) {
    }
  }

  @Test
  public void numberArraysReadAsLongs() throws Exception
  {
    // A proxy whose every method returns the same values: a BigDecimal beyond int range and a
    // null.
    java.sql.Array array = (java.sql.Array) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {java.sql.Array.class}, (proxy, method, args) -> new Object[] {new BigDecimal(5000000000L), null});
    // The BigDecimal becomes a Long without loss at 5000000000, and null stays null.
    assertArrayEquals(new Long[] {5000000000L, null}, OracleDB.convertArray(array, Long.class, null));
  }
}
