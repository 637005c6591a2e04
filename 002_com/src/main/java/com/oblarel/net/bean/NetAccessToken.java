/*
 * Holds the access token, its expiry value and the refresh token returned by the server.
 */
package com.oblarel.net.bean;

public class NetAccessToken {
    public String accessToken;
    public long expiresIn;
    public String refreshToken;
}
