package com.oblarel.net.okhttp;

import java.io.Serializable;
import java.net.HttpCookie;

/**
 * HttpCookie is not Serializable, so it is wrapped for ObjectOutputStream.
 */
public class SerializableHttpCookie implements Serializable {
    private final transient HttpCookie cookie;
    private transient HttpCookie decodedCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        return decodedCookie != null ? decodedCookie : cookie;
    }
}
