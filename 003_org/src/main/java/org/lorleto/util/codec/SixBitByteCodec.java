package org.lorleto.util.codec;

/**
 * Encodes bytes between 0 and MAX_CHAR_VAL inclusive (0-62)
 * To store the values in 6 bits each, into a byte
 * array where each successive byte contains 8 bits of
 * data.
 * To fill out the last byte, padding bits are needed,
 * and we use a 6-bit group with all bits set.  This will
 * never be an allowed character value, because MAX_CHAR_VAL
 * is one lower in value (0b00111110).  On decoding, the
 * presence of the padding group (0b00111111) at the end
 * of the byte array indicates 1 less byte of decoded data
 * needs to be created.
 */
public class SixBitByteCodec
{
    public static SixBitByteCodec INSTANCE = new SixBitByteCodec();
    public static final int PADDING;
    public static final int MAX_CHAR_VAL;
    public static final int NUM_CHAR_VALS;

    private static final int MASK_A;
    private static final int MASK_B_1;
    private static final int MASK_B_2;
    private static final int MASK_C_1;
    private static final int MASK_C_2;
    private static final int MASK_D;

    static {
        // PADDING is 63 (all six bits set), MAX_CHAR_VAL is 62 and NUM_CHAR_VALS is 63. A valid
        // value can therefore never look like the padding group.
        PADDING = Integer.parseInt("00111111", 2);
        MAX_CHAR_VAL = PADDING - 1;
        NUM_CHAR_VALS = MAX_CHAR_VAL + 1;

        // Each mask picks the bits of one value in its step. In decode the masks also clear the
        // sign bits that appear when a negative byte is widened to int.
        MASK_A = Integer.parseInt("00111111", 2);
        MASK_B_1 = Integer.parseInt("00110000", 2);
        MASK_B_2 = Integer.parseInt("00001111", 2);
        MASK_C_1 = Integer.parseInt("00111100", 2);
        MASK_C_2 = Integer.parseInt("00000011", 2);
        MASK_D = Integer.parseInt("00111111", 2);
    }

    public byte[] encode(byte[] rawArr)
    {
        int rawLen = rawArr.length;
        /* Round upwards to whole bytes - if we get
           a leftover 6-bit group, it is filled with padding */
        int encodedLen = (rawLen * 6 + 7) / 8;
        // Example: 4 values make 24 bits, exactly 3 bytes. 3 values make 18 bits, rounded up to 3
        // bytes with one spare 6-bit group that is filled with padding. 1 or 2 values leave 2 or 4
        // spare bits, which stay 0.
        byte[] encodedArr = new byte[encodedLen];

        byte rawByte = 0;
        int step = 0;
        int idx = 0;
        for (int i = 0; i < rawLen; i++) {
            rawByte = rawArr[i];

            // Negative bytes are rejected, and so is 63, which could not be told apart from the
            // padding group.
            if (rawByte < 0 || rawByte > MAX_CHAR_VAL) {
                throw new IllegalArgumentException(
                        "Value: " + rawByte + " at index: " + i +
                        " is outside the allowed range of 0 to " + MAX_CHAR_VAL + " (inclusive)");
            }

            // Four 6-bit values fill exactly three bytes. Step 0 fills the top six bits, steps 1
            // and 2 split a value across two bytes, and step 3 fills the low six bits. The casts
            // keep only the low 8 bits of the shifted values.
            switch (step) {
                case 0:
                    encodedArr[idx] = (byte) (rawByte << 2);
                    break;
                case 1:
                    encodedArr[idx] |= (byte) (rawByte >> 4);
                    idx++;
                    encodedArr[idx] = (byte) (rawByte << 4);
                    break;
                case 2:
                    encodedArr[idx] |= (byte) (rawByte >> 2);
                    idx++;
                    encodedArr[idx] = (byte) (rawByte << 6);
                    break;
                case 3:
                    encodedArr[idx] |= rawByte;
                    idx++;
                    break;
                default:
                    throw new IllegalStateException("Invalid step: " + step);
            }

            step = (step + 1) % 4;
        }

        /* For extra bits left over, we just leave the padding bits at 0 */
        if (rawLen > 0 && (rawLen + 1) % 4 == 0) {
            /*
            Raw length leaves a whole unused 6-bit group in the last byte,
            so it is filled with the padding bits
            */
            encodedArr[encodedLen - 1] |= PADDING;
        }

        return encodedArr;
    }

    public byte[] decode(byte[] encodedArr)
    {
        int encodedLen = encodedArr.length;
        // Example: 3 bytes give 24 / 6 = 4 values, or 3 when the last byte ends in the padding
        // group. 1 or 2 bytes give 1 or 2 values.
        int decodedLen = encodedLen * 8 / 6;

        // This can only match padding. A last value written by step 3 is at most 62, and after
        // steps 1 and 2 the low bits of the last byte are zero.
        if (encodedLen > 0 && (encodedArr[encodedLen - 1] & PADDING) == PADDING) {
            decodedLen--;
        }

        byte[] decodedArr = new byte[decodedLen];

        int step = 0;
        int encodedIdx = 0;
        int val = 0;
        for (int decodedIdx = 0; decodedIdx < decodedLen; decodedIdx++) {

            switch (step) {
                case 0:
                    // Bytes are signed, so a widened value may be negative. Every shift is
                    // therefore followed by a mask.
                    val = encodedArr[encodedIdx];
                    val >>= 2;
                    val &= MASK_A;
                    decodedArr[decodedIdx] = (byte) val;
                    break;
                case 1:
                    val = encodedArr[encodedIdx];
                    val <<= 4;
                    val &= MASK_B_1;
                    decodedArr[decodedIdx] = (byte) val;
                    encodedIdx++;
                    val = encodedArr[encodedIdx];
                    val >>= 4;
                    val &= MASK_B_2;
                    decodedArr[decodedIdx] |= val;
                    break;
                case 2:
                    val = encodedArr[encodedIdx];
                    val <<= 2;
                    val &= MASK_C_1;
                    decodedArr[decodedIdx] = (byte) val;
                    encodedIdx++;
                    val = encodedArr[encodedIdx];
                    val >>= 6;
                    val &= MASK_C_2;
                    decodedArr[decodedIdx] |= val;
                    break;
                case 3:
                    val = encodedArr[encodedIdx];
                    val &= MASK_D;
                    decodedArr[decodedIdx] = (byte) val;
                    encodedIdx++;
                    break;
                default:
                    throw new IllegalStateException("Invalid step: " + step);
            }

            step = (step + 1) % 4;
        }

        return decodedArr;
    }
}
