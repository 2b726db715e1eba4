/*
 * Tests the command-line encryptor and decryptor tools, and DataDecryptor itself, against
 * keystores made with the JDK keytool. An RSA key pair goes into a private PKCS12 store, and its
 * certificate is copied into a separate public store. Each tool's main is driven with passwords on
 * standard input, and its last output line is taken as the result. The tests check round trips
 * through the public/private key pair and through a CRC codec, and that a decrypt under an unknown
 * key name fails.
 */
package com.linkedin.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorleto.util.CRCCodec;
import org.lorleto.util.Codec;
import org.lorleto.util.Utils;

import com.linkedin.util.security.tools.CRCEncryptorApp;
import com.linkedin.util.security.tools.DataDecryptorApp;
import com.linkedin.util.security.tools.DataEncryptorApp;

public class DataEncryptorTest
{
  /**
   * One temporary folder for the whole class; keytool runs in it, so the relative keystore names
   * are created there.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static void keytool(String... args) throws Exception
  {
    String[] cmd = new String[args.length + 1];
    // Uses the keytool of the running JDK.
    cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    System.arraycopy(args, 0, cmd, 1, args.length);
    Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
    // The output is read to the end before waitFor, so the process cannot stall on a full pipe.
    // The output becomes the failure message if the exit code is not 0.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }

  /** Runs a command's main with the given standard input; returns the last line it printed, prompts left out. */
  private static String run(Class<?> app, String input, String... args) throws Exception
  {
    // The real streams are saved so the finally block can restore them even if main throws.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(bytes, true, "UTF-8"));
      // The cast passes args as the single String[] parameter rather than spreading it as varargs.
      app.getMethod("main", String[].class).invoke(null, (Object) args);
    }
    finally {
      System.setIn(in);
      System.setOut(out);
    }
    // Prompts are printed without a newline, so they are removed first; otherwise the last line
    // would start with prompt text.
    String[] lines = bytes.toString("UTF-8").replaceAll("Please enter the [^:]*:", "").split("\n");
    return lines[lines.length - 1];
  }

  @Test
  public void keystoreCommandsRoundTrip() throws Exception
  {
    keytool("-genkeypair", "-alias", "datakey", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test",
            "-storetype", "PKCS12", "-keystore", "private.p12", "-storepass", "privpass", "-keypass", "privpass");
    keytool("-exportcert", "-alias", "datakey", "-keystore", "private.p12", "-storepass", "privpass", "-file", "datakey.cer");
    // The public store gets only the certificate, under the same alias datakey.
    keytool("-importcert", "-noprompt", "-alias", "datakey", "-file", "datakey.cer",
            "-storetype", "PKCS12", "-keystore", "public.p12", "-storepass", "pubpass");
    String publicKeystore = new File(tmp.getRoot(), "public.p12").getPath();
    String privateKeystore = new File(tmp.getRoot(), "private.p12").getPath();

    // The encryptor reads one line, the public store password. The decryptor reads two: the store
    // password and then the key password.
    String encrypted = run(DataEncryptorApp.class, "pubpass\n", publicKeystore, "top secret é");
    assertEquals("top secret é", run(DataDecryptorApp.class, "privpass\nprivpass\n", privateKeystore, encrypted));

    String crc = run(CRCEncryptorApp.class, "crcpass\n", "to hide");
    // The CRC tool's output must decode with a codec built from the same passphrase.
    assertEquals("to hide", Utils.decodeString(new CRCCodec("crcpass"), crc));

    DataDecryptor.Config config = new DataDecryptor.Config();
    config.setKeystore(new File(privateKeystore));
    config.setPrivateKeystorePassword("privpass");
    // The key password is supplied in encoded form and flagged as encrypted, so the decryptor has
    // to decode it before it can open the key.
    config.setPrivateKeyPassword(Utils.encodeString(new CRCCodec("PRIVATE_PASSWORD_PLACEHOLDER"), "privpass"));
    config.setPrivateKeyPasswordEncrypted(true);
    config.setFinalCodec(new CRCCodec("x"));
    DataDecryptor decryptor = DataDecryptor.createDataDecryptor(config);
    EncryptedData data = decryptor.encrypt("again");
    // The key name reported is the keystore alias.
    assertEquals("datakey", data.getKeyName());
    assertEquals("again", decryptor.decryptString(data.getKeyName(), data.getEncryptedData()));
    // Decrypting under a key name that is not in the store raises CannotDecodeException.
    try {
      decryptor.decryptString("otherkey", data.getEncryptedData());
      fail();
    }
    catch (Codec.CannotDecodeException expected) {
    }
  }
}
