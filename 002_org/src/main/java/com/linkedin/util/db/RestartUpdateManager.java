package com.linkedin.util.db;

import java.sql.SQLException;

/**
 * An interface that allows a class to specify an exact way for a cache to be restored after a restart.
 */
public interface RestartUpdateManager
{
  /**
   * Called instead of performNormalRestart; notification registration follows.
   */
  void restartUpdate( CacheManager cacheManager ) throws SQLException;
}
