package com.linkedin.util.testhelpers.asserts;

/**
 * The doAssertion has to throw an exception to indicate that the assertion failed.
 */
public interface RetryableAssertion
{
  /**
   * A normal return counts as success. Any thrown Exception or AssertionError marks the attempt as
   * failed.
   */
  void doAssertion() throws Exception, AssertionError;
}
