/*
 * Checks e-mail addresses by pattern alone.
 */
package com.oblarel.utility;

import java.util.regex.Pattern;

/**
 * Text checks by regular expression.
 */
public class RegexUtils {
    /**
     * The whole string must match, and the domain needs a dot, so "a@b" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
