package cz.obranix.embedded.core.net.ldap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * BER (X.690) encoder for LDAP messages: sequences with definite lengths, integers and octet
 * strings. Open sequences are buffered and written into their parent on endSeq.
 */
public class BerEncoder {

   private final ArrayList<ByteArrayOutputStream> seqs = new ArrayList<ByteArrayOutputStream>();

   private final ArrayList<Integer> tags = new ArrayList<Integer>();

   private ByteArrayOutputStream out = new ByteArrayOutputStream();

   public void beginSeq(int tag) {
      seqs.add(out);
      tags.add(tag);
      out = new ByteArrayOutputStream();
   }

   public void endSeq() {
      byte[] content = out.toByteArray();
      out = seqs.remove(seqs.size() - 1);
      writeTLV(tags.remove(tags.size() - 1), content);
   }

   public void encodeInt(int value) {
      encodeInt(value, 0x02);
   }

   public void encodeInt(int value, int tag) {
      // Two's complement, big endian, with the fewest bytes that keep the sign.
      int len = 4;
      while (len > 1) {
         int top = (value >> ((len - 1) * 8 - 1)) & 0x1ff;
         if (top != 0 && top != 0x1ff) break;
         len--;
      }
      byte[] b = new byte[len];
      for (int i = 0; i < len; i++) {
         b[i] = (byte) (value >> ((len - 1 - i) * 8));
      }
      writeTLV(tag, b);
   }

   public void encodeString(String value, boolean utf8) throws UnsupportedEncodingException {
      encodeOctetString(value == null ? new byte[0] : value.getBytes(utf8 ? "UTF-8" : "ISO-8859-1"), 0x04);
   }

   public void encodeOctetString(byte[] value, int tag) {
      writeTLV(tag, value);
   }

   /**
    * The encoded data; only complete once every sequence is ended.
    */
   public byte[] getBuf() {
      return out.toByteArray();
   }

   public int getDataLen() {
      return out.size();
   }

   private void writeTLV(int tag, byte[] content) {
      out.write(tag);
      int len = content.length;
      if (len < 0x80) {
         out.write(len);
      } else {
         int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
         out.write(0x80 | n);
         for (int i = n - 1; i >= 0; i--) {
            out.write(len >> (i * 8));
         }
      }
      out.write(content, 0, len);
   }
}
