package com.linkedin.util.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

// @todo Stop storing everything in string form
public class RowHash
{
	/**
	 * Inner, not static, so each NamePair holds a reference to its RowHash.
	 */
	public class NamePair
	{
		private final String _column;
		private final String _value;
		
		public NamePair(String column, String value) { _column = column; _value = value; }
		
        public String getColumn() { return _column; }
        
        public String getValue() { return _value; }
	}
	
	/**
	 * Keys from create() are lower-cased column names. createFromMap keeps keys as given, so
	 * mixed-case keys cannot be found by getObject.
	 */
	private final Map _data;

	/** Create a rowhash from given data */
	private RowHash(Map data)
	{
		_data = data;
	}

	/** Create a rowhash from the current row of a resultset */
	public static RowHash create(ResultSet rs) throws SQLException
	{
		HashMap data = new HashMap();

		ResultSetMetaData md = rs.getMetaData();
		int numColumns = md.getColumnCount();
		for (int i = 1; i <= numColumns; i++)
		{
			String colKey = md.getColumnName(i);
			String value = rs.getString(i);

			// Lower-cased for case-insensitive lookup. Columns whose names match after
			// lower-casing keep only the last one's value.
			data.put(colKey.toLowerCase(), value);
		}

		return new RowHash(data);
	}

	/** Create a rowhash for every remaining row of a resultset */
	public static RowHash[] readAll(ResultSet rs) throws SQLException
	{
		List res = new ArrayList();

		while (rs.next())
		{
			res.add(create(rs));
		}

		return (RowHash[])res.toArray(new RowHash[res.size()]);
	}
	
	public static RowHash createFromMap(Map map)
	{
	    return new RowHash(map);
	}
    
	public String getObject(String column)
	{
		// A SQL NULL value and an absent column both throw NoSuchElementException.
		String theData = (String)_data.get(column.toLowerCase());
		if (theData == null)
		{
			throw new NoSuchElementException(column.toLowerCase());
		}

		return theData;
	}
    
    public String[] getColumns()
    {
        return (String[])_data.keySet().toArray(new String[_data.keySet().size()]);
    }
    
    public NamePair[] getData()
    {
        ArrayList dlist = new ArrayList();
        for (String column : getColumns())
        {
            // null for a SQL NULL
            String value = (String)_data.get(column);
            dlist.add(new NamePair(column, value));
        }
        return (NamePair[])dlist.toArray(new NamePair[dlist.size()]);
    }
}
