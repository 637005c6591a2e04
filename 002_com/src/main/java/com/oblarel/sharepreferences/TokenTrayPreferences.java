package com.oblarel.sharepreferences;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

public class TokenTrayPreferences extends TrayPreferences {
    public static String userTokenKey = "user_token";

    public TokenTrayPreferences(Context context) {
        // Tray storage module named "user_token", at module version 1.
        super(context, "user_token", 1);
    }
}
