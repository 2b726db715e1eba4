package org.lorleto.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Does a one-way encoding of a byte array given to it to create a String that represents
 * the encoded data and cannot be decoded.
 * Only the digest bytes at the configured indices are taken from the message digest
 * output and passed to the given codec.
 */
public class OneWayShortMessageDigestCodec implements OneWayCodec
{
	public static final String MODULE = OneWayShortMessageDigestCodec.class.getName();
	
	private final MessageDigest _md;
	private final OneWayCodec _codec;
	private final int[] _digestByteIndices;
	private final int _digestSize;

	/**
	 * With this constructor, user does not specify a password for the MessageDigest,
	 * so none is used.
	 */
	public OneWayShortMessageDigestCodec(String algorithm, OneWayCodec codec, int[] digestByteIndices)
		throws NoSuchAlgorithmException, CloneNotSupportedException
	{
		this(algorithm, null, codec, digestByteIndices);
	}
	
	public OneWayShortMessageDigestCodec(String algorithm, String password, OneWayCodec codec, int[] digestByteIndices)
		throws NoSuchAlgorithmException, CloneNotSupportedException
	{
		_md = MessageDigest.getInstance(algorithm);
		if (password != null) {
			_md.update(password.getBytes());
		}
		_md.clone(); // make sure it can
		_digestSize = _md.getDigestLength();
		_codec = codec;
		_digestByteIndices = digestByteIndices;
	}

	/**
	 * @param md - will be kept by reference. User cannot change this argument anymore.
	 * @param codec codec applied to the selected digest bytes
	 * @param digestByteIndices indices of the digest bytes to use
	 * @throws CloneNotSupportedException if {@code md} cannot be cloned
	 */
	public OneWayShortMessageDigestCodec(MessageDigest md, OneWayCodec codec, int[] digestByteIndices)
		throws CloneNotSupportedException
	{
		_md = md;
		_md.clone(); // make sure it can
		_digestSize = _md.getDigestLength();
		_codec = codec;
		_digestByteIndices = digestByteIndices; 
	}
	
	
	@Override
	public String encode(byte[] byteArray)
	{
		MessageDigest md = null;
		try
		{
			md = (MessageDigest)_md.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
		
		byte[] digest = md.digest(byteArray);
		
		// pick the configured digest bytes to build the short digest
		byte[] shortDigestBytes = new byte[_digestByteIndices.length];
		for (int i = 0; i < _digestByteIndices.length; ++i) {
			if (_digestByteIndices[i] >= _digestSize) {
				throw new RuntimeException("byteIndex is too large (" + _digestByteIndices[i] + ") " +
					" it should be less than _digestSize (" + _digestSize + ")");
			}
			shortDigestBytes[i] = digest[_digestByteIndices[i]];
		}
		return _codec.encode(shortDigestBytes);
	}

	public static OneWayShortMessageDigestCodec createMD5Instance(OneWayCodec codec,
		int[] digestByteIndices)
	{
		return createMD5Instance(null, codec, digestByteIndices);
	}

	public static OneWayShortMessageDigestCodec createMD5Instance(String password,
		OneWayCodec codec, int[] digestByteIndices)
	{
		return createWellKnownInstance("MD5", password, codec, digestByteIndices);
	}

	public static OneWayShortMessageDigestCodec createSHA1Instance(OneWayCodec codec,
		int[] digestByteIndices)
	{
		return createSHA1Instance(null, codec, digestByteIndices);
	}

	public static OneWayShortMessageDigestCodec createSHA1Instance(String password,
		OneWayCodec codec, int[] digestByteIndices)
	{
		return createWellKnownInstance("SHA-1", password, codec, digestByteIndices);
	}

	private static OneWayShortMessageDigestCodec createWellKnownInstance(String algorithm,
		String password, OneWayCodec codec, int[] digestByteIndices)
	{
		try
		{
			return new OneWayShortMessageDigestCodec(algorithm, password, codec, digestByteIndices);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
}
