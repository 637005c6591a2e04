/*
 * Fills the ShareData for a spot just before a share runs, or returns false to stop it. Title,
 * text and link come from the list field, or from the activity's trip when list is null and the
 * platform is SINA_WEIBO. The link gets the signed-in user's btid and a per-platform sns_share
 * code, and data gets a default bitmap when it has no image. Both fields must be set by the
 * caller; recordShare reads activity.spotList, not list.
 */
package com.oblarel.view;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.SpotList;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

class SpotShareContentCallback implements SocialShare.CustomContentCallback {
    SpotDisplaysDetailsActivity activity;
    SpotList list;

    @Override
    public boolean allowShare(ShareData data, SharePlatform platform) {
        String title;
        String text;
        String urlString;
        // For SINA_WEIBO with a null list, the trip text and the trip's share URL are used; other
        // platforms stop the share when list is null.
        if (platform == SharePlatform.SINA_WEIBO) {
            if (list == null) {
                text = String.format("#云途游记推荐# 迷恋大海的碧绿，渴望天空的湛蓝。希望有一天能拎着行囊，让自己的心随清风流浪。我在@云途 发现了精彩游记%s，分享给大家共赏~#", activity.trip.getName());
                title = text;
                urlString = activity.trip.getShareUrl();
            } else {
                text = String.format("#云途故事推荐# 我在 @云途 发现了一个在%s", activity.buildSpotTitle(list));
                String spotText = list.getText();
                if (!TextUtils.isEmpty(spotText)) {
                    if (spotText.length() > 50) {
                        spotText = spotText.substring(0, 50) + "...";
                    }
                    spotText = ":" + spotText;
                }
                // A null spot text adds nothing here, and a text longer than 50 characters is cut
                // to 50 plus an ellipsis.
                title = text + (spotText == null ? "" : spotText);
                urlString = list.getShareUrl();
            }
        } else {
            if (list == null) return false;
            text = String.format(activity.getString(R.string.save_spot_share_wx_title), Utility.getSpotTitle(activity.context, list, activity.trip));
            title = String.format(activity.getString(R.string.save_spot_share_wx_content), "1", activity.trip.getName());
            urlString = list.getShareUrl();
        }
        // Returns false without a share URL, and with a toast when there is no network.
        if (TextUtils.isEmpty(urlString)) return false;
        if (!Utility.isNetworkConnected(activity.context)) {
            Utility.showToast(activity.context, R.string.toast_error_network);
            return false;
        }
        if (!data.hasImage()) {
            data.bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.im_oblarel_share_default);
        }
        long sourceUserId = UserCenter.getInstance(activity.getApplicationContext()).getNetId();
        if (sourceUserId != -1L) {
            urlString = UrlUtils.appendParam(urlString, "btid", sourceUserId + "");
        }
        // Appends the platform's sns_share code and records the share for 201, 202 or 101; other
        // platforms keep the link with only btid.
        switch (platform) {
            case WEIXIN_TIMELINE:
                urlString = UrlUtils.appendParam(urlString, "sns_share", "201");
                TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetomoments));
                ShareStatisitc.recordShare("8", "8002", activity.spotList.getSpotId(), "201");
                break;
            case WEIXIN_FRIEND:
                urlString = UrlUtils.appendParam(urlString, "sns_share", "202");
                TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetofriends));
                ShareStatisitc.recordShare("8", "8002", activity.spotList.getSpotId(), "202");
                break;
            case SINA_WEIBO:
                urlString = UrlUtils.appendParam(urlString, "sns_share", "101");
                TCAgent.onEvent(CrashApplication.getInstance(), CrashApplication.getInstance().getString(R.string.tc_event_click_spotshare), CrashApplication.getInstance().getString(R.string.tc_label_sharetoweibo));
                ShareStatisitc.recordShare("8", "8002", activity.spotList.getSpotId(), "101");
                break;
            default:
                break;
        }
        // The variable text goes into data.title and title into data.text.
        data.title = text;
        data.text = title;
        data.webUrl = urlString;
        return true;
    }
}
