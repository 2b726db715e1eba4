/*
 * Pairs a piece of text with a gender type so XMessageFormat can choose gendered wording. toString
 * returns the text unchanged, and the type is fixed at construction.
 */
package org.lorleto.util.i18n;

import com.linkedin.util.xmsg.Gender;
import com.linkedin.util.xmsg.XMessageFormatUtils;

/**
 * Simple implementation of GenderString holding a text together with its
 * gender type.
 */
public class GenderStringImpl implements GenderString {

  private final String _text;
  private final Gender.Type _genderType;

  /**
   * The gender value is converted with XMessageFormatUtils.toGender, and only its type is kept.
   */
  public GenderStringImpl(String text, Object genderValue) {
    _text = text;
    _genderType = XMessageFormatUtils.toGender(genderValue).getType();
  }

  public GenderStringImpl(String text, Gender.Type genderType) {
    _text = text;
    // A null type is replaced by the type that XMessageFormatUtils.toGender(null) produces.
    _genderType = genderType != null ? genderType : XMessageFormatUtils.toGender(null).getType();
  }

  @Override
  public String toString() {
    return _text;
  }

  @Override
  public Type getType() {
    return _genderType;
  }

}
