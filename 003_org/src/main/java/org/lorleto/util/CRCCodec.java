/*
 * Wraps another Codec with a CRC32 integrity check and a seeded XOR mask. The seed, given directly
 * or derived from a password, fills a 256-entry table of random ints. encode prepends a masked
 * checksum and masks the payload before delegating; decode undoes both and rejects input whose
 * checksum no longer matches. Encoder and decoder must share the same seed.
 */
package org.lorleto.util;

import java.util.Random;
import java.util.zip.CRC32;

import org.lorleto.util.config.ConfigHelper;

public class CRCCodec implements Codec {

   private final Codec _codec;
   private int[] _xorTable = new int[256];
   
   public CRCCodec(long seed) {
      this(seed, null);
   }

   public CRCCodec(long seed, Codec codec) {
      _codec = init(seed, codec);
   }

   public CRCCodec(String password) {
        this(password, null);
    }

   public CRCCodec(Config config) {
        this(config.getPassword(), config.getCodec());
    }
   
   /**
    * Packs up to the first six password bytes big-endian into the seed, then XORs each further
    * byte at byte offsets cycling 0 to 5; for an eight-byte password, bytes six and seven land at
    * shifts 0 and 8.
    */
   public CRCCodec(String password, Codec codec) {
       
       // init the seed with the first 6 bytes
       byte[] bytes = password.getBytes();
       int len = bytes.length;
       
       if (len > 6) {
           len = 6;
       }
       
       long seed = 0;
       if (len > 0) {
           seed = bytes[0];
           for(int i = 1;i < len;i++) {
               seed <<= 8;
               seed |= bytes[i];
           }           
       }
       
       int k = 0;
       
       // xor remaining bytes so they have an effect on the seed value
       for(int i = len;i < bytes.length;i++) {
           seed ^= ((long)bytes[i]) << (k*8);
           if (k++ == 5) {
               k = 0;
           }
       }
       
       _codec = init(seed, codec);       
   }
     
   public byte[] decode(String string)
         throws CannotDecodeException {
      byte[] array = _codec.decode(string);
      // Fewer than four bytes cannot hold the checksum prefix; exactly four decodes to an empty
      // payload.
      if (array.length < 4)
         throw new CannotDecodeException(string);

      // Encode masked only the upper three checksum bytes, so the low byte is still plain and
      // selects the same table entry; XOR with it restores the full CRC.
      int crc = convertToInt(array);
      int idx = crc & 0x000000ff;
      int xor = _xorTable[idx];
      
      crc = crc ^ (xor & 0xffffff00);
      
      // xor the array...
      byte[] xorArray = new byte[4];

      xorArray[0] = (byte) (xor & 0x000000ff);
      xorArray[1] = (byte) ((xor >>> 8) & 0x000000ff);
      xorArray[2] = (byte) ((xor >>> 16) & 0x000000ff);
      xorArray[3] = (byte) ((xor >>> 24) & 0x000000ff);

      byte[] byteArray = new byte[array.length-4];
      System.arraycopy(array, 4, byteArray, 0, byteArray.length);
      
      for(int i=0;i<byteArray.length;i++) {
         byteArray[i] = (byte) (byteArray[i] ^ xorArray[i&0x3]);
      }

      CRC32 crc32 = new CRC32();
      crc32.update(byteArray);
      if (crc != ((int)crc32.getValue()))
         throw new CannotDecodeException(string);

      return byteArray;
   }

   public String encode(byte[] byteArray) {
      CRC32 crc32 = new CRC32();
      crc32.update(byteArray);
      int crc = (int) crc32.getValue();
      // The CRC's low byte picks the table entry, so a CRC ending in 0x2a uses _xorTable[42].
      int idx = crc & 0x000000ff;

      int xor = _xorTable[idx];
      
      crc = crc ^ (xor & 0xffffff00);
      
      // xor the array...
      byte[] xorArray = new byte[4];

      xorArray[0] = (byte) (xor & 0x000000ff);
      xorArray[1] = (byte) ((xor >>> 8) & 0x000000ff);
      xorArray[2] = (byte) ((xor >>> 16) & 0x000000ff);
      xorArray[3] = (byte) ((xor >>> 24) & 0x000000ff);

      byte[] newByteArray = new byte[byteArray.length+4];
      // The masked checksum is written little-endian into the first four bytes, the layout
      // convertToInt reads back.
      convert(crc, newByteArray);
      
      // Payload byte i is XORed with mask byte i mod 4; decode applies the same step to reverse
      // it.
      for(int i=0;i<byteArray.length;i++) {
         newByteArray[i+4] = (byte) (byteArray[i] ^ xorArray[i&0x3]);
      }
      
      return _codec.encode(newByteArray);
   }

   private void convert(int i, byte[] array) {
      array[0] = (byte) (i & 0x000000ff);
      i = i >>> 8;
      array[1] = (byte) (i & 0x000000ff);
      i = i >>> 8;
      array[2] = (byte) (i & 0x000000ff);
      i = i >>> 8;
      array[3] = (byte) (i & 0x000000ff);      
   }
   
   private int convertToInt(byte[] array) {
      int i = 0;
      i = array[3] & 0x000000ff;
      i = i << 8;
      i |= (array[2] & 0x000000ff);
      i = i << 8;
      i |= (array[1] & 0x000000ff);
      i = i << 8;
      i |= (array[0] & 0x000000ff);

      return i;
   }

    /**
     * The table is filled before the default Base64Codec is built from the same Random, so that
     * codec gets the generator after 256 draws; reordering these steps changes every encoding for
     * a seed.
     */
    private Codec init(long seed, Codec codec) {
        
        Random random = new Random(seed);
        for (int i = 0; i < _xorTable.length; i++) {
            _xorTable[i] = random.nextInt();
        }

        if (codec == null) {
            codec = new Base64Codec(random);
        }

        return codec;
    }

    public static class Config {

        private String _password = null;

        private Codec _codec;

        public Codec getCodec() {
            return _codec;
        }

        public void setCodec(Codec codec) {
            _codec = codec;
        }

        public String getPassword() {
            return (String) ConfigHelper.getRequired(_password);
        }

        public void setPassword(String password) {
            _password = password;
        }
    }

}
