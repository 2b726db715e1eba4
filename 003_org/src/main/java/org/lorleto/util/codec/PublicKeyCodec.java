/*
 * Encrypts bytes with a JCE Cipher and hands the ciphertext to a wrapped OneWayCodec, which turns
 * it into the returned string. The constructor sets up a Cipher once so that a bad algorithm, key
 * or parameter spec fails there with a checked exception. Each encode call then builds a new
 * Cipher from the same stored algorithm, key and spec, and wraps any exception in a
 * RuntimeException. The algorithm, key and spec fields are protected so that a subclass can reuse
 * them.
 */
package org.lorleto.util.codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PublicKeyCodec implements OneWayCodec
{
    protected final String _algorithm;
    protected final Key _encryptionKey;
    protected final AlgorithmParameterSpec _parameterSpec;
    private final OneWayCodec _codec;

    @SuppressWarnings("unused")
    public PublicKeyCodec(String algorithm,
                          AlgorithmParameterSpec parameterSpec,
                          Key encryptionKey,
                          OneWayCodec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        // This Cipher is discarded. It is initialized only to surface setup errors now, so the
        // same setup in encode has already succeeded once.
        Cipher c = Cipher.getInstance(algorithm);
        c.init(Cipher.ENCRYPT_MODE, encryptionKey, parameterSpec);
        _algorithm = algorithm;
        _encryptionKey = encryptionKey;
        _parameterSpec = parameterSpec;
        _codec = codec;
    }

    @SuppressWarnings("unused")
    public PublicKeyCodec(String algorithm, Key encryptionKey, OneWayCodec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        // Passes a null parameter spec, so init works from the key alone.
        this(algorithm, null, encryptionKey, codec);
    }

    @Override
    public String encode(byte[] byteArray)
    {
        try {
            // A new Cipher on each call, because a Cipher holds state between init and doFinal and
            // must not be shared between concurrent callers.
            Cipher c = Cipher.getInstance(_algorithm);
            c.init(Cipher.ENCRYPT_MODE, _encryptionKey, _parameterSpec);
            // doFinal encrypts the whole array in one step. The wrapped codec then renders the
            // ciphertext bytes as text.
            return _codec.encode(c.doFinal(byteArray));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

}
