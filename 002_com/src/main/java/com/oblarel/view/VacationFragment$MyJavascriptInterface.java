package com.oblarel.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.map.MapUtil;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.Utility;

public class VacationFragment$MyJavascriptInterface
{

    final VacationFragment fragment;

    public VacationFragment$MyJavascriptInterface(VacationFragment vacationfragment)
    {
        fragment = vacationfragment;
    }

    @JavascriptInterface
    public void setProgressDialog(boolean flag)
    {
        fragment.e.post(new ShowProgressRunnable(this, flag));
    }

    @JavascriptInterface
    public void showDialog(String s, String s1, String s2, String s3, String s4, String s5)
    {
        OblaRelAlertDialog breadtripalertdialog = new OblaRelAlertDialog(fragment.g);
        breadtripalertdialog.setTitle(s);
        breadtripalertdialog.setMessage(s1);
        breadtripalertdialog.setButton(OblaRelAlertDialog.BUTTON_NEGATIVE, s2, new CancelClickListener(this, s5));
        breadtripalertdialog.setButton(OblaRelAlertDialog.BUTTON_POSITIVE, s3, new ConfirmClickListener(this, s4, s5));
        fragment.e.post(new ShowDialogRunnable(this, breadtripalertdialog));
    }

    @JavascriptInterface
    public void showOrder(long l)
    {
        Intent intent = new Intent(fragment.g, BookingDetailActivity.class);
        intent.putExtra("order_id", l);
        fragment.startActivityForResult(intent, 2);
    }

    @JavascriptInterface
    public void showOrderComment(long l, long l1, int i)
    {
        if (Utility.checkIntervalElapsed(500L))
        {
            fragment.ao = l;
            fragment.ap = true;
            fragment.at.getCommentStatus(fragment.ao, fragment.av, 0);
        }
    }

    @JavascriptInterface
    public void showSpotDetailComment(long l, long l1)
    {
        SpotDisplaysDetailsActivity.launchWithCommentId(fragment.g, String.valueOf(l), String.valueOf(l1));
    }

    @JavascriptInterface
    public void showTripComments(long l, long l1)
    {
        LifeStoriesCommentsActivity.start(fragment.getActivity(), String.valueOf(l), String.valueOf(l1), "", false, 0, 0);
    }

    @JavascriptInterface
    public void showToast(String s)
    {
        Utility.showToastMessage(fragment.g, s);
    }

    @JavascriptInterface
    public void showWriteHunterReview(long l)
    {
        if (Utility.checkIntervalElapsed(500L))
        {
            fragment.ao = l;
            fragment.ap = false;
            fragment.at.getCommentStatus(fragment.ao, fragment.av, 0);
        }
    }

