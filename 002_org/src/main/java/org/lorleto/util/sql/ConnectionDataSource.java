package org.lorleto.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Data source over one connection: every getConnection call hands back that same connection.
 */
public class ConnectionDataSource extends AbstractDataSource {

   public ConnectionDataSource(Connection connection) {
      _connection = connection;
   }

   public Connection getConnection() throws SQLException {
      return _connection;
   }

   public Connection getConnection(String username, String password) throws SQLException {
      // The connection is already open, so other credentials cannot apply.
      throw new SQLException("not supported");
   }

   private final Connection _connection;
}
