/*
 * Covers the enum-to-column mapping and the Oracle object type mapping. DBEnumMapping must stay
 * one to one. DBMappings derives SQL and array type names from a DBO class. OracleDB registers a
 * typed out parameter, and a DBO writes and reads its fields. JDBC objects are replaced by dynamic
 * proxies that record arguments, or that return written attributes in FIFO order, so no database
 * is needed.
 */
package org.lorleto.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;

public class DBMappingsTest
{
  enum Status { ACTIVE, CLOSED }

  @Test
  public void enumMappingIsOneToOne()
  {
    DBEnumMapping<Status, String> mapping = new DBEnumMapping<Status, String>();
    mapping.registerMapping(Status.ACTIVE, "A");
    mapping.registerMapping(Status.CLOSED, "C");
    assertEquals(Status.CLOSED, mapping.getEnum("C"));
    assertEquals("A", mapping.getDBValue(Status.ACTIVE));
    // A null database value maps to null rather than throwing.
    assertNull(mapping.getEnum(null));
    try {
      // A value with no registered enum raises IllegalArgumentException.
      mapping.getEnum("X");
      fail("unknown value mapped");
    }
    catch (IllegalArgumentException expected) {
    }
    try {
      // Registering an enum that already has a value is refused, even with a different value.
      mapping.registerMapping(Status.ACTIVE, "Z");
      fail("enum registered twice");
    }
    catch (IllegalArgumentException expected) {
    }
  }

  /** Follows an Oracle object type from its DBO class to the out parameter OracleDB registers and the stream it reads. */
  @Test
  public void objectTypesMapToTheirSqlNamesAndStreams() throws Exception
  {
    DBMappings mappings = new DBMappings();
    DBTypeMapping<NumberPairDBO> mapping = mappings.registerTypeMapping(NumberPairDBO.class);
    assertEquals("NUMBER_PAIR_ARRAY_T", mapping.getArrayTypeName());
    // The mapping can be found again by the object's SQL type name.
    assertSame(mapping, mappings.getMapping("NUMBER_PAIR_T"));
    // getMapping yields a map from SQL name to class, the shape JDBC type maps use.
    assertEquals(NumberPairDBO.class, mapping.getMapping().get("NUMBER_PAIR_T"));

    final List<Object> registered = new ArrayList<Object>();
    // Every call on this statement adds its arguments to registered, so the assert sees exactly
    // what registerObjectOutParameter passed.
    CallableStatement stmt = (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {CallableStatement.class}, (proxy, method, args) -> {
        registered.addAll(Arrays.asList(args));
        return null;
      });
    new OracleDB().registerObjectOutParameter(stmt, 2, StringPairDBO.class);
    // Position, STRUCT type code and the SQL type name of StringPairDBO.
    assertEquals(Arrays.<Object>asList(2, Types.STRUCT, "STRING_PAIR_T"), registered);

    final Deque<Object> attributes = new ArrayDeque<Object>();
    // Each write appends its value to the queue and each read takes from the front, so readSQL has
    // to read fields in the order writeSQL wrote them.
    SQLOutput out = (SQLOutput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SQLOutput.class},
      (proxy, method, args) -> attributes.add(args[0]));
    SQLInput in = (SQLInput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SQLInput.class},
      (proxy, method, args) -> attributes.poll());
    new NumberPairDBO(3, 4).writeSQL(out);
    NumberPairDBO pair = new NumberPairDBO();
    // Reads back 3 and 4 from the queue filled by writeSQL.
    pair.readSQL(in, NumberPairDBO.SQL_TYPE_NAME);
    assertEquals(3, pair.getNumKey());
    assertEquals(4, pair.getNumValue());
  }
}
