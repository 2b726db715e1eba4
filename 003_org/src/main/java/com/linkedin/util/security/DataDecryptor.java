package com.linkedin.util.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.NoSuchPaddingException;

import org.lorleto.util.CRCCodec;
import org.lorleto.util.Codec;
import org.lorleto.util.Utils;
import org.lorleto.util.codec.PublicPrivateKeyCodec;
import org.lorleto.util.config.ConfigHelper;

/**
 * Used to decrypt data.  Uses an initial RSA codec and generates the final codec to decrypt the data.
 */
public class DataDecryptor extends DataEncryptor
{
  /**
   * Key of the CRC codec that unwraps an encrypted private key password; changing it makes
   * passwords encrypted under the old value unreadable.
   */
  private static final String PRIVATE_PASSWORD_VALUE = "PRIVATE_PASSWORD_PLACEHOLDER";
  /**
   * Kept as a full Codec because the superclass holds it only as a one-way codec, which cannot
   * decode.
   */
  private final Codec _codec;

  /**
   * Constructs a decryptor with the key name and codec.
   *
   * @param keyName the key name represented as a string
   * @param codec codec to use to decrypt data
   * @see DataDecryptor#decryptByteArray(java.lang.String, java.lang.String)
   */
  public DataDecryptor(final String keyName, final Codec codec)
  {
    // The same codec also serves the inherited encrypt methods.
    super(keyName, codec);

    _codec = codec;
  }

  
  /**
   * @param encryptedDataKeyName
   *          The keyname associated with the encoded data.  Throws an exception if this doesn't
   *          match the keyname associated with this DataDecryptor (see {@link #getKeyName()})
   * @param encryptedDataStr
   *          Data we're attemping to decode, in string form.
   * @return The decrypted data in string form
   * @throws Codec.CannotDecodeException
   *           thrown if the keyName is not the same as the keyname associated with
   *           this DataDecrytor, or if the data cannot be decoded.
   */
  public String decryptString(final String encryptedDataKeyName, final String encryptedDataStr) throws Codec.CannotDecodeException
  {
    // Data tagged with another key name is rejected before any decoding is tried.
    if (!getKeyName().equals(encryptedDataKeyName))
    {
      throw new Codec.CannotDecodeException("mismatch key name");
    }

    return Utils.decodeString(_codec, encryptedDataStr);
  }

  public String decryptString(String encryptedData) throws Codec.CannotDecodeException
  {
    // This form assumes the data was encrypted under this decryptor's own key name.
    return decryptString(getKeyName(), encryptedData);
  }

