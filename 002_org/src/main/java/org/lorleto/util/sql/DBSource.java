/*
 * Pairs a DataSource with a DBInterface and can be built either directly or from a Config bean. In
 * Config, the data source is read through ConfigHelper.getRequired, while the DBInterface is
 * returned as set and may be null.
 */
package org.lorleto.util.sql;

import javax.sql.DataSource;

import org.lorleto.util.config.ConfigHelper;

public class DBSource {

   public static class Config {

      private DataSource _dataSource;
      private DBInterface _dbInterface;

      public DataSource getDataSource() {
         return ConfigHelper.getRequired(_dataSource);
      }

      public void setDataSource(DataSource dataSource) {
         _dataSource = dataSource;
      }

      public DBInterface getDBInterface() {
         return _dbInterface;
      }

      public void setDBInterface(DBInterface dbInterface) {
         _dbInterface = dbInterface;
      }
   }

   public DBSource(DataSource dataSource, DBInterface dbInterface) {
      _dataSource = dataSource;
      _dbInterface = dbInterface;
   }

   public DataSource getDataSource() {
      return _dataSource;
   }

   public DBInterface getDBInterface() {
      return _dbInterface;
   }

   @Override
   public String toString() {
      // Only the data source is printed; the DBInterface is left out.
      return "DBSource{" +
         "_dataSource=" + _dataSource +
         '}';
   }

   public DBSource(Config config) {
      this(config.getDataSource(), config.getDBInterface());
   }


   private final DataSource _dataSource;
   private final DBInterface _dbInterface;
}
