/* Stand-in for the Weibo SDK's OAuth 2 access token (a sign-in service, not rebuilt): the values of a sign-in
   answer; expires_in, in seconds, becomes an expiry time in milliseconds. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Reads a sign-in Bundle into a token; a null Bundle gives null, and missing keys give empty
 * strings. An expires_in of "3600" becomes now plus 3,600,000 ms, while a missing or non-numeric
 * value gives 0.
 */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.setUid(bundle.getString("uid", ""));
        result.setToken(bundle.getString("access_token", ""));
        result.setRefreshToken(bundle.getString("refresh_token", ""));
        try {
            result.setExpiresTime(System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in")) * 1000L);
        } catch (NumberFormatException e) {
            result.setExpiresTime(0);
        }
        return result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
