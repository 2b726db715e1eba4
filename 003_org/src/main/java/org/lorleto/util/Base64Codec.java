/*
 * Turns each group of up to three bytes into four characters of _alphabet, writing '=' for bytes
 * the last group lacks; decode reverses this through _values, the index of each alphabet
 * character. decode drops trailing '=' (more than two is an error), then shifts in 6 bits per
 * character and emits a byte whenever 8 are available.
 */
package org.lorleto.util;

import java.util.Arrays;
import java.util.Random;

/**
 * Base64 over an alphabet of 64 characters, padded with '='. INSTANCE uses the standard alphabet
 * (A-Z a-z 0-9 + /); the Random form uses the standard alphabet shuffled by the random, so only a
 * codec made from an equally seeded random decodes its output.
 */
public class Base64Codec implements Codec
{
  public static final String MODULE = Base64Codec.class.getName();

  private static final char PAD = '=';
  private static final String STANDARD_ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  public static final Base64Codec INSTANCE = new Base64Codec(STANDARD_ALPHABET.toCharArray());

  private final char[] _alphabet;
  /**
   * Indexed by char code; -1 marks characters outside the alphabet, and decode checks c < 128
   * before indexing.
   */
  private final int[] _values = new int[128];

  public Base64Codec(Random random)
  {
    this(shuffle(STANDARD_ALPHABET.toCharArray(), random));
  }

  private Base64Codec(char[] alphabet)
  {
    _alphabet = alphabet;
    Arrays.fill(_values, -1);
    for (int i = 0; i < alphabet.length; i++) {
      _values[alphabet[i]] = i;
    }
  }

  private static char[] shuffle(char[] chars, Random random)
  {
    // In-place shuffle of the fresh copy from toCharArray, leaving STANDARD_ALPHABET untouched:
    // position i swaps with a random j in 0..i.
    for (int i = chars.length - 1; i > 0; i--) {
      int j = random.nextInt(i + 1);
      char c = chars[i];
      chars[i] = chars[j];
      chars[j] = c;
    }
    return chars;
  }

  public String encode(byte[] byteArray)
  {
    StringBuilder sb = new StringBuilder(((byteArray.length + 2) / 3) * 4);
    for (int i = 0; i < byteArray.length; i += 3) {
      int n = Math.min(3, byteArray.length - i);
      int bits = (byteArray[i] & 0xff) << 16;
      if (n > 1) bits |= (byteArray[i + 1] & 0xff) << 8;
      if (n > 2) bits |= byteArray[i + 2] & 0xff;
      for (int k = 0; k < 4; k++) {
        // k <= n writes n+1 characters, then padding: one last byte gives 2 characters and '=='.
        sb.append(k <= n ? _alphabet[(bits >>> (18 - 6 * k)) & 0x3f] : PAD);
      }
    }
    return sb.toString();
  }

  public byte[] decode(String s) throws CannotDecodeException
  {
    if (s == null) {
      throw new CannotDecodeException("null");
    }
    int len = s.length();
    while (len > 0 && s.charAt(len - 1) == PAD) {
      len--;
    }
    // After stripping, 4k+1 characters would leave 6 bits, too few for a byte, so that length is
    // rejected.
    if (len % 4 == 1 || s.length() - len > 2) {
      throw new CannotDecodeException(s);
    }
    // Whole bytes only: 3 characters carry 18 bits, giving 2 bytes and 2 unused bits.
    byte[] res = new byte[len * 3 / 4];
    int bits = 0;
    int nbBits = 0;
    int idx = 0;
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      int v = c < 128 ? _values[c] : -1;
      if (v < 0) {
        throw new CannotDecodeException(s);
      }
      bits = (bits << 6) | v;
      nbBits += 6;
      if (nbBits >= 8) {
        nbBits -= 8;
        // Older bits shift out of the int over time; the cast keeps just the 8 bits above the
        // nbBits leftover ones.
        res[idx++] = (byte) (bits >>> nbBits);
      }
    }
    return res;
  }
}
