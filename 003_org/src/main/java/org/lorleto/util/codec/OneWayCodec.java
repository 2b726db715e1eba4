package org.lorleto.util.codec;

/**
 * When using a codec that implements this interface,
 * we are never sure whether decoding is possible
 * or how it is actualized.
  */
public interface OneWayCodec
{
	public static final String MODULE = OneWayCodec.class.getName();
	
	public String encode( byte[] byteArray );
}
