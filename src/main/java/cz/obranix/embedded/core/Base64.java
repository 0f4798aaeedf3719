/*
 * Encodes bytes to Base64 text with the standard 64-character alphabet and decodes such text back,
 * using a 256-entry reverse table built once in the static block. decode skips characters outside
 * the alphabet, treats '=' as a zero-valued character, returns an empty array for null or empty
 * input, and returns null when the usable character count is not a multiple of four. encodeToChar
 * pads with '=' and can insert CRLF after every 76 output characters.
 */
package cz.obranix.embedded.core;

import java.util.Arrays;

public class Base64 {

        private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        private static final int[] DECODE_TABLE;

        static {
                DECODE_TABLE = new int[256];

                // Every slot starts at -1, meaning not a Base64 character; '=' is then mapped to 0
                // so padding counts toward the multiple-of-four check.
                Arrays.fill(DECODE_TABLE, -1);

                int length = ALPHABET.length;

                for (int i = 0; i < length; i++)
                        DECODE_TABLE[ALPHABET[i]] = i;

                DECODE_TABLE['='] = 0;
        }

        private static int decodeChar(char c) {
                // Characters above 255 fall outside the table and count as invalid.
                return (c < DECODE_TABLE.length) ? DECODE_TABLE[c] : -1;
        }

        public static final byte[] decode(String data) {

                final int length = (data != null) ? data.length() : 0;

                if (length == 0)
                        return new byte[0];

                int padding = 0;
                int temp = 0;

                for (int i = 0; i < length; i++)
                        if (decodeChar(data.charAt(i)) < 0)
                                temp++;

                // Example: "TWE=" has four usable characters and passes; five usable characters
                // would return null.
                if ((length - temp) % 4 != 0)
                        return null;

                for (int i = length; i > 1; --i) {
                        if (decodeChar(data.charAt(i - 1)) > 0)
                                break;

                        if (data.charAt(i - 1) == '=')
                                padding++;
                }

                // Output length is usable characters times 6 bits, divided by 8, minus the
                // trailing '=' count: "TWE=" gives 24 bits, 3 bytes, minus 1 padding, so a 2-byte
                // result.
                final int stringBits = (length - temp) * 6;

                temp = stringBits >> 3;

                final byte[] result = new byte[temp - padding];

                temp = 0;
                int pos = 0;
                int offset = 18;

                while (temp < result.length) {
                        int value = 0;
                        for (int j = 0; j < 4; ++j) {
                                // Invalid characters are skipped by undoing j, so each group
                                // collects exactly four usable sextets into one 24-bit value.
                                final int ch = decodeChar(data.charAt(pos++));

                                if (ch >= 0)
                                        value |= (ch << (offset - j * 6));
                                else
                                        j--;
                        }

                        result[temp++] = (byte) (value >> 16);

                        // Padding sextets are zero; the length checks stop before their bytes
                        // would be written.
                        if (temp < result.length) {
                                result[temp++] = (byte) (value >> 8);

                                if (temp < result.length)
                                        result[temp++] = (byte) value;
                        }
                }

                return result;
        }

        public static final char[] encodeToChar(byte[] data, boolean lineBreaks) {

                final int length = (data != null) ? data.length : 0;

                if (length == 0)
                        return new char[0];

                final int end = length - 1;
                final int charsCount = ((end / 3 + 1) << 2);
                // Example without line breaks: 5 bytes give end 4 and (4 / 3 + 1) * 4 = 8
                // characters. With line breaks, two extra chars are reserved per full 76-character
                // line except after the last one.
                final int buffSize = charsCount + ((lineBreaks) ? ((charsCount - 1) / 76 << 1) : 0);
                final char buffer[] = new char[buffSize];

                final int endPoint = (length / 3) * 3;

                int b0, b1, b2;
                int c = 0;
                int linePos = 0;

                int newLinePos = 0;

                // 19 groups of four characters make one 76-character line.
                if (lineBreaks)
                        newLinePos = 19;

                for (int i = 0; i < endPoint; i += 3) {

                        b0 = (data[i] & 0xff) << 16;

                        b1 = i + 1;
                        b0 |= (data[b1] & 0xff) << 8;

                        b2 = i + 2;
                        b0 |= data[b2] & 0xff;

                        buffer[c++] = ALPHABET[(b0 >>> 18) & 0x3f];
                        buffer[c++] = ALPHABET[(b0 >>> 12) & 0x3f];
                        buffer[c++] = ALPHABET[(b0 >>> 6) & 0x3f];
                        buffer[c++] = ALPHABET[b0 & 0x3f];

                        linePos++;

                        // The c < buffSize - 2 test keeps a break from being written after the
                        // final full group.
                        if (lineBreaks && linePos == newLinePos && c < buffSize - 2) {
                                linePos = 0;
                                buffer[c++] = '\r';
                                buffer[c++] = '\n';
                        }
                }

                // One or two leftover bytes fill the last four slots: with 5 bytes, bytes 3 and 4
                // are shifted into 18 bits giving three characters plus one '=', while a single
                // leftover byte gives two characters and "==".
                int length2 = length - endPoint;
                if (length2 > 0) {
                        b0 = (data[endPoint] & 0xff) << 10;

                        if (length2 == 2)
                                b0 |= (data[end] & 0xff) << 2;

                        b2 = buffSize - 4;
                        buffer[b2] = ALPHABET[b0 >> 12];
                        buffer[b2 + 1] = ALPHABET[(b0 >>> 6) & 0x3f];
                        buffer[b2 + 2] = (length2 == 2) ? ALPHABET[b0 & 0x3f] : '=';
                        buffer[b2 + 3] = '=';
                }

                return buffer;
        }

        public static final String encodeToString(byte[] data, boolean lineBreaks) {
                return new String(encodeToChar(data, lineBreaks));
        }
}
