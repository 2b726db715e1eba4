package com.linkedin.util.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.crypto.NoSuchPaddingException;

import org.lorleto.util.Codec;
import org.lorleto.util.Utils;
import org.lorleto.util.codec.OneWayCodec;
import org.lorleto.util.codec.PublicKeyCodec;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.io.resource.FileResource;
import org.lorleto.util.io.resource.Resource;

/**
 * Used to encrypt data.  Uses an initial RSA codec and generates the final codec to encrypt the data.
 */
public class DataEncryptor
{
  private final String _keyName;
  /**
   * This codec can only encode; decoding is done by DataDecryptor.
   */
  private final OneWayCodec _codec;

  /**
   * Constructs an encryptor with a key name and codec.
   *
   * @param keyName name of key, represented as a string.
   * @param codec codec to use when encrypting data
   * @see DataEncryptor#encrypt(java.lang.String)
   * @see DataEncryptor#encrypt(byte[])
   */
  public DataEncryptor(String keyName, OneWayCodec codec)
  {
    _keyName = keyName;
    _codec = codec;
  }

  /**
   * Encrypts a string.
   *
   * @param data data to encrypt.
   * @return the encrypted data, tagged with this encryptor's key name
   */
  public EncryptedData encrypt(String data)
  {
    // The result carries the key name so a decryptor can check that it matches its own.
    return new EncryptedData(_keyName, Utils.encodeString(_codec, data));
  }

  /**
   * Encrypts a byte[].
   *
   * @param data data to encrypt.
   * @return the encrypted data, tagged with this encryptor's key name
   */
  public EncryptedData encrypt(byte[] data)
  {
    return new EncryptedData(_keyName, _codec.encode(data));
  }

  public String getKeyName()
  {
    return _keyName;
  }

  /**
   * creates a data encryptor given a configuration
   *
   * @param config the configuration
   * @return DataEncryptor
   * @throws java.security.KeyStoreException on exception
   * @throws java.io.IOException on exception
   * @throws NoSuchAlgorithmException on exception
   * @throws CertificateException on exception
   * @throws InvalidAlgorithmParameterException on exception
   * @throws InvalidKeyException on exception
   * @throws NoSuchPaddingException on exception
   */
  public static DataEncryptor createDataEncryptor(Config config) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException
  {
    return createDataEncryptor(config.getPublicKeystorePassword(), config.getPublicKeystoreKeyName(), config.getKeystore(), config.getFinalCodec());
  }


  /**
   * Loads the keystore from a resource, resolves the alias and builds an RSA public key codec
   * around finalCodec. A null key name requires a keystore with exactly one entry.
   */
  public static DataEncryptor createDataEncryptor(String publicKeystorePassword, String publicKeystoreKeyName, Resource keystore, Codec finalCodec)
          throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException
  {
    final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

    final InputStream keystoreFIS = keystore.getInputStream();
    try
    {
      // toCharArray is called directly, so the password must not be null.
      ks.load(keystoreFIS, publicKeystorePassword.toCharArray());

      if (publicKeystoreKeyName == null)
      {
        // try to get it:
        publicKeystoreKeyName = extractKeyStoreUniqueKeyName(ks);
      }

      // Encrypting needs only the certificate's public key, so no private key password is asked
      // for.
      PublicKey key = ks.getCertificate(publicKeystoreKeyName).getPublicKey();

      return new DataEncryptor(publicKeystoreKeyName, new PublicKeyCodec("RSA", key, finalCodec));
    }
    finally
    {
      // Runs after the return value is built, and also when loading or lookup fails.
      keystoreFIS.close();
    }
  }

  public static DataEncryptor createDataEncryptor(org.lorleto.util.Config config,
                                                  File keystore,
                                                  Codec finalCodec)
          throws
          KeyStoreException,
          IOException,
          NoSuchAlgorithmException,
          CertificateException,
          InvalidAlgorithmParameterException,
          InvalidKeyException,
          NoSuchPaddingException

  {
    // The generic config supplies the password and key name; if the key name is absent, the
    // keystore's single alias is used.
    return DataEncryptor.createDataEncryptor(
            config.getString("public_keystore_password", "KEYSTORE_PASSWORD_PLACEHOLDER"),
            config.getString("public_keystore_key_name", null),
            FileResource.create(keystore),
            finalCodec);
  }

  /**
   * Returns the only alias in the keystore; fails if the keystore is empty or has several entries.
   */
  public static String extractKeyStoreUniqueKeyName(KeyStore ks) throws KeyStoreException, org.lorleto.util.Config.MissingParameterException
  {
    String keystoreKeyName = null;
    Enumeration<String> iter = ks.aliases();

    while (iter.hasMoreElements())
    {
      // A second alias throws at once, so a keystore with two or more entries fails before the
      // rest is read.
      if (keystoreKeyName != null)
      {
        throw new org.lorleto.util.Config.MissingParameterException("keystore has more than 1 entry in the keystore");
      }

      keystoreKeyName = iter.nextElement();
    }

    // An empty keystore gets a different error type than one with several entries.
    if (keystoreKeyName == null)
    {
      throw new IllegalArgumentException("empty keystore");
    }

    return keystoreKeyName;
  }

  public static class Config
  {
    private String _publicKeystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
    /**
     * Null means use the keystore's single alias.
     */
    private String _publicKeystoreKeyName;
    private Resource _keystore;
    private Codec _finalCodec;

    public void setPublicKeystorePassword(String publicKeystorePassword)
    {
      _publicKeystorePassword = publicKeystorePassword;
    }

    public String getPublicKeystorePassword()
    {
      return _publicKeystorePassword;
    }

    public void setPublicKeystoreKeyName(String publicKeystoreKeyName)
    {
      _publicKeystoreKeyName = publicKeystoreKeyName;
    }

    public String getPublicKeystoreKeyName()
    {
      return _publicKeystoreKeyName;
    }

    public void setKeystore(Resource keystore)
    {
      _keystore = keystore;
    }

    public Resource getKeystore()
    {
      return ConfigHelper.getRequired(_keystore);
    }

    public void setFinalCodec(Codec finalCodec)
    {
      _finalCodec = finalCodec;

    }

    public Codec getFinalCodec()
    {
      return ConfigHelper.getRequired(_finalCodec);
    }
  }
}
