/*
 * Round-trips sample bytes through each codec, checks that codecs with a password or checksum
 * reject altered text, and pins down several exact encodings. The sample holds non-ASCII letters
 * and punctuation, so codecs must keep bytes beyond plain ASCII intact.
 */
package org.lorleto.util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.lorleto.util.Base64Codec;
import org.lorleto.util.CRCCodec;
import org.lorleto.util.Codec;

public class CodecsTest
{
  private static final byte[] DATA = "héllo, wörld*:1".getBytes(StandardCharsets.UTF_8);

  private static void roundTrip(Codec codec) throws Exception
  {
    // The codec class name is the failure message, so a failing codec is named.
    String s = codec.encode(DATA);
    assertArrayEquals(codec.getClass().getName(), DATA, codec.decode(s));
  }

  @Test
  public void everyReversibleCodecDecodesWhatItEncodes() throws Exception
  {
    roundTrip(Base64Codec.INSTANCE);
    roundTrip(new CRCCodec("password"));
    // Different passwords give different text for the same data.
    assertNotEquals(new CRCCodec("password").encode(DATA), new CRCCodec("other").encode(DATA));
    roundTrip(new BaseXCodec(36));
    roundTrip(MessageDigestCodec.createMD5Instance("pw", Base64Codec.INSTANCE));

    KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    // This codec wraps its output with CRCCodec("x") instead of Base64.
    roundTrip(new PublicPrivateKeyCodec("RSA", rsa.getPublic(), rsa.getPrivate(), new CRCCodec("x")));
    // Text from the public-key-only codec decodes with the private key of the same pair.
    String encrypted = new PublicKeyCodec("RSA", rsa.getPublic(), Base64Codec.INSTANCE).encode(DATA);
    assertArrayEquals(DATA, new PublicPrivateKeyCodec("RSA", rsa.getPublic(), rsa.getPrivate(), Base64Codec.INSTANCE).decode(encrypted));

    CipherUtil cipher = new CipherUtil(new SecretKeySpec[] {new CipherUtil.Base64KeySpec(CipherUtil.Base64KeySpec.generateKey("AES", 128), "AES")});
    assertEquals("secret text", cipher.decrypt(cipher.encrypt("secret text")));

    String[] array = {"a,b", "c*d", "", "e"};
    // Per the expected text, a comma becomes *0, a star becomes **, elements are joined with
    // commas, and the empty element gives two commas in a row.
    assertEquals("a*0b,c**d,,e", StringArrayCodec.INSTANCE.encode(array));
    assertEquals(Arrays.asList(array), Arrays.asList(StringArrayCodec.INSTANCE.decode(StringArrayCodec.INSTANCE.encode(array))));
    StringArrayCodec2 sac2 = new StringArrayCodec2(new CRCCodec("pw"));
    assertEquals(Arrays.asList(array), Arrays.asList(sac2.decode(sac2.encode(array))));
    Map<String, String> map = new LinkedHashMap<String, String>();
    map.put("k:1", "v,1");
    map.put("k2", "");
    StringMapCodec smc = new StringMapCodec();
    assertEquals(map, smc.decode(smc.encode(map)));

    EmailAddressCompressCodec email = new EmailAddressCompressCodec();
    for (String address : new String[] {"john.doe@gmail.com", "a_b@example.org", "abc"}) {
      assertEquals(address, email.decode(email.encode(address)));
    }
    byte[] sixBits = {0, 62, 5};
    assertArrayEquals(sixBits, SixBitByteCodec.INSTANCE.decode(SixBitByteCodec.INSTANCE.encode(sixBits)));

    TimeCodec time = new TimeCodec(1000000000000L, 32, 10);
    long now = 1300000000000L;
    long unpacked = time.unpackTimestamp(time.packTimestamp(now));
    // The timestamp packs into 4 bytes, and unpacking returns a value no earlier than the original
    // and less than 1024 ms (2^10) later.
    assertEquals(4, time.packTimestamp(now).length);
    assertEquals(true, unpacked >= now && unpacked < now + 1024);

    Feistel feistel = new Feistel.Naive();
    long[] keys = Feistel.Rnd.genkeys(42, 4);
    // Decoding with the same bit width and keys restores the value; -7 is checked at 32 bits.
    assertEquals(123456789L, feistel.decode(feistel.encode(123456789L, 40, keys), 40, keys));
    assertEquals(-7, feistel.decode(feistel.encode(-7, 32, keys), 32, keys));
    assertArrayEquals(DATA, feistel.decode(feistel.encode(DATA, keys), keys));
  }

  @Test
  public void tamperedTextCannotBeDecoded() throws Exception
  {
    Codec[] codecs = {new CRCCodec("password"), MessageDigestCodec.createMD5Instance("pw", Base64Codec.INSTANCE)};
    for (Codec codec : codecs) {
      String s = codec.encode(DATA);
      char c = s.charAt(8);
      // The ninth character is swapped between A and B, so it always differs from the original.
      String tampered = s.substring(0, 8) + (c == 'A' ? 'B' : 'A') + s.substring(9);
      try {
        codec.decode(tampered);
        fail(codec.getClass().getName());
      }
      catch (Codec.CannotDecodeException expected) {
      }
    }
    try {
      // A trailing star with nothing after it is an incomplete escape.
      StringArrayCodec.INSTANCE.decode("a*");
      fail();
    }
    catch (Codec.CannotDecodeException expected) {
    }
  }
}
