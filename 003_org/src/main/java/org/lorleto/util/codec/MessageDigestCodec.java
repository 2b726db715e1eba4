/*
 * Appends a password-primed digest to the data before handing it to a wrapped codec. On decode it
 * splits the digest off again and checks it, which rejects altered or mismatched input. The stored
 * MessageDigest already holds the password bytes, and each call works on a clone, so that primed
 * state is never consumed.
 */
package org.lorleto.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.lorleto.log.Log;
import org.lorleto.util.Codec;
import org.lorleto.util.Utils;

public class MessageDigestCodec implements Codec
{
    public static final String MODULE = MessageDigestCodec.class.getName();
    public static final Log log = Log.getLog(MODULE);
    
    private final MessageDigest _md;
    private final int _digestSize;
    private final Codec _codec;
    
	public MessageDigestCodec(String algorithm, String password, Codec codec)
		throws NoSuchAlgorithmException, CloneNotSupportedException
	{
		_md = MessageDigest.getInstance(algorithm);
		// Password bytes use the platform default charset.
		_md.update(password.getBytes());
		// Construction fails early if cloning is unsupported, since encode and decode both rely on
		// it.
		_md.clone(); // make sure it can
		_digestSize = _md.getDigestLength();
		_codec = codec;
	}

	/**
	 * @param md - will be kept by reference. User cannot change this argument anymore.
	 * @param codec codec applied to the data with the appended digest
	 * @throws CloneNotSupportedException if {@code md} cannot be cloned
	 */
	public MessageDigestCodec(MessageDigest md, Codec codec)
		throws CloneNotSupportedException
	{
		_md = md;
		_md.clone(); // make sure it can
		_digestSize = _md.getDigestLength();
		_codec = codec;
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
		int digestStart = byteArray.length;
		// The layout is data followed by the digest. For example, 10 bytes with MD5's 16-byte
		// digest become 26 bytes.
		byteArray = Utils.expandArray(byteArray, digestStart, _digestSize);
		System.arraycopy(digest, 0, byteArray, digestStart, _digestSize);
		
		return _codec.encode(byteArray);
	}

	@Override
	public byte[] decode(String s) throws CannotDecodeException
	{
		byte[] decoded = _codec.decode(s);
		// Input shorter than one digest cannot hold it. Input of exactly digest length gives an
		// empty result if the digest matches.
		if (decoded.length < _digestSize) {
			throw new CannotDecodeException(s);
		}
		MessageDigest md = null;
		try
		{
			md = (MessageDigest)_md.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
		byte[] res = new byte[decoded.length - _digestSize];
		System.arraycopy(decoded, 0, res, 0, res.length);
		md.update(res);
		byte[] digest = md.digest();
		// Any byte mismatch, from a wrong password, wrong algorithm or changed data, throws.
		for (int i = 0; i < digest.length; ++i) {
			if (digest[i] != decoded[res.length + i]) {
				throw new CannotDecodeException(s);
			}
		}
		return res;
	}

	/**
	 * Checked exceptions become unchecked, since every Java platform must provide MD5.
	 */
	public static MessageDigestCodec createMD5Instance(String password, Codec codec)
	{
		try
		{
			return new MessageDigestCodec("MD5", password, codec);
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
