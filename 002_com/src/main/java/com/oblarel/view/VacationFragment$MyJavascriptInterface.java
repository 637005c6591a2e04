/*
 * Bridges JavaScript on the fragment's web page to native screens. Each @JavascriptInterface
 * method can be called from the page, and most build an Intent from their arguments and start an
 * activity through the host fragment. The bridge keeps no state of its own beyond the fragment
 * passed in at construction, and it reads and writes that fragment's webView, hostActivity,
 * hunterManager and comment and evaluation fields. Progress and dialog display are wrapped in
 * small nested Runnable classes and posted to the web view. The dialog listeners report the user's
 * choice back to the page by loading a formatted callback URL. Many methods are overloads that
 * differ only in extra arguments, so the page selects a behaviour by how many arguments it passes.
 */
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

    /**
     * The host fragment; every bridge call reads or changes its fields, so the bridge must be
     * built with the fragment whose page it serves.
     */
    final VacationFragment fragment;

    public VacationFragment$MyJavascriptInterface(VacationFragment host)
    {
        fragment = host;
    }

    @JavascriptInterface
    public void setProgressDialog(boolean show)
    {
        // Bridge calls arrive on the WebView's JavaScript thread rather than the UI thread, so the
        // progress change is queued on the web view and applied later by ShowProgressRunnable.
        fragment.webView.post(new ShowProgressRunnable(this, show));
    }

    @JavascriptInterface
    public void showDialog(String title, String message, String negativeText, String positiveText, String url, String callbackUrl)
    {
        // The dialog is built here but shown only from ShowDialogRunnable on the web view's
        // thread. Both button listeners use callbackUrl as a format string: for example
        // "javascript:onDone(%s)" becomes "javascript:onDone(true)" on confirm and
        // "javascript:onDone(false)" on cancel. An empty or null callbackUrl means the page gets
        // no answer.
        OblaRelAlertDialog dialog = new OblaRelAlertDialog(fragment.hostActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(OblaRelAlertDialog.BUTTON_NEGATIVE, negativeText, new CancelClickListener(this, callbackUrl));
        dialog.setButton(OblaRelAlertDialog.BUTTON_POSITIVE, positiveText, new ConfirmClickListener(this, url, callbackUrl));
        fragment.webView.post(new ShowDialogRunnable(this, dialog));
    }

    @JavascriptInterface
    public void showOrder(long orderId)
    {
        Intent intent = new Intent(fragment.hostActivity, BookingDetailActivity.class);
        intent.putExtra("order_id", orderId);
        // Request code 2 identifies this booking-detail launch when its result returns to the
        // fragment.
        fragment.startActivityForResult(intent, 2);
    }

    @JavascriptInterface
    public void showOrderComment(long orderId, long l1, int i)
    {
        // Proceeds only when Utility.checkIntervalElapsed(500L) returns true; otherwise the call
        // has no effect. The order id and evaluateAsClient = true are stored on the fragment
        // before the comment-status request. showWriteHunterReview follows the same path with the
        // flag set to false, so the flag is what distinguishes the two callers.
        if (Utility.checkIntervalElapsed(500L))
        {
            fragment.evaluateOrderId = orderId;
            fragment.evaluateAsClient = true;
            fragment.hunterManager.getCommentStatus(fragment.evaluateOrderId, fragment.evaluationListener, 0);
        }
    }

    @JavascriptInterface
    public void showSpotDetailComment(long spotId, long commentId)
    {
        SpotDisplaysDetailsActivity.launchWithCommentId(fragment.hostActivity, String.valueOf(spotId), String.valueOf(commentId));
    }

    @JavascriptInterface
    public void showTripComments(long tripId, long commentsId)
    {
        LifeStoriesCommentsActivity.start(fragment.getActivity(), String.valueOf(tripId), String.valueOf(commentsId), "", false, 0, 0);
    }

    @JavascriptInterface
    public void showToast(String message)
    {
        Utility.showToastMessage(fragment.hostActivity, message);
    }

    @JavascriptInterface
    public void showWriteHunterReview(long orderId)
    {
        // Same guarded path as showOrderComment, but evaluateAsClient is false. Anything that
        // reads the fragment after the request sees this order with the flag cleared.
        if (Utility.checkIntervalElapsed(500L))
        {
            fragment.evaluateOrderId = orderId;
            fragment.evaluateAsClient = false;
            fragment.hunterManager.getCommentStatus(fragment.evaluateOrderId, fragment.evaluationListener, 0);
        }
    }

    @JavascriptInterface
    public void startBrowseTripActivity(long tripId)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, BrowseTripActivity.class);
        intent.putExtra("tripId", tripId);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startBrowseTripActivity(long tripId, long trackId)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, BrowseTripActivity.class);
        intent.putExtra("tripId", tripId);
        // -1 means "no track". In that case the extra is left out rather than sent as -1, so the
        // trip screen finds no trackId key at all. startLoginAndBrowseTrip depends on this when it
        // passes its waypointId through.
        if (trackId != -1L)
            intent.putExtra("trackId", trackId);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startCommentActivity(long tripId, long trackId)
    {
        android.content.Intent intent = new Intent();
        // The ids are saved on the fragment before the login check, so they remain available if
        // the user is sent to log in first. The comment screen is then started from these fields,
        // not from the arguments.
        fragment.commentTripId = tripId;
        fragment.commentTrackId = trackId;
        // A user id of -1 from UserCenter means nobody is logged in. The login screen uses request
        // code 0 and the comment screen uses request code 1, which lets the fragment's results
        // tell the two paths apart.
        if (UserCenter.getInstance(fragment.hostActivity).getUserId() == -1L)
        {
            intent.setClass(fragment.hostActivity, LoginActivity.class);
            fragment.startActivityForResult(intent, 0);
            return;
        } else
        {
            intent.setClass(fragment.hostActivity, CommentsActivity.class);
            intent.putExtra("tripId", fragment.commentTripId);
            intent.putExtra("trackId", fragment.commentTrackId);
            intent.putExtra("inrush", true);
            fragment.startActivityForResult(intent, 1);
            return;
        }
    }

    @JavascriptInterface
    public void startCommentActivity(long tripId, long trackId, long l2)
    {
        android.content.Intent intent = new Intent();
        fragment.commentTripId = tripId;
        fragment.commentTrackId = trackId;
        if (UserCenter.getInstance(fragment.hostActivity).getUserId() == -1L)
        {
            intent.setClass(fragment.hostActivity, LoginActivity.class);
            fragment.startActivityForResult(intent, 0);
            return;
        } else
        {
            intent.setClass(fragment.hostActivity, CommentsActivity.class);
            intent.putExtra("tripId", fragment.commentTripId);
            intent.putExtra("trackId", fragment.commentTrackId);
            intent.putExtra("inrush", true);
            // The only difference from the two-argument overload: click_type 101 is added for the
            // comment screen. The login check and request codes 0 and 1 are the same.
            intent.putExtra("click_type", 101);
            fragment.startActivityForResult(intent, 1);
            return;
        }
    }

    @JavascriptInterface
    public void startLifeStoryEditActivity(String type, String id)
    {
        LifeStoryActivity.launchWithProductType(fragment.hostActivity, type, id);
        // The refresh receiver is registered only while the fragment is attached (getActivity() is
        // non-null). A detached fragment still launches the editor, but it does not listen for
        // "action_refresh_webview" local broadcasts.
        if (fragment.getActivity() != null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_refresh_webview");
            LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(fragment.refreshReceiver, filter);
        }
    }

    @JavascriptInterface
    public void startLoginAndBrowseTrip(long tripId, long waypointId)
    {
        // When logged out (user id -1), the login screen is started, not for a result, with tripId
        // and waypointId as extras. When logged in, the waypoint is passed to
        // startBrowseTripActivity as its track id, so a waypointId of -1 opens the trip with no
        // trackId.
        if (UserCenter.getInstance(fragment.hostActivity).getUserId() == -1L)
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.hostActivity, LoginActivity.class);
            intent.putExtra("tripId", tripId);
            intent.putExtra("waypointId", waypointId);
            fragment.startActivity(intent);
            return;
        } else
        {
            startBrowseTripActivity(tripId, waypointId);
            return;
        }
    }

    @JavascriptInterface
    public void startPrivateMessageActivity(long userId, String userName)
    {
        // This two-argument form opens the combined notification and private-message screen on its
        // "private_message" tab. The four-argument overload instead opens PrivateMessageActivity
        // directly with type and product extras.
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, NotificationAndPrivateMessageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("currentTab", "private_message");
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startPrivateMessageActivity(long userId, String userName, int typeId, long productId)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, PrivateMessageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("type_id", typeId);
        intent.putExtra("product_id", productId);
        // A current mode of 2 from PrefUtils adds mode = 1; in any other mode the extra is absent.
        if (PrefUtils.getCurrentMode(fragment.hostActivity) == 2)
            intent.putExtra("mode", 1);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startSpotActivitiy(String name, String id, String type)
    {
        // Type "5" routes to the POI detail screen; any other type, including null, goes to
        // SpotActivity. In the POI branch, id passes through append(""), which turns a null into
        // the text "null". The SpotActivity branch passes id unchanged, so a null id stays null
        // there.
        if ("5".equals(type))
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.hostActivity, DestinationPoiDetailActivity.class);
            intent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            intent.putExtra("type", (new StringBuilder()).append("").append(type).toString());
            intent.putExtra("name", name);
            fragment.startActivity(intent);
            return;
        }
        android.content.Intent spotIntent = new Intent();
        spotIntent.setClass(fragment.hostActivity, SpotActivity.class);
        spotIntent.putExtra("name", name);
        spotIntent.putExtra("id", id);
        spotIntent.putExtra("type", type);
        fragment.startActivity(spotIntent);
    }

    @JavascriptInterface
    public void startSpotActivity(String name, String id, String type, String tag)
    {
        // Same routing as startSpotActivitiy, except that the SpotActivity branch also carries tag
        // and converts id to a string, so a null id arrives as "null" in both branches.
        if ("5".equals(type))
        {
            android.content.Intent intent = new Intent();
            intent.setClass(fragment.hostActivity, DestinationPoiDetailActivity.class);
            intent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            intent.putExtra("type", (new StringBuilder()).append("").append(type).toString());
            intent.putExtra("name", name);
            fragment.startActivity(intent);
            return;
        }
        android.content.Intent spotIntent = new Intent();
        spotIntent.setClass(fragment.hostActivity, SpotActivity.class);
        spotIntent.putExtra("name", name);
        spotIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
        spotIntent.putExtra("type", type);
        spotIntent.putExtra("tag", tag);
        fragment.startActivity(spotIntent);
    }

    @JavascriptInterface
    public void startSpotActivity(String name, String id, String type, String tag, long tipId)
    {
        // A null or empty tag ends the call without starting anything. The "map" test runs before
        // the type test, so tag "map" opens the map even when type is "5".
        if (tag == null || tag.isEmpty())
            return;
        if ("map".equals(tag))
        {
            android.content.Intent mapIntent = new Intent();
            // MapUtil's mode check decides which of the two map activities opens; both receive the
            // same id, type and name extras.
            if (MapUtil.isGoogleMapMode())
                mapIntent.setClass(fragment.hostActivity, SpotMapActivity.class);
            else
                mapIntent.setClass(fragment.hostActivity, AMapSpotMapActivity.class);
            mapIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            mapIntent.putExtra("type", type);
            mapIntent.putExtra("name", name);
            fragment.startActivity(mapIntent);
            // Called right after startActivity, so the map screen slides up while the current
            // screen stays in place.
            fragment.hostActivity.overridePendingTransition(R.anim.trip_slide_up_in, R.anim.trip_stay);
            return;
        }
        if ("5".equals(type))
        {
            // With type "5", the all-tips screen opens for this POI. tipId travels in a Bundle
            // under "tip_id" that is merged into the extras, so the receiver reads it as an
            // ordinary long extra.
            android.content.Intent tipsIntent = new Intent();
            tipsIntent.setClass(fragment.hostActivity, DestinationAllTipsActivity.class);
            tipsIntent.putExtra("poiId", (new StringBuilder()).append("").append(id).toString());
            tipsIntent.putExtra("type", type);
            Bundle bundle = new Bundle();
            bundle.putLong("tip_id", tipId);
            tipsIntent.putExtras(bundle);
            fragment.startActivity(tipsIntent);
            return;
        } else
        {
            android.content.Intent spotIntent = new Intent();
            spotIntent.setClass(fragment.hostActivity, SpotActivity.class);
            spotIntent.putExtra("name", name);
            spotIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            spotIntent.putExtra("type", type);
            spotIntent.putExtra("tag", tag);
            Logger.d("debug", "subTag");
            fragment.startActivity(spotIntent);
            return;
        }
    }

    @JavascriptInterface
    public void startSpotActivity(String name, String id, String type, String tag, long tipId, long l1)
    {
        // Tag and map handling match the five-argument overload; only the type "5" case differs.
        if (tag == null || tag.isEmpty())
            return;
        if ("map".equals(tag))
        {
            android.content.Intent mapIntent = new Intent();
            if (MapUtil.isGoogleMapMode())
                mapIntent.setClass(fragment.hostActivity, SpotMapActivity.class);
            else
                mapIntent.setClass(fragment.hostActivity, AMapSpotMapActivity.class);
            mapIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            mapIntent.putExtra("type", type);
            mapIntent.putExtra("name", name);
            fragment.startActivity(mapIntent);
            fragment.hostActivity.overridePendingTransition(R.anim.trip_slide_up_in, R.anim.trip_stay);
            return;
        }
        if ("5".equals(type))
        {
            // Here l1 chooses the screen. A value of 3 or more opens all tips with tipId; anything
            // lower opens the POI detail without it. For example, l1 = 3 opens
            // DestinationAllTipsActivity with tip_id, and l1 = 2 opens
            // DestinationPoiDetailActivity.
            if (l1 >= 3L)
            {
                android.content.Intent tipsIntent = new Intent();
                tipsIntent.setClass(fragment.hostActivity, DestinationAllTipsActivity.class);
                tipsIntent.putExtra("poiId", (new StringBuilder()).append("").append(id).toString());
                tipsIntent.putExtra("type", type);
                Bundle bundle = new Bundle();
                bundle.putLong("tip_id", tipId);
                tipsIntent.putExtras(bundle);
                fragment.startActivity(tipsIntent);
                return;
            } else
            {
                android.content.Intent poiIntent = new Intent();
                poiIntent.setClass(fragment.hostActivity, DestinationPoiDetailActivity.class);
                poiIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
                poiIntent.putExtra("type", (new StringBuilder()).append("").append(type).toString());
                poiIntent.putExtra("name", name);
                fragment.startActivity(poiIntent);
                return;
            }
        } else
        {
            android.content.Intent spotIntent = new Intent();
            spotIntent.setClass(fragment.hostActivity, SpotActivity.class);
            spotIntent.putExtra("name", name);
            spotIntent.putExtra("id", (new StringBuilder()).append("").append(id).toString());
            spotIntent.putExtra("type", type);
            spotIntent.putExtra("tag", tag);
            Logger.d("debug", "subTag");
            fragment.startActivity(spotIntent);
            return;
        }
    }

    @JavascriptInterface
    public void startSpotDetailActivity(long spotId)
    {
        // String.valueOf converts the numeric id into the string these launch helpers take; for
        // example, 1024 becomes "1024".
        SpotDisplaysDetailsActivity.launch(fragment.hostActivity, String.valueOf(spotId));
    }

    @JavascriptInterface
    public void startSpotDispalyFragmentActivity(long tripId)
    {
        SpotDisplaysFragmentActivity.launch(fragment.hostActivity, String.valueOf(tripId));
    }

    @JavascriptInterface
    public void startSpotDispalyLargerFragment(long tripId, long spotId)
    {
        SpotDisplaysFragmentActivity.launchWithSpot(fragment.hostActivity, String.valueOf(tripId), String.valueOf(spotId));
    }

    @JavascriptInterface
    public void startTripCommentsActivity(long tripId)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, TripCommentsActivity.class);
        intent.putExtra("tripId", tripId);
        intent.putExtra("inrush", true);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startTripCommentsActivity(long tripId, long l1)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, TripCommentsActivity.class);
        intent.putExtra("tripId", tripId);
        intent.putExtra("inrush", true);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void startUserInfoActivity(long userId, String s)
    {
        UserInfoActivity.launch(fragment.hostActivity, userId);
    }

    @JavascriptInterface
    public void startWebActivity(String url)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(fragment.hostActivity, WebViewActivity.class);
        // isLoadJS is set to true on every page opened this way, and the url is passed through as
        // given.
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", url);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void showFormattedToast(String text)
    {
        // Expected shape: "<prefix>+<points>\u79EF<suffix>"; anything else falls back to the default text
        String parts[] = text.replace("*", "").replace("+", "_").split("_");
        if (parts.length == 2)
        {
            String pointParts[] = parts[1].split("\u79EF");
            if (pointParts.length == 2)
            {
                Toast.makeText(fragment.hostActivity, Html.fromHtml((new StringBuilder()).append(parts[0]).append("<font color='#ffcb5b'>").append("+").append(pointParts[0]).append("</font>").append("\u79EF").append(pointParts[1]).toString()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // When the text does not match, a fixed HTML message with a highlighted "+15" is shown
        // instead.
        Toast.makeText(fragment.hostActivity, Html.fromHtml("\u5BA1\u6838\u6210\u529F\u540E\uFF0C<font color='#ffcb5b'>+15</font>\u79EF\u5206"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the page's loading indicator on the page's thread.
     */
    static class ShowProgressRunnable implements Runnable {
        /**
         * Holds the bridge whose fragment owns the progress indicator. show is captured when the
         * task is posted, so the value applied is the one the page passed.
         */
        final VacationFragment$MyJavascriptInterface bridge;
        final boolean show;

        ShowProgressRunnable(VacationFragment$MyJavascriptInterface bridge, boolean show) {
            this.bridge = bridge;
            this.show = show;
        }

        @Override
        public void run() {
            // Runs on the web view's thread, because this task is only ever queued through
            // webView.post.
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
            // The dialog is cancelled before the page is told, so the callback script runs after
            // the dialog has already closed.
            dialog.cancel();
            if (!TextUtils.isEmpty(callbackUrl)) {
                // Boolean false fills the callback's format placeholder; a callbackUrl with no
                // placeholder is loaded unchanged.
                bridge.fragment.webView.loadUrl(String.format(callbackUrl, false));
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
            // The link opens only when url is non-empty and parses with a scheme other than the
            // in-app one checked here. A relative address such as "page.html" has a null scheme
            // and is skipped, as is an in-app link. In every case the dialog still closes and the
            // callback still fires.
            if (!TextUtils.isEmpty(url)) {
                String scheme = Uri.parse(url).getScheme();
                if (scheme != null && !"oblarel".equals(scheme)) {
                    Utility.openUrl(url, bridge.fragment.hostActivity.getApplicationContext());
                }
            }
            dialog.cancel();
            if (!TextUtils.isEmpty(callbackUrl)) {
                // true here versus false in CancelClickListener is the only way the page learns
                // which button was pressed.
                bridge.fragment.webView.loadUrl(String.format(callbackUrl, true));
            }
        }
    }

    /**
     * Shows the page's dialog on the page's thread.
     */
    static class ShowDialogRunnable implements Runnable {
        final VacationFragment$MyJavascriptInterface bridge;
        /**
         * The dialog built in showDialog, with both button listeners already attached; run only
         * has to show it.
         */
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
