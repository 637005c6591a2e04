/*
 * Sends a share of a single trip spot to WeChat moments, WeChat friends or Sina Weibo. The flow is
 * always share, then fillShareContent, then dispatchShare. share picks a cover image,
 * fillShareContent composes the title, text and link for the chosen platform, and dispatchShare
 * checks the link and network, appends tracking parameters, supplies a default bitmap if needed,
 * builds the SocialShare and records statistics. One static listener is attached to every share
 * and shows the success toast.
 */
package com.oblarel.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.Platform;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Date;
import java.util.List;

public class WxShareUtil {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every share. The toast uses the application instance, so it does not depend on the
     * caller's Context staying alive.
     */
    private static OnShareListener shareListener = new OnShareListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onShareToPlatform(SharePlatform platform) {
            Utility.showToast(CrashApplication.getInstance(), R.string.toast_share_success);
        }
    };
    static boolean sharing = false;

    public static void share(final Context context, final TripNew tripNew, final SpotList spotList,
                              final SharePlatform platform) {
        final SocialShare.Builder builder = new SocialShare.Builder();
        boolean hasImage = false;
        // An image is chosen only for a spot share. Without a spot, hasImage stays false.
        if (spotList != null) {
            String cover = tripNew.getCoverImage();
            List<SpotDetail> list = spotList.getDetailList();
            // The first detail photo, when present, replaces the trip cover.
            if (list != null && list.size() > 0) {
                cover = list.get(0).getPhoto();
            }
            // A path that exists on disk is sent as the full image; anything else is treated as a
            // remote address and sent only as the thumbnail. Both branches count as having an
            // image.
            if (new File(cover).exists()) { // 本地分享
                hasImage = true;
                builder.setImageUrl(cover);
            } else { // 云端分享
                hasImage = true;
                builder.setThumbUrl(cover);
            }
        }
        fillShareContent(context, tripNew, spotList, platform, builder, hasImage);
    }

    /**
     * 根据share中填充分享内容
     */
    private static void fillShareContent(Context context, final TripNew tripNew, final SpotList spotList, SharePlatform platform, SocialShare.Builder builder, boolean hasImage) {
        String title = "";
        String text = "";
        String url = "";
        if (platform == SharePlatform.SINA_WEIBO) {
            // For a trip share, url is left empty, so dispatchShare returns without sharing.
            if (spotList == null) { // 分享游记
                title = String.format("#云途游记推荐# 迷恋大海的碧绿，渴望天空的湛蓝。希望有一天能拎着行囊，让自己的心随清风流浪。我在@云途 发现了精彩游记%s，分享给大家共赏~#", tripNew.getName());
                url = "";
            } else { // 分享游记单个景点
                // The place name comes from getPoiName and may be an empty string.
                title = String.format("#云途故事推荐# 我在 @云途 发现了一个在%s", getPoiName(spotList));
                text = spotList.getText();
                if (!TextUtils.isEmpty(text)) {
                    // An 80-character description becomes its first 50 characters plus "...", and
                    // then ":" is prefixed, giving 54 characters. dispatchShare later appends this
                    // directly after the title.
                    if (text.length() > 50) {
                        text = text.substring(0, 50) + "...";
                    }
                    text = ":" + text;
                }
                url = spotList.getShareUrl();
            }
        } else {
            // This branch sets nothing, so the empty url again stops the share in dispatchShare.
            if (spotList == null) { // 分享游记
            } else { // 分享游记单个景点
                title = String.format(CrashApplication.getInstance().getString(R.string.save_spot_share_wx_title), Utility.getSpotTitle(CrashApplication.getInstance(), spotList, tripNew));
                // The content format receives the literal "1" and the trip name as its two
                // arguments.
                text = String.format(CrashApplication.getInstance().getString(R.string.save_spot_share_wx_content), "1", tripNew.getName());
                url = spotList.getShareUrl();
            }
        }
        dispatchShare(context, platform, title, text, url, spotList, builder, hasImage);
    }

    /**
     * Returns poi.name when it is non-empty. If the poi has no name, it uses the primary text when
     * that is non-empty, and otherwise a time-of-day period from the tour time's hour and minute.
     * If there is no poi at all, it returns an empty string.
     */
    private static String getPoiName(final SpotList spotList) {
        String temp = "";
        SpotList.NetPoi poi = spotList.getPoi();
        if (poi != null) {
            if (TextUtils.isEmpty(poi.name)) {
                Date date = ISODateUtils.parseDateTime(spotList.getDateTour());
                temp = Utility.getAccidentTimePeriod(date.getHours(), date.getMinutes());

                if (!TextUtils.isEmpty(spotList.getPrimary())) {
                    temp = spotList.getPrimary();
                }
            } else {
                temp = poi.name;
            }
        }
        return temp;
    }

    /**
     * 发送微信/微博请求
     */
    private static void dispatchShare(Context context, SharePlatform platform, String title, String text, String url, SpotList spotList, SocialShare.Builder builder, boolean hasImage) {
        // Aborts silently, with no toast, whenever fillShareContent produced no link. That covers
        // every trip-only share, which also guarantees that spotList is non-null in the
        // recordShare calls below.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!Utility.isNetworkConnected(CrashApplication.getInstance())) {
            Utility.showToast(CrashApplication.getInstance(), R.string.toast_error_network);
            return;
        }

        // 根据btid分享统计
        long btid = UserCenter.getInstance(context.getApplicationContext()).getNetId();
        // -1 means there is no network user id. Otherwise the id is added to the link so that
        // visits can be attributed to the sharer.
        if (btid != -1L) {
            url = UrlUtils.appendParam(url, "btid", "" + btid);
        }

        // Only reached when share found no cover, so a bitmap is always attached.
        if (!hasImage) {
            // 默认图
            final Resources resources = CrashApplication.getInstance().getResources();
            builder.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.im_oblarel_share_default));
        }

        switch (platform) {
            case WEIXIN_TIMELINE:
                Platform p = SharePlatform.WEIXIN_TIMELINE.createPlatform();
                // A WeChat share proceeds only if the client is installed. Otherwise nothing is
                // sent, shown or recorded.
                if (p != null && p.isInstalled(context)) {
                    // The sns_share code (201 moments, 202 friends, 101 Weibo) is added to the
                    // link and repeated in recordShare, so the link and the statistic carry the
                    // same code.
                    url = UrlUtils.appendParam(url, "sns_share", "201");
                    builder.setTitle(title)
                            .setText(text)
                            .setLinkUrl(url)
                            .setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE)
                            .setShareListener(shareListener)
                            .build().share(context);
                    TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetomoments));
                    ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "201");

                }
                break;
            case WEIXIN_FRIEND:
                p = SharePlatform.WEIXIN_FRIEND.createPlatform();
                if (p != null && p.isInstalled(context)) {
                    url = UrlUtils.appendParam(url, "sns_share", "202");
                    builder.setTitle(title)
                            .setText(text)
                            .setLinkUrl(url)
                            .setDefaultPlatform(SharePlatform.WEIXIN_FRIEND)
                            .setShareListener(shareListener)
                            .build().share(context);
                    TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetofriends));
                    ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "202");

                }
                break;
            case SINA_WEIBO:
                // Weibo is sent without an install check. Its title and text are merged into a
                // single text, and no separate title is set.
                url = UrlUtils.appendParam(url, "sns_share", "101");
                builder.setText(title + text)
                        .setLinkUrl(url)
                        .setDefaultPlatform(SharePlatform.SINA_WEIBO)
                        .setShareListener(shareListener)
                        .build().share(context);
                TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetoweibo));
                ShareStatisitc.recordShare("8", "8002", spotList.getSpotId(), "101");

                break;
        }

    }
}
