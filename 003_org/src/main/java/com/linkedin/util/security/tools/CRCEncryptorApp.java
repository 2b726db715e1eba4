/*
 * Command-line tool that takes exactly one argument, prompts on standard input for a CRC password,
 * builds a CRCCodec from it and prints Utils.encodeString of the argument.
 */
package com.linkedin.util.security.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.lorleto.util.CRCCodec;
import org.lorleto.util.Utils;

/** Application to generate the encrypted passwords
 */
public class CRCEncryptorApp {
  private CRCEncryptorApp() {
    // should never be instantiated
  }

  public static void main(String[] args) throws Exception {
    // A wrong argument count exits with status 1 before any prompt.
    if (args.length != 1) {
      System.err.println("Usage: <string to encrypt>");
      System.exit(1);
    }
    System.out.print("Please enter the CRC password:");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String crcPassword = in.readLine();
    CRCCodec codec = new CRCCodec(crcPassword);
    System.out.println(Utils.encodeString(codec, args[0]));
  }

}
