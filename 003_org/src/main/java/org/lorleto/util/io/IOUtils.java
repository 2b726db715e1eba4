package org.lorleto.util.io;

/**
 * Helpers for the modified UTF-8 encoding that DataOutput.writeUTF uses.
 */
public class IOUtils {

  /** The largest encoded length writeUTF accepts (its length prefix is 2 bytes). */
  public static final int MAX_UTF_LENGTH = 65535;

  /**
   * Bytes that writeUTF needs for str: 1 per char from 0x0001 to 0x007F, 3 above 0x07FF, 2 for
   * the others (char 0 included).
   */
  public static int getUTFLength(String str) {
    int strlen = str.length();
    int utflen = 0;
    for (int i = 0; i < strlen; i++) {
      int c = str.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F))
        utflen++;
      else if (c > 0x07FF)
        utflen += 3;
      else
        utflen += 2;
    }
    return utflen;
  }

  /** @return true if writeUTF would refuse str because its encoding is too long */
  public static boolean getUTFEncodingExceedsMaxLength(String str) {
    // Each char takes 1 to 3 bytes, which settles most strings without a scan.
    if (str.length() > MAX_UTF_LENGTH)
      return true;
    if (str.length() * 3 <= MAX_UTF_LENGTH)
      return false;
    return getUTFLength(str) > MAX_UTF_LENGTH;
  }
}
