/*
 * Converts bytes to and from text by reading the array as a signed BigInteger and writing it in
 * the configured radix, which is 36 by default.
 */
package org.lorleto.util.codec;

import java.math.BigInteger;

import org.lorleto.util.Codec;

public class BaseXCodec implements Codec
{
	private int _radix = 36; // MUST be between Character.MIN_RADIX and Character.MAX_RADIX
	
	public BaseXCodec(int radix)
	{
		_radix = radix;
	}

	public BaseXCodec()
	{
	}
	
	public int getRadix()
	{
		return _radix;
	}

	public void setRadix(int radix)
	{
		_radix = radix;
	}	
	
	@Override
	public byte[] decode(String s) throws CannotDecodeException
	{
		if (s == null || s.length() <= 0) {
			throw new CannotDecodeException("Cannot decode null or empty String");
		}		
		// Round trips can change the bytes. For example, {0, 1} encodes to "1", which decodes back
		// to {1}.
		return new BigInteger(s, _radix).toByteArray();
	}

	@Override
	public String encode(byte[] byteArray)
	{
		if (byteArray == null || byteArray.length <= 0) {
			return null;
		}
		// A negative first byte gives a minus sign, e.g. {-1} becomes "-1".
		return new BigInteger(byteArray).toString(_radix);
	}	
}
