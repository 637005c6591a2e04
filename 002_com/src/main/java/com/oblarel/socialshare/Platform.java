/*
 * Base class for a share target. Subclasses report whether the target is installed and supported
 * and carry out the share, and an optional listener is kept for them to use.
 */
package com.oblarel.socialshare;

import android.content.Context;

public abstract class Platform {

    protected OnShareListener shareListener;

    public void setOnShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    abstract public boolean isInstalled(Context context);

    abstract public boolean isSupported();

    abstract public void share(ShareData shareData);
}
