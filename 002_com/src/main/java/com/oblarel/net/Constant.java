package com.oblarel.net;

public class Constant {
    // App id (placeholder value)
    public static final long appId = Long.parseLong("0000000000");
}
