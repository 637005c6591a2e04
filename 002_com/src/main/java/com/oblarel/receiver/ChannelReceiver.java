/*
 * Routes taps on push notifications to the right screen. onReceive reads the extras that
 * OblaRelPushMessageReceiver puts on its broadcast. When OblaRelActivity.active is false it opens
 * MainActivity with one forwarded extra; otherwise it opens a target screen directly. Two cases
 * need a server round trip first: a notification id fetches the message, and an order review
 * fetches comment status. Both answer through eventListener, which relies on the context, orderId
 * and userManager fields that onReceive set beforehand.
 */
package com.oblarel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.bookintdetail.BookingDetailActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateDetailActivity;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetChannelMessage;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetMessage;
import com.oblarel.utility.Logger;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.BrowseTripActivity;
import com.oblarel.view.DestinationPoiDetailActivity;
import com.oblarel.view.MainActivity;
import com.oblarel.view.SpotActivity;
import com.oblarel.view.ToastNetworkErrorActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.WebViewActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * Keeps the received extras and helpers in fields because the asynchronous eventListener callbacks
 * get only the response text and request type, yet still need the context, the order id and the
 * user manager.
 */
public class ChannelReceiver extends BroadcastReceiver {
    private long notificationId;
    private long tripId;
    private long userId;
    private String htmlUrl;
    private boolean hunter;
    private NetUserManager userManager;
    private Context context;
    /**
     * Request type tags are passed with each network call and echoed back to eventListener to pick
     * the branch that parses the response; requestTypeChannel tags the read-receipt call, whose
     * reply no branch handles.
     */
    private final int requestTypeMessage = 0;
    private final int requestTypeChannel = 1;
    private final int requestTypeCityHunter = 2;
    private NetCityHunterManager cityHunterManager;
    private long orderId;
    private NetChannelMessage.HunterReview hunterReview;
    private NetChannelMessage.Destination destination;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.e("receive message action = " + action);
        this.context = context;
        // Only the notification-tap action carries the extras read below. Any other action returns
        // here, after the IM action opens a chat with the sender id (-1 when absent) and the
        // sender name.
        if ((action == null) || (!"com.breadtravel.receiver.MESSAGE".equals(action))) {
            if("com.oblarel.receiver.IM.MESSAGE".equals(action))
            {
                OblaRelChatActivity.startChat(context, intent.getLongExtra("INTENT_PARAM_USER_ID", -1), intent.getStringExtra("from_user_name"), "");
            }
            return;
        }
        // Keys must match exactly what OblaRelPushMessageReceiver puts. Absent ids read as 0,
        // while the order extras default to -1, so the order_id > 0 test fails when they are
        // missing.
        notificationId = intent.getLongExtra("notificaionId", 0);
        tripId = intent.getLongExtra("tripId", 0);
        userId = intent.getLongExtra("userId", 0);
        htmlUrl = intent.getStringExtra("htmlUrl");
        hunter = intent.getBooleanExtra("hunter", false);
        destination = (NetChannelMessage.Destination) intent.getSerializableExtra("destination");
        hunterReview = (NetChannelMessage.HunterReview) intent.getSerializableExtra("evaluate_status");
        long order_id = intent.getLongExtra("order_id", -1);
        int order_status = intent.getIntExtra("order_status", -1);
        int push_type = intent.getIntExtra("push_type", -1);
        long product_id = intent.getLongExtra("product_id", -1);

