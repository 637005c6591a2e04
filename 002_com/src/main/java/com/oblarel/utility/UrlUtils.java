/*
 * Appends a query parameter to a URL string, or replaces an existing one, without parsing or
 * encoding the URL.
 */
package com.oblarel.utility;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    public static String appendParam(String url, String param, String value) {
        StringBuilder builder = new StringBuilder(url);
        // Examples: a.com gets ?p=v; a.com? and a.com?x=1& get p=v with no extra separator;
        // a.com?x=1 gets &p=v.
        if (builder.indexOf("?") == -1) {
            builder.append("?");
        } else if (builder.indexOf("?") != builder.length() - 1 &&
                !builder.toString().endsWith("&")) {
            builder.append("&");
        }
        builder.append(param).append("=").append(value);
        return builder.toString();
    }

    public static String setParam(String url, String param, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }

        if (url.contains(param)) {
            // The lookbehind only matches param directly after ? or &, and Pattern.quote makes any
            // regex characters in its name literal. For a.com?page=1&x=2 with value 3 the result
            // is a.com?page=3&x=2, and every matching occurrence is replaced.
            String pattern = "(?<=[?&])(" + Pattern.quote(param) + "=[^&]*)";
            if (Pattern.compile(pattern).matcher(url).find() || !url.contains(param + "=")) {
                String replacement = param + "=" + value;
                // quoteReplacement keeps any $ or backslash in value literal.
                return url.replaceAll(pattern, Matcher.quoteReplacement(replacement));
            }
        }

        // Reached when param is absent or only appears inside another name, e.g. a.com?xpage=1
        // gains &page=v.
        return appendParam(url, param, value);
    }

    public static String addParam(String url, String param, String value) {
        return appendParam(url, param, value);
    }
}
