package org.lorleto.util.codec;

import org.lorleto.util.Utils;

/**
 Utilities for encoding and decoding values with a Feistel network.
 The size of the input values can be any even-numbered number of bits.

 The values being encoded should be uniformly distributed across the
 appropriate domains to achieve the strongest possible encryption.

 The keys should be uniformly distributed over the full range of
 64-bit numbers.  This encryption scheme is 1-to-1 and reversible
 regardless of the keys used.

<p> <b>Noticing</b>
 This is NOT a secure encryption algorithm.
*/
public abstract class Feistel
{
	protected abstract int f( int halfSize, int r, long k );

	
	/** 给定大小的数据块进行编码。必须是偶数。 */
	public final long encode( long x, int size, long... keys )
	{
		if( size <= 0 || 64 < size || ( size & 1 ) != 0 )
			throw new IllegalArgumentException();
		final int halfSize = size >> 1;
		final long fullMask = ( size == 64 ? 0L : 1L << size ) - 1;
		x &= fullMask;
		for( long key : keys )
			x = fullMask & round( halfSize, x, key );
		return fullMask & ( x << halfSize ) | x >>> halfSize;
	}

	public final long decode( long x, int size, long... keys )
	{
		if( size <= 0 || 64 < size || ( size & 1 ) != 0 )
			throw new IllegalArgumentException();
		final int halfSize = size >> 1;
		final long fullMask = ( size == 64 ? 0L : 1L << size ) - 1;
		x &= fullMask;
		for( int i = keys.length; i > 0; )
			x = fullMask & round( halfSize, x, keys[ --i ] );
		return ( x << halfSize ) & fullMask | x >>> halfSize;
	}

	/** Encodes an int value of the given size, at most 32 bits. */
	public final int encode( int x, int size, long... keys )
	{
		if( size <= 0 || 32 < size || ( size & 1 ) != 0 )
			throw new IllegalArgumentException();
		return (int)encode( (long)x, size, keys );
	}

	public final int decode( int x, int size, long... keys )
	{
		if( size <= 0 || 32 < size || ( size & 1 ) != 0 )
			throw new IllegalArgumentException();
		return (int)decode( (long)x, size, keys );
	}


	public final byte[] encode( byte[] data, long... keys )
	{
		return code( true, data, false, keys );
	}

	public final byte[] encodeInline( byte[] data, long... keys )
	{
		return code( true, data, true, keys );
	}

	public final byte[] decode( byte[] encoded, long... keys )
	{
		return code( false, encoded, false, keys );
	}

	public final byte[] decodeInline( byte[] encoded, long... keys )
	{
		return code( false, encoded, true, keys );
	}

	/** Codes the data in blocks of 8 bytes; the last block may be shorter.
	 *  @param inline if true, the result is written back into the given array;
	 *  otherwise a new array of the same length is returned.
	 */
	private final byte[] code( boolean direction,
	                           byte[] data, boolean inline, long... keys )
	{
		if( data == null ) return null;
		byte[] coded = inline ? data : new byte[ data.length ];
		for( int offset = 0; offset < data.length; offset += 8 )
		{
			int numBytes = data.length - offset;
			if( numBytes > 8 ) numBytes = 8;
			long block = Utils.getLong( data, offset, numBytes );
			block = direction ?	encode( block, numBytes * 8, keys ) :
										decode( block, numBytes * 8, keys );
			Utils.putLong( coded, offset, block, numBytes );
		}
		return coded;
	}

	private final long round( int halfSize, long x, long k )
	{
		long rightMask = ( 1L << halfSize ) - 1;
		return ( x << halfSize ) |
		rightMask & ( (int)( x >>> halfSize ) ^
			f( halfSize, (int)( rightMask & x ), k ) );
	}


	/**
	 * Round function based on the 48-bit generator in {@link Rnd}.
	  */
	public static final class Naive extends Feistel
	{
		protected int f( int halfSize, int r, long k )
		{
			return (int)( Rnd.first48 ( r ^ k ) >>> ( 48 - halfSize ) );
		}
	}


	public static abstract class Rnd
	{
		private static int f( int r, long k )
		{
			long seed = k;
			seed <<= 8;
			seed  ^= r;
			return (int)( first48( seed ) >>> 16 );
		}

		public static long[] genkeys( long seed, int count )
		{
			long[] keys = new long[ count ];
			long key = first48( seed );
			for( int i = 0; i < count; i++ )
			{
				key = next48( key );
				// combine bits of two successive states into one key
				keys[ i ] = ( ( key & 0xFFFF00000000L ) |
					( next48( key ) >>> 16 ) );
			}
			return keys;
		}

		public static long first48( long seed )
		{
			return next48( ( seed ^ 0x5DEECE66DL ) & 0xFFFFFFFFFFFFL );
		}

		public static long next48( long x )
		{
			return ( 0x5DEECE66DL * x + 0xBL ) & 0xFFFFFFFFFFFFL;
		}
	}


	public static abstract class Static
	{
		protected final int			_halfSize;
		protected final long		_fullMask;
		protected final long		_rightMask;

		protected Static( int size )
		{
			if( size <= 0 || 64 < size || ( size & 1 ) != 0 )
				throw new IllegalArgumentException();
			_halfSize = size >> 1;
			_fullMask = ( size == 64 ? 0L : 1L << size ) - 1;
			_rightMask = ( 1L << _halfSize ) - 1;
		}

		protected abstract int f( int r, long k );

		public final long encode( long x, long... keys )
		{
			x &= _fullMask;
			for( long key : keys )
				x = round( x, key );
			return _fullMask & ( x << _halfSize ) | x >>> _halfSize;
		}

		public final long decode( long x, long... keys )
		{
			x &= _fullMask;
			for( int i = keys.length; i > 0; )
				x = round( x, keys[ --i ] );
			return ( x << _halfSize ) & _fullMask | x >>> _halfSize;
		}

		private final long round( long x, long k )
		{
			return round( (int)( x >>> _halfSize ), (int)( x & _rightMask ), k );
		}

		private final long round( int left, int right, long k )
		{
			long l1 = right, r1 = left ^ f( right, k );
			return l1 << _halfSize | r1 & _rightMask;
		}
	}
}
