/*
 * Pairs a url with a type string; the empty constructor leaves both null.
 */
package com.oblarel.net.bean;

public class NetSpotTools {

    public NetSpotTools(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public NetSpotTools() {

    }

    public String url;

    public String type;

}
