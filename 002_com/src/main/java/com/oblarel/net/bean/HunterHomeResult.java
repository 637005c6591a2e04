package com.oblarel.net.bean;

/**
 * The hunter home answer, {"status", "message", "data"}.
 */
public class HunterHomeResult {
    public HunterHomeData data;

    public HunterHomeData getData() {
        return data;
    }
}
