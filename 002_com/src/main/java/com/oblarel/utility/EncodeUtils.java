package com.oblarel.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL (UTF-8) and Base64 encoding of the values the app puts into URLs, headers and keys.
 */
public class EncodeUtils {
    private static final String UTF_8 = "UTF-8";

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String decodeUrl(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** True when the text holds a character that can't go into an HTTP header as is. */
    public static boolean needsEncoding(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return true;
            }
        }
        return false;
    }

    public static String encodeBase64(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
