/*
 * Part of the API server stand-in: one request, with its query, form fields (url-encoded or
 * multipart), uploaded files, path parameters and the logged-in user read from Authorization.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    /** A file part of a multipart body. */
    public static final class Upload {
        public final String contentType;
        public final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final Map<String, String> pathParams = new HashMap<>();
    public final Store store;
    private final HttpExchange exchange;
    private final byte[] body;

    Request(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getRawPath() == null ? "/"
                : decode(exchange.getRequestURI().getRawPath());
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
        this.body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(type);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A path parameter, form field or query parameter, in that order; null when absent. */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v == null) {
            v = form.get(name);
        }
        if (v == null) {
            v = query.get(name);
        }
        return v;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int intParam(String name, int fallback) {
        return (int) longParam(name, fallback);
    }

    public double doubleParam(String name, double fallback) {
        try {
            return Double.parseDouble(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean boolParam(String name, boolean fallback) {
        String v = param(name, "");
        return v.isEmpty() ? fallback : v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** A required parameter; a missing one answers 400. */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, 40000, "missing parameter " + name);
        }
        return v.trim();
    }

    /**
     * The token from Authorization. UserCenter keeps "token_type access_token" ("Token abc") and
     * the interceptor sends it as it is; a bare token works too.
     */
    public String token() {
        String auth = header("Authorization");
        if (auth == null) {
            return "";
        }
        auth = auth.trim();
        int space = auth.lastIndexOf(' ');
        return space >= 0 ? auth.substring(space + 1) : auth;
    }

    /** The logged-in user, or null for a guest or an unknown token. */
    public JSONObject viewer() {
        return store.userForToken(token());
    }

    /** The logged-in user; a guest or an unknown token answers 401, which logs the app out. */
    public JSONObject user() {
        JSONObject user = viewer();
        if (user == null) {
            throw new ApiError(401, 401, "login required");
        }
        return user;
    }

    public long viewerId() {
        JSONObject user = viewer();
        return user == null ? -1 : user.getLongValue("id");
    }

    /** The host the app called, for links back to this server. */
    public String host() {
        String host = header("Host");
        return host == null ? "127.0.0.1" : host;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(key)) {
                into.put(key, value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerAttribute(headers, "name");
            String fileName = headerAttribute(headers, "filename");
            String type = partType(headers);
            if (name != null) {
                // A part is a file when it names one, or when its body's type is not text.
                if (fileName != null || type != null && !type.toLowerCase().startsWith("text/")) {
                    files.put(name, new Upload(type == null ? "application/octet-stream" : type, data));
                } else if (!form.containsKey(name)) {
                    form.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttribute(String headers, String attribute) {
        String key = attribute + "=\"";
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            int i = line.indexOf("; " + key);
            if (i < 0) {
                i = line.indexOf(";" + key);
                if (i < 0) {
                    continue;
                }
                i += 1 + key.length();
            } else {
                i += 2 + key.length();
            }
            int end = line.indexOf('"', i);
            return end < 0 ? null : line.substring(i, end);
        }
        return null;
    }

    private static String partType(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                return line.substring(13).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
