package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorleto.util.TimeOutException;

/**
 * Each connection taken with checkout should go back through checkin.
 */
public interface ConnectionPool
{
   /**
    * Takes no timeout. Use checkout(long) to bound the wait.
    */
   public Connection checkout() throws SQLException;
   /**
    * Attempts to get a connection and blocks until available up to the
    * given timeout.
    * @param timeout The time to wait for a connection
    * @return The fetched connection.
    * @throws SQLException
    * @throws TimeOutException If an available connection is unable to be
    * retrieved before the timeout period has expired.
    */
   public Connection checkout(long timeout) throws SQLException, TimeOutException;

   /**
    * Returns connection back to the pool.
    * @param c The connection to be returned to the pool.
    */
   public void checkin(Connection c);

   /**
    * Gets the DBInterface associated with this connection pool.
    * @return The DBInterface
    */
   public DBInterface getDBInterface();
}
