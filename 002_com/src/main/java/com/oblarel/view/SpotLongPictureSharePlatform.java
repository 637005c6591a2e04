/*
 * Offers the long-picture share as a custom share platform: its name is the activity's
 * share_longer string, and the platform it returns always says it is supported and installed,
 * ignores the share data and calls activity.shareLongPicture(list). Both fields must be set before
 * use.
 */
package com.oblarel.view;

import android.content.Context;

import com.oblarel.R;
import com.oblarel.bean.SpotList;
import com.oblarel.socialshare.CustomSharePlatform;
import com.oblarel.socialshare.Platform;
import com.oblarel.socialshare.ShareData;

class SpotLongPictureSharePlatform implements CustomSharePlatform {
    SpotDisplaysDetailsActivity activity;
    SpotList list;

    @Override
    public String getName() {
        return activity.getString(R.string.share_longer);
    }

    @Override
    public Platform getPlatform() {
        return new Platform() {
            @Override
            public void share(ShareData data) {
                activity.shareLongPicture(list);
            }

            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean isInstalled(Context context) {
                return true;
            }
        };
    }
}
