/*
 * Supplies the SHA-256 algorithm name to BaseMessageDigestFactory through its constructor.
 */
package org.lorleto.util.codec;

public class Sha256MessageDigestFactory extends BaseMessageDigestFactory
{
    private static final String ALGORITHM = "SHA-256";

    @SuppressWarnings("unused")
    public Sha256MessageDigestFactory()
    {
        super(ALGORITHM);
    }

}
