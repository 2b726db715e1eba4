/*
 * Hands out MD5 digests by cloning one prototype created at construction, giving each caller its
 * own instance. It behaves like BaseMessageDigestFactory fixed to MD5.
 */
package org.lorleto.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5MessageDigestFactory implements MessageDigestFactory
{
	private final MessageDigest _prototypeMD;
	
	public Md5MessageDigestFactory()
	{
		try
		{
			_prototypeMD = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			// An unavailable MD5 fails construction with an unchecked exception.
			throw new RuntimeException("Cannot get MD5 MessageDigest instance");			
		}
	}

	@Override
	public MessageDigest newMessageDigest()
	{
		try
		{
			return (MessageDigest)_prototypeMD.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);			
		}
	}
}
