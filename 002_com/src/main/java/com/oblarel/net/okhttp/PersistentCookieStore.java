/*
 * Implements java.net.CookieStore with an in-memory map from URI host to cookies keyed by name
 * plus domain. That map is mirrored into a private SharedPreferences file so cookies survive
 * restarts. The file holds one entry per host, whose value is the comma-joined cookie keys, and
 * one "cookie_"-prefixed entry per cookie holding its SerializableHttpCookie form as uppercase
 * hex. The constructor loads that layout back; add, remove and removeAll change memory first and
 * then write the matching entries with a synchronous commit.
 */
package com.oblarel.net.okhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    /**
     * Outer key is the URI host and inner key comes from buildCookieKey; concurrent maps let
     * lookups run while other threads add or remove.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, HttpCookie>> cookies;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("OKHttp_CookiePrefsFile", Context.MODE_PRIVATE);
        cookies = new ConcurrentHashMap<>();

        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // Entries whose value does not start with "cookie_" are read as host lists; each
            // listed key's "cookie_" entry is decoded, and keys with no stored or decodable cookie
            // are dropped.
            if (entry.getValue() != null && !((String) entry.getValue()).startsWith("cookie_")) {
                String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
                for (String name : cookieNames) {
                    String encodedCookie = prefs.getString("cookie_" + name, null);
                    if (encodedCookie != null) {
                        HttpCookie decodedCookie = decodeCookie(encodedCookie);
                        if (decodedCookie != null) {
                            if (!cookies.containsKey(entry.getKey()))
                                cookies.put(entry.getKey(), new ConcurrentHashMap<String, HttpCookie>());
                            cookies.get(entry.getKey()).put(name, decodedCookie);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // An expired cookie removes any stored copy instead of being kept, so adding a cookie with
        // max-age 0 deletes it.
        String mapKey = buildCookieKey(uri, cookie);
        // save cookie into local store, or remove if expired
        if (!cookie.hasExpired()) {
            if (!cookies.containsKey(uri.getHost())) {
                // putIfAbsent keeps an inner map that another thread created in the meantime
                // rather than replacing it.
                cookies.putIfAbsent(uri.getHost(), new ConcurrentHashMap<String, HttpCookie>());
            }
            if (cookies.get(uri.getHost()) != null && mapKey != null) {
                cookies.get(uri.getHost()).put(mapKey, cookie);
            }
        } else {
            if (cookies.containsKey(uri.getHost())) {
                cookies.get(uri.getHost()).remove(mapKey);
            }
        }

        // save cookie into persistent store
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // The host entry is rewritten from the current key set, so it lists exactly the cookies
        // held in memory for that host.
        if (cookies.get(uri.getHost()) != null) {
            prefsWriter.putString(uri.getHost(), TextUtils.join(",", cookies.get(uri.getHost()).keySet()));
        }
        if (cookie.hasExpired()) {
            prefsWriter.remove("cookie_" + mapKey);
        } else {
            prefsWriter.putString("cookie_" + mapKey, encodeCookie(new SerializableHttpCookie(cookie)));
        }
        prefsWriter.commit();
    }

    /**
     * Plain concatenation of name and domain: a cookie named "sid" with no domain gives "sidnull".
     * The URI is unused, so equal name and domain under one host replace each other.
     */
    protected String buildCookieKey(URI uri, HttpCookie cookie) {
        return cookie.getName() + cookie.getDomain();
    }

    /**
     * Returns a new list with only the cookies stored under the URI's exact host; path is not
     * checked.
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        ArrayList<HttpCookie> ret = new ArrayList<HttpCookie>();
        if (cookies.containsKey(uri.getHost()))
            ret.addAll(cookies.get(uri.getHost()).values());
        return ret;
    }

    /**
     * Clears every entry in the preferences file, not only cookie entries, and then the memory
     * map.
     */
    @Override
    public boolean removeAll() {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.clear();
        prefsWriter.commit();
        cookies.clear();
        return true;
    }

    /**
     * Returns true only when the key was present for that host; otherwise nothing is written.
     */
    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        String mapKey = buildCookieKey(uri, cookie);
        if (cookies.containsKey(uri.getHost()) && cookies.get(uri.getHost()).containsKey(mapKey)) {
            cookies.get(uri.getHost()).remove(mapKey);

            SharedPreferences.Editor prefsWriter = prefs.edit();
            if (prefs.contains("cookie_" + mapKey)) {
                prefsWriter.remove("cookie_" + mapKey);
            }
            prefsWriter.putString(uri.getHost(), TextUtils.join(",", cookies.get(uri.getHost()).keySet()));
            prefsWriter.commit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<HttpCookie> getCookies() {
        ArrayList<HttpCookie> ret = new ArrayList<>();
        for (String key : cookies.keySet()) {
            ret.addAll(cookies.get(key).values());
        }
        return ret;
    }

    /**
     * Builds one URI per stored host string; a host that fails to parse is logged and left out.
     */
    @Override
    public List<URI> getURIs() {
        ArrayList<URI> ret = new ArrayList<>();
        for (String key : cookies.keySet()) {
            try {
                ret.add(new URI(key));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Java-serializes the wrapper and hex-encodes the bytes; a null argument or an IOException
     * gives null.
     */
    protected String encodeCookie(SerializableHttpCookie cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            return null;
        }

        return byteArrayToHex(os.toByteArray());
    }

    /**
     * Reverses encodeCookie; unreadable data gives null, which the constructor treats as no
     * cookie.
     */
    protected HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = hexToByteArray(cookieString);

        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d("PersistentCookieStore", "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    protected String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0 to 255, and values below 16 get a
            // leading 0 so each byte takes two digits: byte -1 gives FF and byte 10 gives 0A.
            int v = b & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }

        return sb.toString().toUpperCase(Locale.US);
    }

    protected byte[] hexToByteArray(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits becomes one byte, with the high digit shifted left by 4:
            // "0A" gives 0 * 16 + 10 = 10.
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }

        return data;
    }

}