        Logger.e("receiver notificationId = " + notificationId);
        // When OblaRelActivity.active is false, MainActivity is launched instead and gets only the
        // first extra that applies, in this order: notification id, user id, order, html url,
        // destination, review, hunter flag, trip id. The active branch below tests review and
        // hunter before html url and destination, so a message carrying several of them can route
        // differently in the two branches.
        if (!OblaRelActivity.active) {
            Intent tripIntent = new Intent(this.context, MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an activity, and every launch
            // in this class sets it.
            tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (notificationId != 0) {
                tripIntent.putExtra("notificaionId", notificationId);
            } else if (userId != 0) {
                tripIntent.putExtra("userId", userId);
            } else if (order_id > 0) {
                tripIntent.putExtra("order_id", order_id);
                tripIntent.putExtra("product_id", product_id);
                tripIntent.putExtra("push_type", push_type);
                tripIntent.putExtra("order_status", order_status);
            } else if (htmlUrl != null && !htmlUrl.isEmpty()) {
                tripIntent.putExtra("html_url", htmlUrl);
            } else if (destination != null) {
                tripIntent.putExtra("destination", destination);
            } else if (hunterReview != null) {
                tripIntent.putExtra("review", hunterReview);
            } else if (hunter) {
                tripIntent.putExtra("hunter", hunter);
            } else {
                tripIntent.putExtra("tripId", tripId);
            }
            this.context.startActivity(tripIntent);
        } else if (notificationId != 0) {
            // Created once per receiver instance; eventListener later uses this same manager to
            // mark the notification read.
            if (userManager == null) {
                userManager = new NetUserManager(context);
            }
            userManager.getNotification(notificationId, eventListener, requestTypeMessage);
        } else if (userId != 0) {
            Intent userIntent = UserInfoActivity.buildIntent(context, userId);
            userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(userIntent);
            TCAgent.onEvent(this.context, this.context.getString(R.string.talking_data_push_message), this.context.getString(R.string.talking_data_push_message_userinfo));
        } else if (order_id > 0) { //订单相关
            if (push_type == 1) {
                if (order_status == 3 || order_status == 12) {
                    Intent intent1 = new Intent(context, BookingDetailActivity.class);
                    intent1.putExtra("order_id", order_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            } else if (push_type == 0) {
                if (order_status == 30) { //评论状态
                    cityHunterManager = new NetCityHunterManager(context);
                    // Saved for eventListener, which receives only the response and needs the
                    // order id to open the review screens.
                    orderId = order_id;
                    cityHunterManager.getCommentStatus(order_id, eventListener, requestTypeCityHunter);
                } else { //订单详情
                    // %s formats the long in decimal, so the order id becomes one path segment of
                    // the page address.
                    String url = String.format("http://web.tripservice.example/order_detail/%s/", order_id);
                    Intent mIntent = new Intent();
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setClass(context, WebViewActivity.class);
                    mIntent.putExtra("url", url);
                    mIntent.putExtra("isLoadJS", true);
                    context.startActivity(mIntent);
                }
            }
        } else if (hunterReview != null) {
            // Same review-status lookup as order status 30, but the order id comes from the
            // serialized review object.
            orderId = hunterReview.orderId;
            cityHunterManager = new NetCityHunterManager(context);
            cityHunterManager.getCommentStatus(hunterReview.orderId, eventListener, requestTypeCityHunter);
        } else if (hunter) {
            Intent mainCenterIntent = new Intent();
            mainCenterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainCenterIntent.setClass(context, CityHunterHunterFragmentActivity.class);
            context.startActivity(mainCenterIntent);
        } else if (htmlUrl != null && !htmlUrl.isEmpty()) {
            Intent htmlIntent = new Intent();
            htmlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            htmlIntent.setClass(context, WebViewActivity.class);
            htmlIntent.putExtra("url", this.htmlUrl);
            htmlIntent.putExtra("isLoadJS", true);
            context.startActivity(htmlIntent);
            TCAgent.onEvent(this.context, this.context.getString(R.string.talking_data_push_message), this.context.getString(R.string.talking_data_push_message_webview));
        } else if (destination != null) {
            // Type "5" opens the point-of-interest detail, which receives id and type as strings.
            // Every other type opens SpotActivity with the raw values.
            if (destination.type.equals("5")) {
                Intent poiIntent = new Intent();
                poiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                poiIntent.setClass(context, DestinationPoiDetailActivity.class);
                poiIntent.putExtra("id", destination.id + "");
                poiIntent.putExtra("type", destination.type + "");
                context.startActivity(poiIntent);
            } else {
                Intent destinationIntent = new Intent();
                destinationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                destinationIntent.setClass(context, SpotActivity.class);
                destinationIntent.putExtra("id", destination.id);
                destinationIntent.putExtra("type", destination.type);
                context.startActivity(destinationIntent);
            }

            TCAgent.onEvent(this.context, this.context.getString(R.string.talking_data_push_message), this.context.getString(R.string.talking_data_push_message_destination));
        } else {
            // Fallback when no other extra is set; tripId is 0 if the broadcast carried none.
            Logger.e("receiver tripId = " + tripId);
            Intent tripIntent = new Intent();
            tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tripIntent.setClass(context, BrowseTripActivity.class);
            Logger.e("receiver tripId set class");
            tripIntent.putExtra("tripId", tripId);
            Logger.e("receiver tripId set id");
            context.startActivity(tripIntent);
            Logger.e("receiver tripId is start!");
            TCAgent.onEvent(this.context, this.context.getString(R.string.talking_data_push_message), this.context.getString(R.string.talking_data_push_message_browse_trip));
        }
    }

    /**
     * The anonymous TypeReference subclass keeps the generic EvaluateDetail type, so fastjson
     * binds the data field to that class.
     */
    private NetCityHunterBase<EvaluateDetail> parseEvaluateDetail(String strResult) {
        return JSON.parseObject(strResult, new TypeReference<NetCityHunterBase<EvaluateDetail>>() {
        });
    }

    /**
     * Shared by every request this receiver makes; the requestType argument, not the listener,
     * tells the responses apart.
     */
    public HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestType) {

        }

        @Override
        public void onReturnValues(String values, int requestType,
                                   int returnCode) {
            Logger.e("MainActivity values = " + values + "; returnCode = " + returnCode);
            // A return code of 0 opens the network-error screen and then falls through. Neither
            // branch below accepts 0, so nothing else happens for it.
            if (returnCode == 0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ToastNetworkErrorActivity.class);
                context.startActivity(intent);
            }

            if (requestType == requestTypeMessage) {
                if (returnCode == 200) {
                    NetMessage message = BeanFactory.parseMessage(values);
                    Intent tripIntent = message.getIntent(context);
                    Logger.e("intent = " + tripIntent);
                    if (tripIntent != null) {
                        tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(tripIntent);
                        // The notification is marked read only after a screen was opened; the
                        // reply comes back tagged requestTypeChannel and matches no branch.
                        userManager.readNotification(message.id, eventListener, requestTypeChannel);
                    }
                }
            } else if (requestType == requestTypeCityHunter) {
                if (returnCode == 200) {
                    NetCityHunterBase<EvaluateDetail> detailBase = parseEvaluateDetail(values);
                    if (detailBase != null && detailBase.data != null) {
                        final String type = detailBase.data.getType();
                        // An empty role type stops here, so no review screen opens.
                        if (TextUtils.isEmpty(type)) {
                            return;
                        }

                        // When both sides have commented, the detail screen opens with false. When
                        // neither has, the compose screen opens. When exactly one has, the detail
                        // screen opens with true. The role passed is "client" only when type
                        // equals "client"; any other non-empty type is passed as "hunter".
                        if (detailBase.data.isClientCommented() && detailBase.data.isHunterCommented()) //跳转到展示页面
                        {
                            CityHunterEvaluateDetailActivity.startDetail(context, orderId, "client".equals(type) ? "client" : "hunter", false);
                        } else if (!detailBase.data.isClientCommented() && !detailBase.data.isHunterCommented())//发表页面
                        {
                            CityHunterEvaluateContentActivity.launchEvaluate(context, orderId, "client".equals(type) ? "client" : "hunter");
                        } else
                        {
                            CityHunterEvaluateDetailActivity.startDetail(context, orderId, "client".equals(type) ? "client" : "hunter", true);
                        }
                    }
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] value, int requestType, int returnCode) {

        }
    };

}
