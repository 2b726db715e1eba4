package com.linkedin.util.security.tools;

import com.linkedin.util.security.DataDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.lorleto.util.CRCCodec;

/** Utility to decrypt string encrypted using a public/private key.
 * Inputs are the fully qualified path to the keystore.
 * It uses a fixed CRC password as the final codec.
 * The user is prompted for both passwords.
 * The primary argument is decrypted using the private key and the fixed CRC password.
 */
public class DataDecryptorApp {
  private DataDecryptorApp() {
    // should never be instantiated
  }

  /**
   * Arguments are the keystore path, then the encrypted string. Two prompts follow on the same
   * reader: keystore password first, then private key password.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: keystore <string to decrypt>");
      System.exit(1);
    }
    String keystore = args[0];
    System.out.print("Please enter the keystore password:");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String keystorePassword = in.readLine();
    System.out.print("Please enter the private key password:");
    String privateKeyPassword = in.readLine();
    DataDecryptor.Config config = new DataDecryptor.Config();
    config.setKeystore(new File(keystore));
    // Same fixed CRC password as the final codec in DataEncryptorApp.
    config.setFinalCodec(new CRCCodec("crc-password-placeholder"));
    config.setPrivateKeyPassword(privateKeyPassword);
    config.setPrivateKeystorePassword(keystorePassword);
    DataDecryptor dataDecryptor = DataDecryptor.createDataDecryptor(config);
    // Decrypts under the key name the decryptor reports itself. The command line cannot choose a
    // key.
    System.out.println(dataDecryptor.decryptString(dataDecryptor.getKeyName(), args[1]));
  }
}
