/*
 * Handles a VIEW intent by reading the userid query parameter and opening UserInfoActivity for
 * that numeric id. It then finishes right away, so it shows no UI of its own.
 */
package com.oblarel.view.schemes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.oblarel.utility.Logger;
import com.oblarel.view.UserInfoActivity;

public class CUserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Logger.debug("debug", "useraction = " + action);
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String userid = uri.getQueryParameter("userid");
            Logger.debug("debug", "useraction uri = " + uri + "; userid = " + userid);
            // A missing parameter, or one that Long.parseLong rejects such as "12a", opens
            // nothing, and the activity still closes.
            if (userid != null) {
                try {
                    UserInfoActivity.startForUser(this, Long.parseLong(userid));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }
}
