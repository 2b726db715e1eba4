package org.lorleto.util.i18n;

import com.linkedin.util.xmsg.Anchor;
import com.linkedin.util.xmsg.XMessageFormatUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.XMLUtils;

public class I18nUtil {

  /**
   * Translates '&amp;nbsp;' into a non-breaking space character.
   */
  public static String fixMessageFormatPattern(String pattern) {
    if (pattern != null) {
      // Every "&nbsp;" becomes U+00A0; null passes through unchanged.
      pattern = pattern.replaceAll("\\&nbsp;", "\u00a0");
    }
    return pattern;
  }

  /**
   * Normalizes single quotes so that every single quote ends up doubled, as
   * expected by the message format.
   */
  public static String fixSingleQuoteIssues(String text) {
    // Doubled quotes are collapsed before all quotes are doubled, so the result is stable: "it's"
    // and "it''s" both become "it''s".
    if (text != null && text.indexOf("'") != -1) {
      return text.replaceAll("''", "'").replaceAll("'", "''");
    }
    return text;
  }

  /**
   * the default behavior will htmlize all the arguments on the I18nString
   * allows us to intercept these method call and avoid htmlizing arguments that
   * are not strings
   * 
   * @param htmlize
   *          if true, will htmlize every argument that is not of a
   *          non-htmlizable type
   * @param arguments
   *          the list of arguments to prepare
   * 
   * @return the corresponding array of arguments
   */
  public static Object[] prepareArguments(boolean htmlize, Object... arguments) {
    // A null array gives null. Otherwise a new array is built and the input is left unchanged.
    if (arguments != null) {
      Object[] fmtArguments = new Object[arguments.length];
      for (int i = 0; i < arguments.length; i++) {
        fmtArguments[i] = encodeArgument(htmlize, arguments[i]);
      }
      return fmtArguments;
    }
    return null;  }

  /**
   * the default behavior will htmlize all the arguments on the I18nString
   * allows us to intercept these method call and avoid htmlizing arguments that
   * are not strings
   * 
   * @param htmlize
   *          if true, will htmlize every argument that is not of a
   *          non-htmlizable type
   * @param arguments
   *          the map of arguments to prepare, updated in place
   * 
   * @return the same map with its values encoded
   */
  public static Map<String, Object> prepareArguments(boolean htmlize, Map<String, Object> arguments) {
    if (arguments != null) {
      // Only values of existing keys are replaced, so no mapping is added or removed during
      // iteration. A null map gives null.
      for (Map.Entry<String, Object> arg : arguments.entrySet()) {
        Object encodedArg = encodeArgument(htmlize, arg.getValue());
        arguments.put(arg.getKey(), encodedArg);
      }
      return arguments;
    }
    return null;
  }

  /**
   * encodes the argument - if the 'htmlize' flag is set and the argument is
   * not of a non-htmlizable class, it is html-encoded; null becomes an empty
   * string
   * 
   * @param htmlize
   *          the flag to indicate if the htmlization process should be kicked
   *          off
   * @param arg
   *          the argument to html-encode
   * @return the htmlized form of the argument
   */
  private static Object encodeArgument(boolean htmlize, Object arg) {
    // Null becomes "" even when htmlize is false.
    if (arg == null) {
      return "";
    }
    // is it a class that we should not htmlize the arguments for?
    else if (!htmlize || arg instanceof Number || arg instanceof Boolean || arg instanceof Date || arg instanceof Anchor
        || arg instanceof HtmlizedString || arg instanceof Map) {
      return arg;
    }
    // is it a class that we need to extract the gender information prior to
    // htmlize?
    if (arg instanceof GenderString) {
      // Re-wrapped because encoding yields a plain String, which would drop the gender.
      return new GenderStringImpl(XMLUtils.htmlEncode(arg.toString()), ((GenderString) arg).getType());
    }
    return XMLUtils.htmlEncode(arg.toString());
  }

  public static Map<String, Object> makeEnvMap(Object gender) {
    // A new map is created on each call, so callers may modify it.
    Map<String, Object> env = new HashMap<String, Object>();
    XMessageFormatUtils.putGender(gender, env);
    return env;
  }

}
