/*
 * Reads BER elements one after another from buf between offset and offset plus len, moving the
 * single cursor pos. Each parse method consumes its bytes, so callers must call them in the order
 * the elements appear. A wrong tag, an unsupported length or data running past end throws
 * IOException.
 */
package cz.obranix.embedded.core.net.ldap;

import java.io.IOException;

/**
 * BER (X.690) decoder reading an LDAP message from a byte range, one element at a time.
 */
public class BerDecoder {

   private final byte[] buf;

   private final int end;

   /**
    * Shared cursor; end is the exclusive bound every read checks.
    */
   private int pos;

   public BerDecoder(byte[] buf, int offset, int len) {
      this.buf = buf;
      this.pos = offset;
      this.end = offset + len;
   }

   public int parseByte() throws IOException {
      if (pos >= end) {
         throw new IOException("BER data ended unexpectedly.");
      }
      // The mask turns the signed Java byte into 0 to 255, e.g. 0x81 gives 129, not -127.
      return buf[pos++] & 0xff;
   }

   public int parseLength() throws IOException {
      int len = parseByte();
      // Short form: a clear high bit means the byte itself is the length, 0 to 127.
      if ((len & 0x80) == 0) {
         return len;
      }
      int n = len & 0x7f;
      // A count of 0 is the indefinite form, and more than 4 bytes would overflow an int.
      if (n == 0 || n > 4) {
         throw new IOException("Unsupported BER length of " + n + " bytes.");
      }
      len = 0;
      for (int i = 0; i < n; i++) {
         // Long form is big endian, e.g. 0x82 0x01 0x00 gives 256.
         len = (len << 8) | parseByte();
      }
      // A 4-byte length with its top bit set comes out negative; the length must also fit the
      // bytes left.
      if (len < 0 || len > end - pos) {
         throw new IOException("BER length " + len + " exceeds the data.");
      }
      return len;
   }

   /**
    * Reads a SEQUENCE header and returns its length, also stored in rlen[0] when rlen is given.
    */
   public int parseSeq(int[] rlen) throws IOException {
      // The cursor ends at the first content byte, ready for the elements inside.
      expectTag(0x30);
      int len = parseLength();
      if (rlen != null) {
         rlen[0] = len;
      }
      return len;
   }

   public int parseInt() throws IOException {
      return parseIntWithTag(0x02);
   }

   public int parseEnumeration() throws IOException {
      return parseIntWithTag(0x0a);
   }

   private int parseIntWithTag(int tag) throws IOException {
      expectTag(tag);
      int len = parseLength();
      if (len < 1 || len > 4) {
         throw new IOException("Unsupported BER integer of " + len + " bytes.");
      }
      // The byte cast sign-extends the first byte, so 0xFF 0x7F gives -129.
      int value = (byte) parseByte();
      for (int i = 1; i < len; i++) {
         value = (value << 8) | parseByte();
      }
      return value;
   }

   private void expectTag(int tag) throws IOException {
      int got = parseByte();
      if (got != tag) {
         throw new IOException("Expected BER tag " + tag + ", found " + got + ".");
      }
   }
}
