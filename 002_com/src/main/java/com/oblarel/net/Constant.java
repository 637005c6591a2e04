package com.oblarel.net;

public class Constant {
    // App id (placeholder value)
    public static final long appId = Long.parseLong("0000000000");
    // The customer service account's chat user id
    public static final long ID_CUSTOEMER = 2387716150L;
}
