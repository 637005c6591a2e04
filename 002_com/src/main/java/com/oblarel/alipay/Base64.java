package com.oblarel.alipay;

public final class Base64 {
    private static char[] encodeTable = new char[64];
    /**
     * Covers ASCII only, so a char of 128 or above would index out of range. Entries not set below
     * stay -1 to mark invalid characters.
     */
    private static byte[] decodeTable = new byte[128];

    private static char padChar = '=';

    static {
        int index;
        int i;

        for (i = 0; i < 128; ++i)
            decodeTable[i] = -1;

        for (i = 'Z'; i >= 'A'; --i)
            decodeTable[i] = (byte) (i - 'A');

        for (i = 'z'; i >= 'a'; --i)
            decodeTable[i] = (byte) (i - 'a' + 26);

        for (i = '9'; i >= '0'; --i)
            decodeTable[i] = (byte) (i - '0' + 52);

        // 0x3E is 62 and 0x3F is 63, matching encodeTable[62] '+' and encodeTable[63] '/'.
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
}
