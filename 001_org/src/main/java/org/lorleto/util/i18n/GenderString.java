package org.lorleto.util.i18n;

import com.linkedin.util.xmsg.Gender;

/**
 * Utility interface to allow String methods to specify Gender information. Used
 * by XMEssageFormat to determine how to output genders.
 */
public interface GenderString extends Gender {

  /**
   * Redeclared so every implementation must supply the text that is output for the value.
   */
  @Override
  public abstract String toString();

}
