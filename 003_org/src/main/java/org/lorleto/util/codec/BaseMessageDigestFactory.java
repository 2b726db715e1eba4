/*
 * Subclasses pick a digest algorithm once. Each newMessageDigest call then clones the prototype
 * looked up in the constructor, so every caller gets its own MessageDigest instance.
 */
package org.lorleto.util.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseMessageDigestFactory implements MessageDigestFactory
{
	private final MessageDigest _prototypeMD;
	
	public BaseMessageDigestFactory(String algorithm)
	{
		try
		{
			_prototypeMD = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Cannot get " + algorithm +
				" MessageDigest instance");			
		}
	}

	@Override
	public MessageDigest newMessageDigest()
	{
		try
		{
			// The prototype is never updated, so every clone starts from an empty state.
			return (MessageDigest)_prototypeMD.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);			
		}
	}
}
