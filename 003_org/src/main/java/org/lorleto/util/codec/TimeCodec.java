/*
 * Turns long timestamps into a count of 2^numInsignificantBits-sized units past t0, held in
 * numBits bits, and turns such counts back into timestamps; pack and unpack store the count in the
 * fewest whole bytes. The constructor checks only run when assertions are enabled.
 */
package org.lorleto.util.codec;

import java.util.Date;

import org.lorleto.util.Utils;

/**
 * Encodes timestamps relative to a minimum timestamp into a fixed number of significant bits,
 * discarding a number of low-order (insignificant) bits.
 */
public class TimeCodec {

	private final long t0;
	private final int numInsignificantBits;
	public final int numBits;

	public TimeCodec(long minTimestamp, int numSignificantBits, int numInsignificantBits) {

		this.t0 = minTimestamp;
		this.numBits = numSignificantBits;
		this.numInsignificantBits = numInsignificantBits;

		// All-ones mask of numSignificantBits bits. 64 is special-cased because Java treats a long
		// shift by 64 as a shift by 0. With 32 significant and 10 insignificant bits, tMax is t0 +
		// (2^32 - 1) * 1024.
		long allSet = ((numSignificantBits == 64) ? 0 : (1L << numSignificantBits)) - 1;
		long tMax = t0 + (allSet << numInsignificantBits);

		assert 0 <= numSignificantBits && numSignificantBits <= 64;
		assert 0 <= numInsignificantBits && numInsignificantBits <= 64;
		assert numSignificantBits + numInsignificantBits <= 64 :
			"number of preserved (" + numSignificantBits + ") and discarded (" + numInsignificantBits +
			") timestamp bits should not exceed the total of 64";

		assert t0 <= tMax :
			"sign bit overflow (max timestamp is less than time zero):\n" +
			"  T0   " + Long.toBinaryString(t0) + "\n" +
			"  TMAX " + Long.toBinaryString(allSet << numInsignificantBits);

		// This depends on the current clock: construction asserts that at least ten years of range
		// remain after now.
		assert new Date().getTime() + (1000L * 60 * 60 * 24 * 365 * 10) < tMax :
			"all tokens will expire by " + new Date(tMax) + "; less than 10 years left!";

		assert t0 < new Date().getTime() : "Min date " + new Date(t0) + " is in the future; not good!";
	}

	public long shrinkTimestamp(long timestamp) {
		if (timestamp < t0) timestamp = 0;
		else timestamp -= t0;
		long allSet = ((numBits == 64) ? 0 : (1L << numBits)) - 1;
		// Values above the codable range are clamped, so after rounding and shifting the result is
		// at most allSet.
		if (timestamp > allSet << numInsignificantBits) timestamp = (allSet << numInsignificantBits);
		// round up to the next unit of the discarded bits
		timestamp += (numInsignificantBits == 0) ? 0 : (-1L >>> (64 - numInsignificantBits) );

		// With 10 insignificant bits, offsets 0, 1024 and 1025 become 1023, 2047 and 2048 after
		// rounding, then shrink to 0, 1 and 2. Expanding therefore gives a time at or after the
		// input.
		timestamp = timestamp >>> numInsignificantBits;
		assert numBits == 64 || timestamp <= allSet;
		return timestamp;
	}

	public long expandTimestamp(long shrunk) {
		long mask = ((numBits == 64) ? 0 : (1L << numBits)) - 1;
		// Bits of shrunk above numBits are dropped before expanding.
		long lstamp = shrunk & mask;
		lstamp = lstamp << numInsignificantBits;
		lstamp += t0;
		return lstamp;
	}

	public byte[] packTimestamp(long timestamp) {
		// (numBits + 7) / 8 rounds bits up to whole bytes, so 30 bits take 4 bytes;
		// unpackTimestamp reads the same length.
		return Utils.longToBytes(shrinkTimestamp(timestamp), (numBits + 7) / 8);
	}

	public long unpackTimestamp(byte[] packed) {
		return expandTimestamp(Utils.getLong(packed, 0, (numBits + 7) / 8));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null || obj.getClass() != this.getClass()) return false;
		TimeCodec tc = ((TimeCodec) obj);
		return tc.t0 == t0 && tc.numBits == numBits && tc.numInsignificantBits == numInsignificantBits;
	}

	@Override
	public int hashCode() {
		int hash = 1777;
		hash = hash * 31 + numBits;
		hash = hash * 31 + numInsignificantBits;
		hash = hash * 31 + (int) (t0 ^ (t0 >>> 32));
		return hash;
	}

}
