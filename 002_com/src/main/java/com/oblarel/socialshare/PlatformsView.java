/*
 * The contract for the chooser UI. init supplies a title, the platforms and a callback, and
 * createView builds the View to display. The lifecycle methods mirror those of the host activity,
 * and each callback reports either a chosen platform or a cancel.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface PlatformsView {

    public void init(String title, List<SharePlatform> platforms, OnShareChoosenCallback callback);

    public View createView(Context context);

    public void addOnShareChoosenCallback(OnShareChoosenCallback callback);

    public void onResume();

    public void onPause();

    public void onDestroy();

    public interface OnShareChoosenCallback {

        void onShareChoosen(SharePlatform sharePlatform);

        void onCancel();
    }
}
