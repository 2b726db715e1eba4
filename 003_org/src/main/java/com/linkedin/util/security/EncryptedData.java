/*
 * Immutable pair of ciphertext and the key name it was encrypted under, which DataDecryptor checks
 * before decoding.
 */
package com.linkedin.util.security;

public class EncryptedData
{
  private final String _keyName;
  private final String _encryptedData;

  public EncryptedData(String keyName, String encryptedData)
  {
    _keyName = keyName;
    _encryptedData = encryptedData;
  }


  public String getEncryptedData()
  {
    return _encryptedData;
  }


  public String getKeyName()
  {
    return _keyName;
  }
}
