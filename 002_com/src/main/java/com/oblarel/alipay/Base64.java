/*
 * Base64 codec using the '+' and '/' alphabet and '=' padding. A static block fills two tables.
 * The encode table maps a 6-bit value to a character; the 128-entry decode table maps an ASCII
 * code to a 6-bit value, with -1 for characters outside the alphabet. encode turns each three
 * bytes into four characters. decode feeds characters into a bit buffer and emits a byte whenever
 * eight bits are ready.
 */
package com.oblarel.alipay;

public final class Base64 {
    private static char[] encodeTable = new char[64];
    private static byte[] decodeTable = new byte[128];

    private static char padChar = '=';

    static {
        int index;
        int i;

        // Every ASCII slot starts as -1, so decode can spot characters outside the alphabet with
        // one lookup.
        for (i = 0; i < 128; ++i)
            decodeTable[i] = -1;

        for (i = 'Z'; i >= 'A'; --i)
            decodeTable[i] = (byte) (i - 'A');

        for (i = 'z'; i >= 'a'; --i)
            decodeTable[i] = (byte) (i - 'a' + 26);

        for (i = '9'; i >= '0'; --i)
            decodeTable[i] = (byte) (i - '0' + 52);

        // 62 and 63 are the last two alphabet positions, matching encodeTable[62] and
        // encodeTable[63] below.
        decodeTable['+'] = 0x3E;
        decodeTable['/'] = 0x3F;

        // build translation table
        for (index = 0; index <= 25; ++index)
            encodeTable[index] = (char) ('A' + index);

        for (i = 0, index = 26; index <= 51; ++i, ++index)
            encodeTable[index] = (char) ('a' + i);

        for (i = 0, index = 52; index <= 61; ++i, ++index)
            encodeTable[index] = (char) ('0' + i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Encodes the bytes, padded with '=' to a multiple of four characters.
     */
    public static String encode(byte[] data) {
        // The capacity is exact: each started group of three bytes yields four characters, and an
        // empty array gives an empty string.
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            // Example: bytes 0x4D 0x61 give the values 19, 22 and 4, which are 'T', 'W' and 'E'.
            // The third byte is missing, so the fourth character is '=', giving TWE=.
            out.append(encodeTable[b0 >> 2]);
            out.append(encodeTable[((b0 & 0x03) << 4) | (b1 >> 4)]);
            out.append(i + 1 < data.length ? encodeTable[((b1 & 0x0f) << 2) | (b2 >> 6)] : padChar);
            out.append(i + 2 < data.length ? encodeTable[b2 & 0x3f] : padChar);
        }
        return out.toString();
    }

    /**
     * Decodes the text, skipping characters outside the alphabet such as line breaks; stops at the
     * padding.
     */
    public static byte[] decode(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(text.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == padChar) {
                break;
            }
            // The c >= 128 check comes first, so the lookup never indexes past the 128-entry
            // table.
            if (c >= 128 || decodeTable[c] == -1) {
                continue;
            }
            // Old high bits shift out of buffer over time. Only the newest bits+8 bits are ever
            // read, so the lost bits are never needed.
            buffer = (buffer << 6) | decodeTable[c];
            bits += 6;
            // Trace of TWE. T leaves 19 with 6 bits. W makes 1238 with 12 bits, writes 1238>>4 =
            // 77 (0x4D) and keeps 4 bits. E makes 79236 with 10 bits and writes (79236>>2)&0xff =
            // 97 (0x61). Fewer than eight bits left at the end are dropped.
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
