package org.lorleto.log;

/**
 * Mapped diagnostic context: values attached to the current thread's log messages.
 */
public interface IMDC
{
  String get(String key);

  void put(String key, String value);

  void remove(String key);
}
