package com.linkedin.util.sql.spring;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import org.lorleto.util.sql.DBInterface;

/**
 * If we only have 1 element, it is bound as a single integer instead of an array.
 * The fetch size is applied to the statement in every case.
 */
public class MultiQueryIntArrayPreparedStatementSetter extends IntArrayPreparedStatementSetter
{
  private int _fetchSize;

  public MultiQueryIntArrayPreparedStatementSetter(DBInterface dbi,
                                                   Integer[] values,
                                                   int fetchSize)
  {
    super(dbi, values);
    _fetchSize = fetchSize;
  }

  public MultiQueryIntArrayPreparedStatementSetter(DBInterface dbi,
                                                   Set<Integer> valuesSet,
                                                   int fetchSize)
  {
    super(dbi, valuesSet);
    _fetchSize = fetchSize;
  }

  @Override
  public void setValues(PreparedStatement ps) throws SQLException
  {
    // Exactly one value is bound as a plain integer. An empty array still goes through the array
    // path.
    if (_values.length == 1)
    {
      _dbi.setInteger(ps, 1, _values[0]);
    }
    else
    {
      super.setValues(ps);
    }
    // Set after binding in both branches, so it applies whichever path ran.
    ps.setFetchSize(_fetchSize);
  }
}
