/*
 * Hashes a string by taking the MD5 digest of its bytes and packing the first four digest bytes
 * into a long. The digest factory is passed in directly, read from a Config bean, or defaults to
 * an MD5 factory.
 */
package com.linkedin.util.hash;

import java.security.MessageDigest;

import org.lorleto.util.codec.Md5MessageDigestFactory;
import org.lorleto.util.codec.MessageDigestFactory;
import org.lorleto.util.config.ConfigHelper;

public class Md5HashingStrategy implements HashingStrategy
{
  private final MessageDigestFactory _mdFactory;

  public Md5HashingStrategy(MessageDigestFactory mdFactory)
  {
    _mdFactory = mdFactory;
  }

  public Md5HashingStrategy()
  {
    this(new Md5MessageDigestFactory());
  }

  @Override
  public long hash(String key)
  {
    MessageDigest md = _mdFactory.newMessageDigest();
    // getBytes encodes with the platform default charset.
    byte[] kbytes = md.digest(key.getBytes());
    // Byte 0 is the lowest byte, so the value lies in 0 to 2^32-1; for example, bytes 01 02 03 04
    // give 0x04030201.
    long hc = (((long) (kbytes[3] & 0xFF)) << 24) | (((long) (kbytes[2] & 0xFF)) << 16)
        | (((long) (kbytes[1] & 0xFF)) << 8) | ((long) kbytes[0] & 0xFF);
    return Math.abs(hc);
  }

  public static class Config
  {
    private MessageDigestFactory _mdFactory = new Md5MessageDigestFactory();

    public MessageDigestFactory getMdFactory()
    {
      return ConfigHelper.getRequired(_mdFactory);
    }

    public void setMdFactory(MessageDigestFactory mdFactory)
    {
      _mdFactory = mdFactory;
    }
  }

  public Md5HashingStrategy(Config config)
  {
    this(config.getMdFactory());
  }
}
