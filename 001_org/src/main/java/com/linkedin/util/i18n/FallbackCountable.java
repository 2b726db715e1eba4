package com.linkedin.util.i18n;

/**
 * Implemented by bundles that count fallback attempts made during getMessage calls.
 */
public interface FallbackCountable
{
  /**
   * 
   * Get the number of message fall back attempts due to calls to 
   * getMessage() methods.
   * 
   * @return number of message fall back attempts due to getMessage 
   * calls.
   */
  int getNumFallback();
}