  /**
   * @param encryptedDataKeyName
   *          The keyname associated with the encoded data.  Throws an exception if this doesn't
   *          match the keyname associated with this DataDecryptor (see {@link #getKeyName()}
   * @param encryptedDataStr
   *          Data we're attemping to decode, in string form.
   * @return The decrypted data in byte[] form
   * @throws Codec.CannotDecodeException
   *           thrown if the keyName is not the same as the keyname associated with
   *           this DataDecrytor, or if the data cannot be decoded.
   */
  public byte[] decryptByteArray(final String encryptedDataKeyName, final String encryptedDataStr) throws Codec.CannotDecodeException
  {
    if (!getKeyName().equals(encryptedDataKeyName))
    {
      throw new Codec.CannotDecodeException("mismatch key name");
    }
    // Unlike decryptString, this returns the decoded bytes with no string conversion.
    return _codec.decode(encryptedDataStr);
  }

  
  /**
   * Creates a decryptor from a configuration.
   *
   * @param config configuration for decryptor.
   * @return Decryptor based on configuration.
   * @throws java.security.KeyStoreException on exception.
   * @throws java.io.IOException on exception.
   * @throws NoSuchAlgorithmException on exception
   * @throws CertificateException on exception
   * @throws UnrecoverableKeyException on exception
   * @throws InvalidAlgorithmParameterException on exception
   * @throws InvalidKeyException on exception
   * @throws NoSuchPaddingException on exception
   * @throws Codec.CannotDecodeException if the private key password cannot be decrypted
   */
  public static DataDecryptor createDataDecryptor(Config config)
          throws
          KeyStoreException,
          IOException,
          NoSuchAlgorithmException,
          CertificateException,
          UnrecoverableKeyException,
          InvalidAlgorithmParameterException,
          InvalidKeyException,
          NoSuchPaddingException,
          Codec.CannotDecodeException
  {
    final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    // This password only opens the keystore; the private key has its own password below.
    final char[] privateKeystorePassword = config.getPrivateKeystorePassword().toCharArray();
    String privateKeystoreKeyName = config.getPrivateKeystoreKeyName();

    final FileInputStream keystoreFIS = new FileInputStream(config.getKeystore());

    final PrivateKey privateKey;
    final PublicKey publicKey;

    try
    {
      ks.load(keystoreFIS, privateKeystorePassword);

      // With no key name configured, the keystore must hold exactly one alias, or
      // extractKeyStoreUniqueKeyName throws.
      if (privateKeystoreKeyName == null)
      {
        // try to get it
        privateKeystoreKeyName = DataEncryptor.extractKeyStoreUniqueKeyName(ks);
      }

      String privateKeyPassword = config.getPrivateKeyPassword();

      // An encrypted password is unwrapped with the fixed CRC codec before it is used to read the
      // key.
      if (config.isPrivateKeyPasswordEncrypted())
      {
        privateKeyPassword = decryptPrivateKeyPassword(privateKeyPassword);
      }

      // Both keys are read from the same alias, so the public and private key belong together.
      privateKey = (PrivateKey) ks.getKey(privateKeystoreKeyName, privateKeyPassword.toCharArray());
      // If the alias has no certificate, this line throws before any codec is built.
      publicKey = ks.getCertificate(privateKeystoreKeyName).getPublicKey();
    }
    finally
    {
      // The stream is closed on every path, including a failed load or key lookup.
      keystoreFIS.close();
    }

    // The RSA codec wraps the configured final codec, which does the actual data decoding.
    return new DataDecryptor(privateKeystoreKeyName,
            new PublicPrivateKeyCodec("RSA", publicKey, privateKey, config.getFinalCodec()));
  }

  /**
   * Decrypts private key password.
   *
   * @param encryptedPassword the privatekey password to decrypt
   *
   * @return the decrypted private key password
   * @throws Codec.CannotDecodeException on exception
   */
  private static String decryptPrivateKeyPassword(String encryptedPassword) throws Codec.CannotDecodeException
  {
    return Utils.decodeString(new CRCCodec(PRIVATE_PASSWORD_VALUE), encryptedPassword);
  }


  /**
   * Settings for createDataDecryptor. Keystore, private key password and final codec are read
   * through ConfigHelper.getRequired; the key name may stay null.
   */
  public static class Config
  {
    private File _keystore = null;
    private String _privateKeystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
    /**
     * Null means use the keystore's single alias.
     */
    private String _privateKeystoreKeyName = null;
    private String _privateKeyPassword = null;

    /**
     * When true, _privateKeyPassword holds the CRC-encoded form rather than the plain password.
     */
    private boolean _isPrivateKeyPasswordEncrypted = false;
    private Codec _finalCodec = null;

    public Codec getFinalCodec()
    {
      return ConfigHelper.getRequired(_finalCodec);
    }

    public void setFinalCodec(Codec finalCodec)
    {
      _finalCodec = finalCodec;
    }

    public File getKeystore()
    {
      return ConfigHelper.getRequired(_keystore);
    }

    public void setKeystore(File keystore)
    {
      _keystore = keystore;
    }

    public String getPrivateKeyPassword()
    {
      return ConfigHelper.getRequired(_privateKeyPassword);
    }

    public void setPrivateKeyPassword(String privateKeyPassword)
    {
      _privateKeyPassword = privateKeyPassword;
    }

    public String getPrivateKeystoreKeyName()
    {
      return _privateKeystoreKeyName;
    }

    public void setPrivateKeystoreKeyName(String privateKeystoreKeyName)
    {
      _privateKeystoreKeyName = privateKeystoreKeyName;
    }

    public String getPrivateKeystorePassword()
    {
      return _privateKeystorePassword;
    }

    public void setPrivateKeystorePassword(String privateKeystorePassword)
    {
      _privateKeystorePassword = privateKeystorePassword;
    }

    public boolean isPrivateKeyPasswordEncrypted()
    {
      return _isPrivateKeyPasswordEncrypted;
    }

    public void setPrivateKeyPasswordEncrypted(boolean privateKeyPasswordEncrypted)
    {
      _isPrivateKeyPasswordEncrypted = privateKeyPasswordEncrypted;
    }
  }
}
