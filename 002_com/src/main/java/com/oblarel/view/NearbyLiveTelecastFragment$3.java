/*
 * Receives request and image-load results as Messages on the thread of the Looper it was built
 * under, and applies them to the fragment's list. arg1 selects the kind of result, and arg2
 * carries either a status (1 for success) or a row key. Each branch then updates the adapter data,
 * the list's refresh and load-more states, the loading view, or single row views found by tag. The
 * branches are separate ifs, so a message whose arg1 matches none of them, such as the -1 some
 * listeners post, changes nothing.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblarel.net.bean.NetGroupedFeeds;
import com.oblarel.net.bean.NetLive;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

class NearbyLiveTelecastFragment$3 extends Handler {
    final NearbyLiveTelecastFragment fragment;

    NearbyLiveTelecastFragment$3(NearbyLiveTelecastFragment paramNearbyLiveTelecastFragment) {
        this.fragment = paramNearbyLiveTelecastFragment;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        // arg1 is the request code, arg2 is 1 on success
        if (paramMessage.arg1 == 1) {
            // The first feed reply, whether it succeeded or failed, swaps the loading view for the
            // list. Clearing isFirstLoad keeps later refreshes from touching the loading view
            // again.
            if (this.fragment.isFirstLoad) {
                this.fragment.listView.setVisibility(0);
                this.fragment.loadingView.stopLoading();
                this.fragment.loadingView.setVisibility(8);
                this.fragment.isFirstLoad = false;
            }
            // On success the parsed feeds replace the adapter data wholesale, whereas code 0
            // appends. The refresh time is stamped with the current clock.
            if (paramMessage.arg2 == 1) {
                NetGroupedFeeds localNetGroupedFeeds = (NetGroupedFeeds) paramMessage.obj;
                this.fragment.adapter.groupedFeeds = localNetGroupedFeeds;
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
            } else {
                Utility.showToast(this.fragment.activity, 2131166111);
            }
            // This runs for both outcomes, so the pull-to-refresh header always leaves its busy
            // state.
            this.fragment.listView.onRefreshComplete();
        }
        if (paramMessage.arg1 == 0) {
            if (paramMessage.arg2 == 1) {
                NetGroupedFeeds localNetGroupedFeeds = (NetGroupedFeeds) paramMessage.obj;
                // The listener stores whatever the parser returned, so a null result is skipped
                // rather than handed to addData. The refresh time is still updated.
                if (localNetGroupedFeeds != null)
                    this.fragment.adapter.addData(localNetGroupedFeeds);
                this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
            } else {
                Utility.showToast(this.fragment.activity, 2131166111);
            }
            this.fragment.listView.onLoadMoreComplete();
        }
        if (paramMessage.arg1 == 2) {
            if (paramMessage.arg2 == 1) {
                // obj holds the row position as a boxed Integer. The flag and count change in
                // place instead of reloading the feed; for example, a row showing 4
                // recommendations shows 5 after this.
                int i = ((Integer) paramMessage.obj).intValue();
                NetLive localNetLive3 = this.fragment.adapter.getLive(i);
                localNetLive3.recommended = true;
                localNetLive3.recommendations = (1 + localNetLive3.recommendations);
                this.fragment.adapter.notifyDataSetChanged();
            }
            // This is cleared on failure as well as success, so another recommend or cancel
            // request may start.
            this.fragment.isRecommending = false;
        }
        // This mirrors code 2: a successful cancel clears the flag and lowers the count by one,
        // for example from 5 to 4.
        if (paramMessage.arg1 == 3) {
            if (paramMessage.arg2 == 1) {
                int i = ((Integer) paramMessage.obj).intValue();
                NetLive localNetLive2 = this.fragment.adapter.getLive(i);
                localNetLive2.recommended = false;
                localNetLive2.recommendations = (-1 + localNetLive2.recommendations);
                this.fragment.adapter.notifyDataSetChanged();
            }
            this.fragment.isRecommending = false;
        }
        if (paramMessage.arg1 == 10) {
            // Views are found by a tag prefix plus arg2; for example, arg2 = 7 looks up "img7" and
            // "pb7". A row that is not currently showing yields null and is skipped.
            ImageView localImageView = (ImageView) this.fragment.listView.findViewWithTag("img" + paramMessage.arg2);
            ProgressBar localProgressBar = (ProgressBar) this.fragment.listView.findViewWithTag("pb" + paramMessage.arg2);
            if ((localImageView != null) && (paramMessage.obj != null))
                localImageView.setImageBitmap((Bitmap) paramMessage.obj);
            // The progress bar is hidden even when the bitmap is null, so a failed load still
            // stops showing progress.
            if (localProgressBar != null)
                localProgressBar.setVisibility(8);
        }
        if (paramMessage.arg1 == 11) {
            ProgressBar localProgressBar = (ProgressBar) this.fragment.listView.findViewWithTag("pb" + paramMessage.arg2);
            if (localProgressBar != null)
                localProgressBar.setProgress(((Integer) paramMessage.obj).intValue());
        }
        if (paramMessage.arg1 == 12) {
            ImageView localImageView = (ImageView) this.fragment.listView.findViewWithTag("avatar" + paramMessage.arg2);
            if ((localImageView != null) && (paramMessage.obj != null))
                localImageView.setImageBitmap((Bitmap) paramMessage.obj);
        }
        // Unlike codes 10 and 12, only the view is null-checked here, so a null obj reaches
        // setImageBitmap and clears the image.
        if (paramMessage.arg1 == 13) {
            ImageView localImageView = (ImageView) this.fragment.listView.findViewWithTag("commentAvatar" + paramMessage.arg2);
            if (localImageView != null)
                localImageView.setImageBitmap((Bitmap) paramMessage.obj);
        }
        // Codes 4 and 5 act only when arg2 is 1, and obj is the row position. The adapter's user
        // record is changed first so that rebinding the row keeps the new value. After that, the
        // visible follow button, if there is one, gets a new background.
        if ((paramMessage.arg1 == 4) && (paramMessage.arg2 == 1)) {
            int k = ((Integer) paramMessage.obj).intValue();
            this.fragment.adapter.getLive(k).user.relationship = 2;
            ImageView localImageView = (ImageView) this.fragment.listView.findViewWithTag("follow" + k);
            Logger.debug("debug", "follow add");
            if (localImageView != null)
                localImageView.setBackgroundResource(2130837808);
        }
        if ((paramMessage.arg1 == 5) && (paramMessage.arg2 == 1)) {
            int j = ((Integer) paramMessage.obj).intValue();
            this.fragment.adapter.getLive(j).user.relationship = 1;
            ImageView localImageView = (ImageView) this.fragment.listView.findViewWithTag("follow" + j);
            Logger.debug("debug", "follow cancel");
            if (localImageView != null)
                localImageView.setBackgroundResource(2130837797);
        }
    }
}
