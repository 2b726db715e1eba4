package com.linkedin.util.security.tools;

import com.linkedin.util.security.DataDecryptor;
import com.linkedin.util.security.DataEncryptor;
import com.linkedin.util.security.EncryptedData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.lorleto.util.CRCCodec;
import org.lorleto.util.ConfigFromProperties;

/** Utility to encrypt string using a public key.
 * Inputs are the fully qualified path to the public keystore.
 * It uses a fixed CRC password as the final codec.
 * The user is prompted for the public keystore password.
 * The primary argument is encrypted using the public key and the fixed CRC password.
 */
public class DataEncryptorApp {
  private DataEncryptorApp() {
    // should never be instantiated
  }

  /**
   * Arguments are the public keystore path, then the plaintext. Only the keystore password is
   * prompted for.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: keystore <string to encrypt>");
      System.exit(1);
    }
    String keystore = args[0];
    System.out.print("Please enter the keystore password:");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String keystorePassword = in.readLine();
    Properties props = new Properties();
    // The password goes to createDataEncryptor as the property public_keystore_password inside a
    // Properties-backed config.
    props.setProperty("public_keystore_password", keystorePassword);
    DataEncryptor dataEncryptor = DataDecryptor.createDataEncryptor(new ConfigFromProperties(props), new File(keystore), new CRCCodec("crc-password-placeholder"));
    EncryptedData encryptedData = dataEncryptor.encrypt(args[1]);
    // Prints the key name on its own line before the encrypted text. The output therefore always
    // spans two lines.
    System.out.println("keyName=" + encryptedData.getKeyName());
    System.out.println(encryptedData.getEncryptedData());
  }

}
