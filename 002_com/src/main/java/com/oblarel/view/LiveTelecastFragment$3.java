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

/**
 * Applies every network and image result on the handler's thread. arg1 picks the event. For
 * request events, arg2 of 1 means success. For image events (10 to 13), arg2 is the row position
 * used to build view tags. An arg1 of -1 matches no branch and is dropped.
 */
class LiveTelecastFragment$3 extends Handler {
   final LiveTelecastFragment fragment;

   LiveTelecastFragment$3(LiveTelecastFragment fragment) {
      this.fragment = fragment;
   }

   public void handleMessage(Message message) {
      // arg1 = 1: refreshed feeds
      if(message.arg1 == 1) {
         // The loading view is swapped for the list only once. The flag is cleared even when this
         // first refresh failed.
         if(this.fragment.isFirstLoad) {
            this.fragment.listView.setVisibility(0);
            this.fragment.loadingView.stopAnimation();
            this.fragment.loadingView.setVisibility(8);
            this.fragment.isFirstLoad = false;
         }

         if(message.arg2 == 1) {
            NetGroupedFeeds feeds = (NetGroupedFeeds)message.obj;
            this.fragment.adapter.feeds = feeds;
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
            int groupCount = this.fragment.adapter.getGroupCount();

            // All groups are collapsed after the feeds are replaced, and the selection returns to
            // group 0.
            for(int group = 0; group < groupCount; ++group) {
               this.fragment.listView.collapseGroup(group);
            }

            this.fragment.listView.setSelectedGroup(0);
         } else {
            Utility.showToast(this.fragment.activity, 2131166111);
         }

         // This runs on both success and failure, so the pull-to-refresh header is always
         // released.
         this.fragment.listView.onRefreshComplete();
      }

      // arg1 = 0: next page of feeds
      if(message.arg1 == 0) {
         if(message.arg2 == 1) {
            NetGroupedFeeds moreFeeds = (NetGroupedFeeds)message.obj;
            // Only this branch guards against a null page. The refresh branch assigns its result
            // without a check.
            if(moreFeeds != null) {
               this.fragment.adapter.addData(moreFeeds);
            }

            this.fragment.listView.setRefreshTime(Utility.formatTime(System.currentTimeMillis()));
         } else {
            Utility.showToast(this.fragment.activity, 2131166111);
         }

         // This runs on both outcomes so a later load-more is not left pending.
         this.fragment.listView.onLoadMoreComplete();
      }

      // arg1 = 2: recommendation added
      if(message.arg1 == 2) {
         if(message.arg2 == 1) {
            // obj carries the live id as a boxed Integer, widened here to long for the adapter
            // lookup.
            long liveId = (long)((Integer)message.obj).intValue();
            NetLive live = this.fragment.adapter.getLiveById(liveId);
            live.recommended = true;
            ++live.recommendations;
            this.fragment.adapter.notifyDataSetChanged();
         }

         // Cleared on failure too, so a failed request does not block the next recommend or
         // cancel.
         this.fragment.isRecommending = false;
      }

      // arg1 = 3: recommendation cancelled
      if(message.arg1 == 3) {
         if(message.arg2 == 1) {
            long liveId = (long)((Integer)message.obj).intValue();
            NetLive live = this.fragment.adapter.getLiveById(liveId);
            live.recommended = false;
            --live.recommendations;
            this.fragment.adapter.notifyDataSetChanged();
         }

         this.fragment.isRecommending = false;
      }

      // arg1 = 10: photo loaded
      if(message.arg1 == 10) {
         // Tags join a prefix and the position, for example "img3" and "pb3". A null lookup means
         // no view has that tag, and the update is skipped.
         ImageView photoImage = (ImageView)this.fragment.listView.findViewWithTag("img" + message.arg2);
         ProgressBar progressBar = (ProgressBar)this.fragment.listView.findViewWithTag("pb" + message.arg2);
         if(photoImage != null) {
            Bitmap bitmap = (Bitmap)message.obj;
            if(bitmap != null) {
               photoImage.setImageBitmap(bitmap);
            }
         }

         if(progressBar != null) {
            // The bar is hidden even when the bitmap is null.
            progressBar.setVisibility(8);
         }
      }

      // arg1 = 11: photo download progress
      if(message.arg1 == 11) {
         ProgressBar progressBar = (ProgressBar)this.fragment.listView.findViewWithTag("pb" + message.arg2);
         if(progressBar != null) {
            progressBar.setProgress(((Integer)message.obj).intValue());
         }
      }

      if(message.arg1 == 12) {
         ImageView avatarImage = (ImageView)this.fragment.listView.findViewWithTag("avatar" + message.arg2);
         if(avatarImage != null) {
            Bitmap bitmap = (Bitmap)message.obj;
            if(bitmap != null) {
               avatarImage.setImageBitmap(bitmap);
            }
         }
      }

      if(message.arg1 == 13) {
         ImageView commentAvatarImage = (ImageView)this.fragment.listView.findViewWithTag("commentAvatar" + message.arg2);
         if(commentAvatarImage != null) {
            commentAvatarImage.setImageBitmap((Bitmap)message.obj);
         }
      }

      // arg1 = 4: user followed
      if(message.arg1 == 4 && message.arg2 == 1) {
         long liveId = (long)((Integer)message.obj).intValue();
         // relationship becomes 2 after a follow and 1 after an unfollow.
         this.fragment.adapter.getLiveById(liveId).user.relationship = 2;
         // obj is the boxed Integer id, so the tag reads like "follow42".
         ImageView followImage = (ImageView)this.fragment.listView.findViewWithTag("follow" + message.obj);
         Logger.debug("debug", "follow add");
         if(followImage != null) {
            followImage.setBackgroundResource(2130837808);
         }
      }

      // arg1 = 5: user unfollowed
      if(message.arg1 == 5 && message.arg2 == 1) {
         long liveId = (long)((Integer)message.obj).intValue();
         this.fragment.adapter.getLiveById(liveId).user.relationship = 1;
         ImageView followImage = (ImageView)this.fragment.listView.findViewWithTag("follow" + message.obj);
         Logger.debug("debug", "follow cancel");
         if(followImage != null) {
            followImage.setBackgroundResource(2130837797);
         }
      }

   }
}
