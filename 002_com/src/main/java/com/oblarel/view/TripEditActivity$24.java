/*
 * Click listener for a track photo that reads two view tags: the photo reference and a Boolean
 * that chooses between the local-photo viewer and the remote photo viewer.
 */
package com.oblarel.view;

import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.Utility;

class TripEditActivity$24 implements View.OnClickListener {
    final TripEditActivity tripEditActivity;

    TripEditActivity$24(TripEditActivity tripEditActivity) {
        this.tripEditActivity = tripEditActivity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.trackmiddle_tag);
        // The flag is read and unboxed before the null check on the reference, so every clickable
        // view must carry the remoteflag_tag Boolean.
        boolean localCache = ((Boolean) v.getTag(R.id.remoteflag_tag)).booleanValue();
        if (tag == null) {
            return;
        }
        if (localCache) {
            Utility.showLocalPhoto(this.tripEditActivity.activity, tag.toString());
        } else {
            Utility.showPhoto(this.tripEditActivity.activity, tag.toString());
        }
    }
}