    @JavascriptInterface
    public void startBrowseTripActivity(long l)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, BrowseTripActivity.class);
        intent.putExtra("tripId", l);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startBrowseTripActivity(long l, long l1)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, BrowseTripActivity.class);
        intent.putExtra("tripId", l);
        if (l1 != -1L)
            intent.putExtra("trackId", l1);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startCommentActivity(long l, long l1)
    {
        android.content.Intent intent = new Intent();
        fragment.am = l;
        fragment.an = l1;
        if (UserCenter.getInstance(fragment.g).getUserId() == -1L)
        {
            intent.setClass(fragment.g, LoginActivity.class);
            fragment.startActivityForResult(intent, 0);
            return;
        } else
        {
            intent.setClass(fragment.g, CommentsActivity.class);
            intent.putExtra("tripId", fragment.am);
            intent.putExtra("trackId", fragment.an);
            intent.putExtra("inrush", true);
            fragment.startActivityForResult(intent, 1);
            return;
        }
    }

    @JavascriptInterface
    public void startCommentActivity(long l, long l1, long l2)
    {
        android.content.Intent intent = new Intent();
        fragment.am = l;
        fragment.an = l1;
        if (UserCenter.getInstance(fragment.g).getUserId() == -1L)
        {
            intent.setClass(fragment.g, LoginActivity.class);
            fragment.startActivityForResult(intent, 0);
            return;
        } else
        {
            intent.setClass(fragment.g, CommentsActivity.class);
            intent.putExtra("tripId", fragment.am);
            intent.putExtra("trackId", fragment.an);
            intent.putExtra("inrush", true);
            intent.putExtra("click_type", 101);
            fragment.startActivityForResult(intent, 1);
            return;
        }
    }

    @JavascriptInterface
    public void startLifeStoryEditActivity(String s, String s1)
    {
        LifeStoryActivity.launchWithProductType(fragment.g, s, s1);
        if (fragment.getActivity() != null)
        {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("action_refresh_webview");
            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(fragment.aw, intentfilter);
        }
    }

    @JavascriptInterface
    public void startLoginAndBrowseTrip(long l, long l1)
    {
        if (UserCenter.getInstance(fragment.g).getUserId() == -1L)
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.g, LoginActivity.class);
            intent.putExtra("tripId", l);
            intent.putExtra("waypointId", l1);
            fragment.startActivity(intent);
            return;
        } else
        {
            startBrowseTripActivity(l, l1);
            return;
        }
    }

    @JavascriptInterface
    public void startPrivateMessageActivity(long l, String s)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, NotificationAndPrivateMessageActivity.class);
        intent.putExtra("user_id", l);
        intent.putExtra("user_name", s);
        intent.putExtra("currentTab", "private_message");
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startPrivateMessageActivity(long l, String s, int i, long l1)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, PrivateMessageActivity.class);
        intent.putExtra("user_id", l);
        intent.putExtra("user_name", s);
        intent.putExtra("type_id", i);
        intent.putExtra("product_id", l1);
        if (PrefUtils.getCurrentMode(fragment.g) == 2)
            intent.putExtra("mode", 1);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startSpotActivitiy(String s, String s1, String s2)
    {
        if ("5".equals(s2))
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.g, DestinationPoiDetailActivity.class);
            intent.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent.putExtra("type", (new StringBuilder()).append("").append(s2).toString());
            intent.putExtra("name", s);
            fragment.startActivity(intent);
            return;
        }
        android.content.Intent intent1 = new Intent();
        intent1.setClass(fragment.g, SpotActivity.class);
        intent1.putExtra("name", s);
        intent1.putExtra("id", s1);
        intent1.putExtra("type", s2);
        fragment.startActivity(intent1);
    }

    @JavascriptInterface
    public void startSpotActivity(String s, String s1, String s2, String s3)
    {
        if ("5".equals(s2))
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.g, DestinationPoiDetailActivity.class);
            intent.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent.putExtra("type", (new StringBuilder()).append("").append(s2).toString());
            intent.putExtra("name", s);
            fragment.startActivity(intent);
            return;
        }
        android.content.Intent intent1 = new Intent();
        intent1.setClass(fragment.g, SpotActivity.class);
        intent1.putExtra("name", s);
        intent1.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
        intent1.putExtra("type", s2);
        intent1.putExtra("tag", s3);
        fragment.startActivity(intent1);
    }

    @JavascriptInterface
    public void startSpotActivity(String s, String s1, String s2, String s3, long l)
    {
        if (s3 == null || s3.isEmpty())
            return;
        if ("map".equals(s3))
        {
            android.content.Intent intent1 = new Intent();
            if (MapUtil.isGoogleMapMode())
                intent1.setClass(fragment.g, SpotMapActivity.class);
            else
                intent1.setClass(fragment.g, AMapSpotMapActivity.class);
            intent1.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent1.putExtra("type", s2);
            intent1.putExtra("name", s);
            fragment.startActivity(intent1);
            fragment.g.overridePendingTransition(R.anim.trip_slide_up_in, R.anim.trip_stay);
            return;
        }
        if ("5".equals(s2))
        {
            android.content.Intent intent2 = new Intent();
            intent2.setClass(fragment.g, DestinationAllTipsActivity.class);
            intent2.putExtra("poiId", (new StringBuilder()).append("").append(s1).toString());
            intent2.putExtra("type", s2);
            Bundle bundle = new Bundle();
            bundle.putLong("tip_id", l);
            intent2.putExtras(bundle);
            fragment.startActivity(intent2);
            return;
        } else
        {
            android.content.Intent intent3 = new Intent();
            intent3.setClass(fragment.g, SpotActivity.class);
            intent3.putExtra("name", s);
            intent3.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent3.putExtra("type", s2);
            intent3.putExtra("tag", s3);
            Logger.d("debug", "subTag");
            fragment.startActivity(intent3);
            return;
        }
    }

    @JavascriptInterface
    public void startSpotActivity(String s, String s1, String s2, String s3, long l, long l1)
    {
        if (s3 == null || s3.isEmpty())
            return;
        if ("map".equals(s3))
        {
            android.content.Intent intent1 = new Intent();
            if (MapUtil.isGoogleMapMode())
                intent1.setClass(fragment.g, SpotMapActivity.class);
            else
                intent1.setClass(fragment.g, AMapSpotMapActivity.class);
            intent1.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent1.putExtra("type", s2);
            intent1.putExtra("name", s);
            fragment.startActivity(intent1);
            fragment.g.overridePendingTransition(R.anim.trip_slide_up_in, R.anim.trip_stay);
            return;
        }
        if ("5".equals(s2))
        {
            if (l1 >= 3L)
            {
                android.content.Intent intent2 = new Intent();
                intent2.setClass(fragment.g, DestinationAllTipsActivity.class);
                intent2.putExtra("poiId", (new StringBuilder()).append("").append(s1).toString());
                intent2.putExtra("type", s2);
                Bundle bundle = new Bundle();
                bundle.putLong("tip_id", l);
                intent2.putExtras(bundle);
                fragment.startActivity(intent2);
                return;
            } else
            {
                android.content.Intent intent3 = new Intent();
                intent3.setClass(fragment.g, DestinationPoiDetailActivity.class);
                intent3.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
                intent3.putExtra("type", (new StringBuilder()).append("").append(s2).toString());
                intent3.putExtra("name", s);
                fragment.startActivity(intent3);
                return;
            }
        } else
        {
            android.content.Intent intent4 = new Intent();
            intent4.setClass(fragment.g, SpotActivity.class);
            intent4.putExtra("name", s);
            intent4.putExtra("id", (new StringBuilder()).append("").append(s1).toString());
            intent4.putExtra("type", s2);
            intent4.putExtra("tag", s3);
            Logger.d("debug", "subTag");
            fragment.startActivity(intent4);
            return;
        }
    }

    @JavascriptInterface
    public void startSpotDetailActivity(long l)
    {
        SpotDisplaysDetailsActivity.launch(fragment.g, String.valueOf(l));
    }

    @JavascriptInterface
    public void startSpotDispalyFragmentActivity(long l)
    {
        SpotDisplaysFragmentActivity.launch(fragment.g, String.valueOf(l));
    }

    @JavascriptInterface
    public void startSpotDispalyLargerFragment(long l, long l1)
    {
        SpotDisplaysFragmentActivity.launchWithSpot(fragment.g, String.valueOf(l), String.valueOf(l1));
    }

    @JavascriptInterface
    public void startTripCommentsActivity(long l)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, TripCommentsActivity.class);
        intent.putExtra("tripId", l);
        intent.putExtra("inrush", true);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startTripCommentsActivity(long l, long l1)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, TripCommentsActivity.class);
        intent.putExtra("tripId", l);
        intent.putExtra("inrush", true);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startUserInfoActivity(long l, String s)
    {
        UserInfoActivity.launch(fragment.g, l);
    }

    @JavascriptInterface
    public void startWebActivity(String s)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.g, WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", s);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void showFormattedToast(String s)
    {
        // Expected shape: "<prefix>+<points>\u79EF<suffix>"; anything else falls back to the default text
        String as[] = s.replace("*", "").replace("+", "_").split("_");
        if (as.length == 2)
        {
            String as1[] = as[1].split("\u79EF");
            if (as1.length == 2)
            {
                Toast.makeText(fragment.g, Html.fromHtml((new StringBuilder()).append(as[0]).append("<font color='#ffcb5b'>").append("+").append(as1[0]).append("</font>").append("\u79EF").append(as1[1]).toString()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(fragment.g, Html.fromHtml("\u5BA1\u6838\u6210\u529F\u540E\uFF0C<font color='#ffcb5b'>+15</font>\u79EF\u5206"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the page's loading indicator on the page's thread.
     */
    static class ShowProgressRunnable implements Runnable {
        final VacationFragment$MyJavascriptInterface bridge;
        final boolean show;

        ShowProgressRunnable(VacationFragment$MyJavascriptInterface bridge, boolean show) {
            this.bridge = bridge;
            this.show = show;
        }

        @Override
        public void run() {
            bridge.fragment.showProgress(show);
        }
    }

    /**
     * The page's dialog turned down: the dialog closes and the page's callback hears false.
     */
    static class CancelClickListener implements DialogInterface.OnClickListener {
        final VacationFragment$MyJavascriptInterface bridge;
        final String callbackUrl;

        CancelClickListener(VacationFragment$MyJavascriptInterface bridge, String callbackUrl) {
            this.bridge = bridge;
            this.callbackUrl = callbackUrl;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            if (!TextUtils.isEmpty(callbackUrl)) {
                bridge.fragment.e.loadUrl(String.format(callbackUrl, false));
            }
        }
    }

    /**
     * The page's dialog confirmed: a web address it names opens, the dialog closes and the page's
     * callback hears true.
     */
    static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final VacationFragment$MyJavascriptInterface bridge;
        final String url;
        final String callbackUrl;

        ConfirmClickListener(VacationFragment$MyJavascriptInterface bridge, String url, String callbackUrl) {
            this.bridge = bridge;
            this.url = url;
            this.callbackUrl = callbackUrl;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!TextUtils.isEmpty(url)) {
                String scheme = Uri.parse(url).getScheme();
                if (scheme != null && !"oblarel".equals(scheme)) {
                    Utility.openUrl(url, bridge.fragment.g.getApplicationContext());
                }
            }
            dialog.cancel();
            if (!TextUtils.isEmpty(callbackUrl)) {
                bridge.fragment.e.loadUrl(String.format(callbackUrl, true));
            }
        }
    }

    /**
     * Shows the page's dialog on the page's thread.
     */
    static class ShowDialogRunnable implements Runnable {
        final VacationFragment$MyJavascriptInterface bridge;
        final OblaRelAlertDialog dialog;

        ShowDialogRunnable(VacationFragment$MyJavascriptInterface bridge, OblaRelAlertDialog dialog) {
            this.bridge = bridge;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.show();
        }
    }

}
