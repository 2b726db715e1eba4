package org.lorleto.util.codec;

import java.security.MessageDigest;

public interface MessageDigestFactory
{
	/**
	 * @return Useable non-thread safe instance. I.e. the instance will be used by a single
	 * thread only.
	 */
	public MessageDigest newMessageDigest();
}
