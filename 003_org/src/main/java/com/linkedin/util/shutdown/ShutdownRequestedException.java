/*
 * InternalException subtype that carries only the module name passed to its superclass.
 */
package com.linkedin.util.shutdown;

import com.linkedin.exceptions.InternalException;

public class ShutdownRequestedException extends InternalException
{
  public ShutdownRequestedException(String module)
  {
    super(module);
  }
}
