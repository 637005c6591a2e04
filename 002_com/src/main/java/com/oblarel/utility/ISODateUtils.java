package com.oblarel.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ISO 8601 dates as the API server sends and takes them: "2016-05-01T08:30:00+08:00", with or
 * without fraction, zone ("Z" or an offset) or time part.
 */
public class ISODateUtils {
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    /** The date, or null when the text is empty or no ISO form. */
    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    public static Date parseDate(String text) { return parse(text); }

    public static Date parseDateTime(String text) { return parse(text); }

    public static Date parseIsoDate(String text) { return parse(text); }

    public static Date toDate(String text) { return parse(text); }

    /** The time (ms) in ISO form with the local offset. */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(millis));
    }

    public static String formatDate(long millis) { return format(millis); }

    /** The time (ms) in whole seconds since 1970. */
    public static long toTimestamp(long millis) {
        return millis / 1000;
    }
}
