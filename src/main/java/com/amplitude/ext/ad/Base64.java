/*
 * Converts bytes to standard Base64 text with '=' padding and back, using two lookup tables filled
 * once in a static initializer. Encoding packs each three input bytes into four 6-bit indices into
 * encodeTable. Decoding strips padding, maps each character back through decodeTable and unpacks
 * four 6-bit values into up to three bytes, throwing IllegalArgumentException on bad input.
 */
package com.amplitude.ext.ad;

public class Base64 {
    private final static char[] encodeTable = new char[64];
    private final static byte[] decodeTable = new byte[128];

    static {
        // The loops fill encodeTable in the order A-Z, a-z, 0-9, '+', '/', so each character's
        // index equals the 6-bit value it encodes.
        int k = 0;
        for (char i = 'A'; i <= 'Z'; i++, k++)
            encodeTable[k] = i;
        for (char i = 'a'; i <= 'z'; i++, k++)
            encodeTable[k] = i;
        for (char i = '0'; i <= '9'; i++, k++)
            encodeTable[k] = i;
        encodeTable[k++] = '+';
        encodeTable[k++] = '/';

        // Every ASCII code starts as -1, meaning not part of the alphabet; the next loop
        // overwrites the 64 valid ones with their values.
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (byte i = 0; i < 64; i++) {
            decodeTable[encodeTable[i]] = i;
        }
    }

    public static String encode(byte[] b) {
        return new String(encode(b, 0, b.length));
    }

    public static char[] encode(byte[] src, int len) {
        return encode(src, 0, len);
    }

    public static char[] encode(byte src[], int off, int len) {
        // number of output characters that carry data; the rest is '=' padding
        int dataLen = (len * 4 + 2) / 3;
        // Output is always whole groups of four characters. For len 4, charsLen is 8 and dataLen
        // is 6, so the last two characters become '='.
        int charsLen = (len + 2) / 3 * 4;
        char[] char_dst = new char[charsLen];

        int i = off;
        int end = off + len;
        int k = 0;
        while (i < end) {
            int a1 = src[i++] & 0xff;
            // A short final group reads its missing bytes as 0; the dataLen checks below turn
            // their characters into padding.
            int a2 = ((i < end) ? (src[i++] & 0xff) : (0));
            int a3 = ((i < end) ? (src[i++] & 0xff) : 0);
            int b1 = a1 >>> 2;
            int b2 = ((a1 & 0x3) << 4) | (a2 >>> 4);
            int b3 = ((a2 & 0xf) << 2) | (a3 >>> 6);
            int b4 = a3 & 0x3f;
            char_dst[k++] = encodeTable[b1];
            char_dst[k++] = encodeTable[b2];
            char_dst[k] = (k < dataLen) ? encodeTable[b3] : '=';
            k++;
            char_dst[k] = (k < dataLen) ? encodeTable[b4] : '=';
            k++;
        }
        return char_dst;
    }

    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    public static byte[] decode(char[] src) {
        return decode(src, 0, src.length);
    }

    public static byte[] decode(char[] src, int off, int len) {
        if (len % 4 != 0) {
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Trailing '=' only mark a short last group, so they are dropped before sizing. For
        // "TWE=", len becomes 3 and olen 2.
        while (len > 0 && src[off + len - 1] == '=') {
            len--;
        }
        int olen = len * 3 / 4;
        byte[] out = new byte[olen];

        int i = off;
        int end = off + len;
        int k = 0;
        while (i < end) {
            char b1 = src[i++];
            char b2 = src[i++];
            // A stripped group gets 'A', which decodes to 0, in place of its missing characters.
            char b3 = (i < end) ? src[i++] : 'A';
            char b4 = (i < end) ? src[i++] : 'A';

            // Checked first because decodeTable has only 128 entries.
            if (b1 > 127 || b2 > 127 || b3 > 127 || b4 > 127)
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");
            byte c1 = decodeTable[b1];
            byte c2 = decodeTable[b2];
            byte c3 = decodeTable[b3];
            byte c4 = decodeTable[b4];
            if (c1 < 0 || c2 < 0 || c3 < 0 || c4 < 0)
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");
            int o1 = ((c2 & 0xf) << 4) | (c3 >>> 2);
            int o2 = ((c3 & 3) << 6) | c4;
            out[k++] = (byte) ((c1 << 2) | (c2 >>> 4));
            // These guards keep the last, shorter group from writing past olen.
            if (k < olen) {
                out[k++] = (byte) o1;
            }
            if (k < olen) {
                out[k++] = (byte) o2;
            }
        }
        return out;
    }

    private Base64() {
    }
}
