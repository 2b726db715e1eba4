/*
 * Adds decoding to PublicKeyCodec. decode reverses the text codec first, then decrypts the bytes
 * with a separate decryption key under the same algorithm and parameter spec used for encryption.
 * With an asymmetric cipher the two keys differ, while the symmetric-key constructors pass one key
 * as both. Cipher setup errors in decode become a RuntimeException. A block-size or padding
 * failure in doFinal comes from bad input, so it becomes a CannotDecodeException. Only the
 * encryption key is tried at construction, by the superclass.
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

import org.lorleto.util.Codec;

public class PublicPrivateKeyCodec extends PublicKeyCodec implements Codec
{
    private final Key _decryptionKey;
    /**
     * Holds the same codec given to the superclass, typed as Codec so that decode can reach its
     * decode method.
     */
    private final Codec _codec;

    @SuppressWarnings("unused")
    public PublicPrivateKeyCodec(String algorithm,
                                 AlgorithmParameterSpec parameterSpec,
                                 Key encryptionKey,
                                 Key decryptionKey,
                                 Codec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        // The superclass check initializes a cipher with the encryption key only. The decryption
        // key is first used in decode.
        super(algorithm, parameterSpec, encryptionKey, codec);
        _decryptionKey = decryptionKey;
        _codec = codec;
    }

    @SuppressWarnings("unused")
    public PublicPrivateKeyCodec(String algorithm,
                                 AlgorithmParameterSpec parameterSpec,
                                 Key symmetricKey,
                                 Codec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        // One key serves both directions, for example a single secret key for a block cipher.
        this(algorithm, parameterSpec, symmetricKey, symmetricKey, codec);
    }

    @SuppressWarnings("unused")
    public PublicPrivateKeyCodec(String algorithm,
                                 Key encryptionKey,
                                 Key decryptionKey,
                                 Codec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        // A null spec lets init work from the key alone, for both encryption and decryption.
        this(algorithm, null, encryptionKey, decryptionKey, codec);
    }

    @SuppressWarnings("unused")
    public PublicPrivateKeyCodec(String algorithm, Key symmetricKey, Codec codec)
            throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        this(algorithm, symmetricKey, symmetricKey, codec);
    }

    @Override
    public byte[] decode(String s) throws Codec.CannotDecodeException
    {
        // The text codec runs first and may itself throw CannotDecodeException before any cipher
        // work is done.
        byte[] b = _codec.decode(s);
        Cipher c;
        try {
            c = Cipher.getInstance(_algorithm);
            // This is the first init with _decryptionKey, so a key unsuitable for the algorithm
            // shows up here as a RuntimeException on the first decode rather than at construction.
            c.init(Cipher.DECRYPT_MODE, _decryptionKey, _parameterSpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
        try {
            // Failures here come from the ciphertext itself, for example a wrong length, altered
            // bytes, or data encrypted under another key. They are reported against the original
            // string s.
            return c.doFinal(b);
        } catch (IllegalBlockSizeException e) {
            throw new Codec.CannotDecodeException(s, e);
        } catch (BadPaddingException e) {
            throw new Codec.CannotDecodeException(s, e);
        }
    }

}
