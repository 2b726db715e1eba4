package org.lorleto.log;

/**
 * Log levels, in severity order: a level's ordinal is at or below the one of any less severe level.
 */
public enum Level
{
  OFF,
  FATAL,
  ERROR,
  WARN,
  INFO,
  DEBUG,
  ALL
}
