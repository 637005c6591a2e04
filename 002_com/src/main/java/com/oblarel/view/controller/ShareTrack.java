package com.oblarel.view.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.Utility;
import com.oblarel.view.LoginActivity;

/**
 * Shares the photo in view from a trip's photo browser: a tap on the share button asks a guest
 * to log in, else offers WeChat moments, WeChat friends and Weibo for the photo, its text and a
 * link to the trip.
 */
public class ShareTrack {

    /** What a web page hands over to share. */
    public static class WebShareData {
        public String text;
        public String photo;
        public String qqTitle;
        public String qqSummary;
        public String qqImage;
        public String wechatTitleFriend;
        public String wechatSummaryFriend;
        public String wechatTitleCircle;
        public String wechatSummaryCircle;
        public String wechatImage;
        public String shareUrl;
    }

    /** Told where something was shared, and whether it went through. */
    public interface OnTrackShareListener {
        void onShareToPlatform(SharePlatform platform, boolean success);
    }

    private final String tripName;
    private final long tripId;
    private final UserCenter userCenter;
    private final Activity activity;
    private NetTrack track;
    private View.OnClickListener onClickListener;

    public ShareTrack(String tripName, long tripId, View shareLayout, UserCenter userCenter, Activity activity) {
        this.tripName = tripName;
        this.tripId = tripId;
        this.userCenter = userCenter;
        this.activity = activity;
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                share();
            }
        });
    }

    /** The photo that a tap shares. */
    public void setNetTrack(NetTrack track) {
        this.track = track;
    }

    /** Also told of each tap on the share button, before sharing starts. */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void share() {
        if (userCenter.getUserId() == -1) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        if (track == null) {
            return;
        }
        new SocialShare.Builder()
                .setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE, SharePlatform.WEIXIN_FRIEND, SharePlatform.SINA_WEIBO})
                .setTitle(tripName)
                .setText(track.text == null ? tripName : track.text)
                .setImageUrl(track.photo)
                .setThumbUrl(track.photoSmall != null ? track.photoSmall : track.photo)
                .setLinkUrl("http://travel.example/trips/" + tripId)
                .setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        Utility.showToast(activity.getApplicationContext(), R.string.toast_share_success);
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .build().share(activity);
    }
}
