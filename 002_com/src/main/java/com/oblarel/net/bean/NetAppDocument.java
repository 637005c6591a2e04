package com.oblarel.net.bean;

/**
 * A document of the app (a notice or agreement text), by name.
 */
public class NetAppDocument {
    public String name;
    public String content_zh;

    public String getName() {
        return name;
    }

    public String getContent_zh() {
        return content_zh;
    }
}
