/*
 * Persists a Weibo OAuth2 token in the SharedPreferences file "com_weibo_sdk_android" under four
 * keys: uid, access_token, refresh_token and expires_in. saveToken writes the four values,
 * readToken rebuilds a token from them, and clear empties the whole file. Each of the three
 * methods returns early when the context is null.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存、读取和清除微博授权 Token。
 * 
 */
public class AccessTokenKeeper {
    /**
     * 保存 Token 对象到 SharedPreferences。
     * 
     * @param context 应用程序上下文环境
     * @param token Token 对象
     */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        // A null context or a null token leaves the stored values untouched, with no error
        // reported to the caller.
        if (context == null)
            return;
        
        if (token == null)
            return;
        
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", 
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        // The value from getExpiresTime is stored as a long, and readToken reads it back with 0 as
        // the default.
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }
    
    /**
     * 从 SharedPreferences 读取 Token 信息。
     * 
     * @param context 应用程序上下文环境
     * 
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken readToken(Context context){
        if (context == null)
            return null;
        
        // When nothing has been saved, readToken still returns a token object, holding empty
        // strings and an expiry of 0. Only a null context makes it return null.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", 
                Context.MODE_APPEND);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        
        return token;
    }
    
    /**
     * 清空 SharedPreferences 中 Token信息。
     * 
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context){
        if (context == null)
            return;
        
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", 
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // This removes every key in the preferences file, not just the four token keys.
        editor.clear();
        editor.commit();
    }
}
