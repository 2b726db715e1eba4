package com.linkedin.util.sql.spring;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import org.springframework.jdbc.core.PreparedStatementSetter;
import org.lorleto.util.sql.DBInterface;

/**
 * <p>PreparedStatementSetter implementation that sets index 1 to the passed in ARRAY of integers
 * using dbi.setArray().
 * </p>
 */
public class IntArrayPreparedStatementSetter implements PreparedStatementSetter
{
  protected final DBInterface _dbi;
  protected final Integer[] _values;

  public IntArrayPreparedStatementSetter(DBInterface dbi, Integer[] values)
  {
    _dbi = dbi;
    _values = values;
  }

  /**
   * Constructor that accepts a set instead of an array.
   */
  public IntArrayPreparedStatementSetter(DBInterface dbi, Set<Integer> valuesSet)
  {
    // The array follows the set's iteration order. A null set throws here.
    this(dbi, valuesSet.toArray(new Integer[valuesSet.size()]));
  }

  public void setValues(PreparedStatement ps) throws SQLException
  {
    // The whole array is bound to placeholder 1. Any other placeholders are left for the caller to
    // set.
    _dbi.setArray(ps, 1, _values);      
  }
}
