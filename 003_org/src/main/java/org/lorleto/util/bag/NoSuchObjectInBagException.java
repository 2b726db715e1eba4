/*
 * Checked exception for an object bag with no entry for a requested identifier, or an empty bag.
 */
package org.lorleto.util.bag;

public class NoSuchObjectInBagException extends Exception 
{
  private static final long serialVersionUID = 1L;

  public NoSuchObjectInBagException()
  {
    super();
  }

  /**
   * ObjectBag.get passes the missing identifier's toString() here as the message.
   */
  public NoSuchObjectInBagException(String message)
  {
    super(message);
  }

  public NoSuchObjectInBagException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NoSuchObjectInBagException(Throwable cause)
  {
    super(cause);
  }

}
