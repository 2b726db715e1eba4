/*
 * Encrypts and decrypts strings with an ordered set of secret keys, where a key's array index is
 * its version. Encryption uses the last key by default and writes the version, an underscore and
 * Base64 ciphertext. Decryption reads that prefix to pick the matching key. Each thread keeps
 * lazily built Cipher objects per mode and version. Encryption and decryption errors are logged
 * and turn into null results.
 */
package org.lorleto.util.codec;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.lorleto.log.Log;
import org.lorleto.util.Base64Codec;
import org.lorleto.util.Codec;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

public class CipherUtil
{
	private static final Log log = Log.getLog(CipherUtil.class.getName());

    /**
     * Array position is the version written into every ciphertext. Reordering or removing keys
     * makes older data decrypt with the wrong key.
     */
    private final SecretKeySpec[] _keys;
    private final ThreadLocalCiphers _eCiphers;
    private final ThreadLocalCiphers _dCiphers;
    /**
     * For example, three keys give version 2. An empty array gives -1, which getCipher rejects.
     */
    private final int _defaultVersion;
    private final Base64Codec _base64 = Base64Codec.INSTANCE;
    
	public CipherUtil(Config config)
	{
		// List order becomes version order.
		this(config.getKeys().toArray(new SecretKeySpec[0]));
	}
	
	public CipherUtil(SecretKeySpec[] keys)
	{
		_keys = keys;
		_defaultVersion = keys.length - 1;
		// Cipher instances are not thread safe, so use them thread locally...
        _eCiphers = new ThreadLocalCiphers(Cipher.ENCRYPT_MODE);
        _dCiphers = new ThreadLocalCiphers(Cipher.DECRYPT_MODE);
	}
	
	public String encrypt(String plaintext)
	{
		return encrypt(_defaultVersion, plaintext);
	}
	
	public String encrypt(int version, String plaintext)
	{
		// Input that Utils.isEmptyString accepts comes back unchanged, with no version prefix.
		if (Utils.isEmptyString(plaintext)) {
			return plaintext;
		}
		String encryptedData = null;
		// This call sits outside the try, so a bad version or failed cipher setup throws instead
		// of being logged.
		Cipher cipher = _eCiphers.getCipher(version);
		try
		{
			String ciphertext = _base64.encode(cipher.doFinal(plaintext.getBytes("UTF-8")));
			// Decrypt depends on this prefix and splits at the first underscore.
			encryptedData = version + "_" + ciphertext;
		}
		catch (Exception e)
		{
			// Other failures here are logged and give null.
			log.error("Error while encrypting:" , e);
		}
		return encryptedData;
	}
	
	/**
	 * Decrypts the given encrypted data and returns the plain text result.
	 * @param encryptedData The data to decrypt. The version number must be prepended to the
	 * data, separated with an underscore. For example: 1_a8j3kehas34897..
	 * @return the plain text, or null if the data is malformed or cannot be decrypted
	 */
	public String decrypt(String encryptedData)
	{
		if (Utils.isEmptyString(encryptedData)) {
			return encryptedData;
		}
		int usIndex = encryptedData.indexOf("_");
		// Rejects a missing underscore, one at index 0 (no version) and one at the end (no
		// ciphertext). For example, "_abc" and "3_" both return null.
		if (usIndex <= 0 || usIndex == encryptedData.length() - 1) {
			return null; // invalid encoded data
		}
		String versionString = encryptedData.substring(0, usIndex);
		String ciphertext = encryptedData.substring(usIndex + 1);
		String plaintext = null;
		try
		{
			// A non-numeric or out-of-range version lands in the catch here. So do decoding and
			// cipher failures, and all of them return null.
			int version = Integer.parseInt(versionString);			
			Cipher cipher = _dCiphers.getCipher(version);
            plaintext = new String(cipher.doFinal(_base64.decode(ciphertext)), "UTF-8");
		}
		catch (Exception e)
		{
			log.error("Error while decrypting:" , e);
		}		
		return plaintext;
	}
    
    /**
     * Each thread holds one Cipher slot per key version. Two instances exist, one for each mode.
     */
    protected final class ThreadLocalCiphers extends ThreadLocal<Cipher[]>
    {
    	private final int _mode;
    	
    	protected ThreadLocalCiphers(int mode)
    	{
    		_mode = mode;
    	}
        protected Cipher[] initialValue()
        {
            return new Cipher[_keys.length];
        }

        protected Cipher getCipher(int version)
        {
        	// With three keys, versions 0 to 2 are valid. A version of 3 or -1 throws
        	// IndexOutOfBoundsException.
        	if (version >= 0 && version < _keys.length) {
	            Cipher[] ciphers = get();
	            Cipher cipher = ciphers[version];
	            if (cipher == null) {
	                try
	                {
						SecretKeySpec key = _keys[version];
						// Passing only the key's algorithm name leaves mode and padding to the
						// provider defaults.
						cipher = Cipher.getInstance(key.getAlgorithm());
	                    cipher.init(_mode, key);
	                    // The cipher is cached only after init succeeds, so a failed init is
	                    // retried on the next call.
	                    ciphers[version] = cipher;
	                }
	                catch (Exception e)
	                {
	                    throw new IllegalStateException("Unable to initialize cipher", e);
	                }
	            }
	            return cipher;
        	} else {
        		throw new IndexOutOfBoundsException(version + ", size = " + _keys.length);
        	}
        }
    }
    
    /**
     * Lets configuration supply keys as Base64 strings.
     */
    public static class Base64KeySpec extends SecretKeySpec
    {
		private static final long serialVersionUID = 1L;

		public Base64KeySpec(String key, String algorithm) throws Codec.CannotDecodeException
		{
			super(Base64Codec.INSTANCE.decode(key), algorithm);
		}
		
		/**
		 * Returns a key string in the form the Base64KeySpec constructor accepts, e.g. a new key
		 * to append as the next version.
		 */
		public static String generateKey(String encryptAlgorithm, int keySize)
			throws NoSuchAlgorithmException
		{
			KeyGenerator keyGenerator = KeyGenerator.getInstance(encryptAlgorithm);
			keyGenerator.init(keySize);
			return Base64Codec.INSTANCE.encode(keyGenerator.generateKey().getEncoded());
		}
    }

	public static class Config
	{
		private List<Base64KeySpec> _keys;

		public void setKeys(List<Base64KeySpec> keys)
		{
			_keys = keys;
		}
		
		public List<Base64KeySpec> getKeys()
		{
			// Keys are checked through ConfigHelper.getRequired on each read, not when they are
			// set.
			return ConfigHelper.getRequired(_keys);
		}
	}	    
}
