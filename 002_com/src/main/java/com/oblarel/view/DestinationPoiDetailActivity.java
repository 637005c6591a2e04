/*
 * Shows the detail page for one place of interest. onCreate reads the type and id extras and
 * requests the detail. eventListener turns each network reply into a Message: arg1 is the action
 * code and arg2 is 1 for HTTP 200. messageHandler dispatches on that code. Action 1 parses the
 * JSON into the shared poiData holder and builds the header, footer sections, trips, tips and sale
 * prices. Actions 5 and 6 settle the wish-to-go toggle, 7 starts trip playback, and -1 reports a
 * network error. All list content sits in the header and footer, since MyAdapter supplies no rows.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetSalePrice;
import com.oblarel.net.bean.NetUser;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NewPlatformsView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.PullToZoomListView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * poiData is created empty in initViews and filled in place by parseDetailJson, so every click
 * handler reads the last bound reply. Before that reply arrives, handlers see empty or null
 * fields. Most handlers guard against this with checks on name or tipsCount.
 */
public class DestinationPoiDetailActivity extends Activity {
    private PullToZoomListView listView;
    private String type, poiId;
    private DestionationPoiDetailData poiData;
    private ImageButton backButton, collectionButton, shareButton, typeIcon;
    private UserCenter userCenter;
    private View titleBar;
    private RelativeLayout bookingLayout, headView;
    private TextView priceText;
    private Button bookingButton;
    private NetDestinationManager destinationManager;
    private NetTripManager tripManager;
    private LoadAnimationView loadingView;
    private View footView;
    /**
     * Display height minus 30 dp, computed once in initViews from the default display.
     */
    private int contentHeight;
    private DestinationPoiDetailActivity activity;
    private IWXAPI wxApi;
    /**
     * trackId, tripId and tripName carry a waypoint tap's choice across the asynchronous waypoint
     * fetch. messageHandler reads them when the action 7 reply arrives, so they must hold the
     * tapped photo's values until then.
     */
    private long trackId;
    private int shareScene;
    private final int successCode = 1,failureCode = 0;
    private int pendingTipIndex = -1;
    private final int initialPage = 1;
    /**
     * Blocks a second waypoint fetch while one is pending. A waypoint photo tap sets it to false.
     * Any action 7 reply, or a network failure reported as arg1 -1, sets it back to true.
     */
    private boolean canOpenTrip = true;
    private long tripId;
    private String tripName;

    /**
     * Shared by every base-info row. addBaseItem tags each row with its icon drawable id, and this
     * switch chooses the action from that tag. The traffic and opening-time icons match no case,
     * so tapping those rows only reports the tap. The int cast unboxes the tag, so every view
     * given this listener needs an Integer tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch ((int)v.getTag()) {
                case R.drawable.im_destination_poi_details_overview_icon:
                    // Shows the full-screen overview panel. Its own back button and onBackPressed
                    // both close it again through hideOverview while it is visible.
                    final RelativeLayout overviewLayout = (RelativeLayout) findViewById(R.id.rl_overview);
                    overviewLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_overview_actionbars).setBackgroundColor(0xFF49BDCC);
                    // The panel's title and description are filled in onAnimationStart, so they
                    // are set just as the slide-in begins. They come from whatever poiData holds
                    // at that moment, which is empty text before the detail reply has been parsed.
                    Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            overviewLayout.setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.tv_overview_content)).setText(poiData.description);
                            ((TextView)findViewById(R.id.tvUserName_overview)).setText(poiData.name);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    overviewLayout.startAnimation(ani);

                    TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                            getString(R.string.talking_data_destination_poi_detail_overview));
                    break;
                case R.drawable.im_destination_poi_details_address_icon:
                    // openMap parses poiData.category as an int, so this row works only after the
                    // detail reply has supplied a numeric category.
                    openMap();
                    TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                            getString(R.string.talking_data_destination_poi_detail_address));
                    break;
                case R.drawable.im_destination_poi_details_tel_icon:
                    dialPhone();
                    TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                            getString(R.string.talking_data_destination_poi_detail_tel));
                    break;
                case R.drawable.im_destination_poi_details_guan_web_icon:
                    // The website field comes from optString, so it is an empty string when the
                    // reply had no website key. The web view is then opened with that empty url.
                    startWebViewActivity(poiData.website);
                    TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                            getString(R.string.talking_data_destination_poi_detail_website));
                    break;
            }
        }
    };

    /**
     * Attached to each tip's content text, whose tag is the Tip. It opens the full tip list only
     * when a Tip is tagged and the place reported a nonzero tips_count. It passes the same type
     * and id this page was opened with, so the list matches this place.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Tip tip = (Tip) v.getTag();
            if (tip != null && poiData != null && poiData.tipsCount != 0) {
                Intent intent = new Intent(DestinationPoiDetailActivity.this, DestinationAllTipsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("poiId", poiId);
                intent.putExtra("poi_category_type", poiData.category);
                intent.putExtra("name", poiData.name);
                intent.putExtra("verified",poiData.verified);
                startActivity(intent);

                TCAgent.onEvent(getApplicationContext(), getResources().getString(R.string.talking_data_destination_poi),
                        getResources().getString(R.string.talking_data_destination_poi_pinglun));
            }
        }
    };

    /**
     * Created on the main thread as an activity field, so it runs on the main looper. Every view
     * update driven by network replies happens here. arg1 selects the case: -1 is a network
     * failure, otherwise it is the action code passed to the manager call. arg2 is 1 only for HTTP
     * 200, and obj then holds the body.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A network failure hides the spinner and re-enables waypoint taps, whichever request
            // failed. This keeps a failed trip fetch from leaving canOpenTrip false forever.
            if(msg.arg1==-1){
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                canOpenTrip = true;
                Utility.showToast(getApplicationContext(), R.string.toast_error_network);
            }else if (msg.arg1 == 1) {
                if (msg.arg2 == 1) {
                    parseDetailJson((String) msg.obj);
                    // parseDetailJson assigns a new trips list unless it threw before reaching the
                    // impressions block. trips is therefore null only for a malformed reply, and
                    // binding is skipped so the footer stays invisible.
                    if (poiData.trips != null) {
                        bindPoiData(poiData);
                    }
                }
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
            } else if (msg.arg1 == 5) {
                if (msg.arg2 == 1) {
                    Utility.showToastMessage(DestinationPoiDetailActivity.this,getString(R.string.toast_remove_to_like_success,poiData.name));
                    poiData.wishedToGo = false;
                } else {
                    collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_success);
                }
                // wishedToGo changes only on success. The icon was already switched in the
                // collection click handler before the request went out, so a failure restores it.
            } else if (msg.arg1 == 6) {
                if (msg.arg2 == 1) {
                    Utility.showToastMessage(DestinationPoiDetailActivity.this,getString(R.string.toast_add_to_like_success,poiData.name));
                    poiData.wishedToGo = true;
                } else {
                    collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_n);
                }
                // Set to true only when the add request succeeded; a failure restores the icon.
            }else if(msg.arg1==7){
                // Any action 7 reply re-enables waypoint taps, success or not. Only a 200 reply
                // stops the spinner and launches playback.
                canOpenTrip = true;
                if(msg.arg2==1){
                    loadingView.stopLoading();
                    loadingView.setVisibility(View.GONE);
                    // The parsed waypoints reach BrowseModeActivity through its static wayPoints
                    // field rather than the intent, so the field must be set before startActivity.
                    // The name and ids sent with the intent are the ones the tapped photo stored.
                    BrowseModeActivity.wayPoints = BeanFactory.parseWayPoints((String)msg.obj);
                    Intent intent = new Intent();
                    intent.setClass(activity, BrowseModeActivity.class);
                    intent.putExtra("isSinger",false);
                    intent.putExtra("is_can_go_trip",true);
                    intent.putExtra("tripName",tripName);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("trackId", trackId);
                    startActivity(intent);
                    TCAgent.onEvent(getApplicationContext(), getResources().getString(R.string.talking_data_destination_poi),
                            getResources().getString(R.string.talking_data_destination_poi_youji_image));
                }
            }
        }

    };

    /**
     * Adapts HttpTask callbacks to messageHandler, so parsing and binding always run on the main
     * thread. onStart and onReturnBytes do nothing, because every request here expects a text
     * response.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int dwAction) {

        }

        @Override
        public void onReturnValues(String response, int dwAction, int dwStatusCode) {
            Message message = new Message();
            // A status code of 0 means no HTTP reply was received. A message with arg1 -1 is
            // posted for it. A fresh Message is then created and also sent below. Its arg1 is 0,
            // which no branch of handleMessage matches.
            if (dwStatusCode == 0) {
                message.arg1 = -1;
                messageHandler.sendMessage(message);
                message =  new Message();
            } else {
                message.arg1 = dwAction;
                // Only exactly 200 counts as success. Any other nonzero status sets arg2 to 0, and
                // the handler then treats that action as failed.
                if (dwStatusCode == 200)  {
                    message.arg2 = 1;
                    message.obj = response;
                } else  {
                    message.arg2 = 0;
                }
            }
            messageHandler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int dwAction, int dwStatusCode) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView inflates the PullToZoomListView. Because the field is static,
        // the value applies to every such list in the process, not only this one.
        PullToZoomListView.zoomRatio = 0.75f;
        setContentView(R.layout.destination_poi_details_activity);

        activity = this;
        // The order matters. The extras must be read before loadDetail uses type and poiId.
        // initViews creates footView and the buttons that initListeners attaches to. The request
        // goes out only after eventListener's targets exist.
        readIntentExtras();
        initViews();
        initListeners();
        loadDetail();
        TCAgent.onEvent(getApplicationContext(), getResources().getString(R.string.talking_data_destination_poi));
    }

    private void initViews() {
        poiData = new DestionationPoiDetailData();
        activity = this;
        contentHeight = getWindowManager().getDefaultDisplay().getHeight() - Utility.dipToPx(this, 30);
        listView = (PullToZoomListView) findViewById(R.id.main_listview);
        titleBar = (RelativeLayout) findViewById(R.id.rl_actionbars);
        listView.setTitleView(titleBar);
        listView.setIvCoverResourceBitmap(R.drawable.userinfo_defalut_cover);
        // The header view is inflated here and stored so bindPoiData can later fill its photo
        // count.
        headView = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.view_destination_poi_details_headview, null);
        listView.setHeadViewContent(headView);
        // MyAdapter reports zero rows. The list shows only the header set above and the footer
        // added by initFooter.
        listView.setAdapter(new MyAdapter());
        typeIcon = (ImageButton) findViewById(R.id.im_type_icon);
        // Must run before initListeners, which looks up the stars row inside footView.
        initFooter();
        backButton = (ImageButton) titleBar.findViewById(R.id.btnBack);
        collectionButton = (ImageButton) this.findViewById(R.id.btnCollection);
        shareButton = (ImageButton) this.findViewById(R.id.btnShare);
        backButton.setVisibility(View.VISIBLE);
        // The loading view is added on top of the root layout and centred vertically.
        // messageHandler hides it when the detail reply or a failure arrives, and
        // startTripPlayback shows it again.
        loadingView = new LoadAnimationView(this);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingView.setLayoutParams(rllp);
        ((RelativeLayout)findViewById(R.id.rl_all)).addView(loadingView);
        bookingLayout = (RelativeLayout) findViewById(R.id.rl_booking);
        priceText = (TextView) findViewById(R.id.tv_price);
        bookingButton = (Button) findViewById(R.id.btn_booking);
        destinationManager = new NetDestinationManager(this);
        userCenter = UserCenter.getInstance(this);
        tripManager = new NetTripManager(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The WeChat API object is created and registered with the same app id. shareTripToWeiXin
        // sends its request through this object.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        findViewById(R.id.btnBack_overview).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A non-empty name means a detail reply has been parsed, so the share text exists.
                // Guests are sent to login instead of the share panel.
                if (poiData != null && !TextUtils.isEmpty(poiData.name)) {
                    if (userCenter.getUserId() == -1) {
                        openLogin();
                        return;
                    }
                    new SocialShare.Builder()
                            .setPlatformsView(new NewPlatformsView())
                            .setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE, SharePlatform.WEIXIN_FRIEND, SharePlatform.SINA_WEIBO})
                            .setContentCallback(new SocialShare.CustomContentCallback() {
                                @Override
                                public boolean allowShare(ShareData data, SharePlatform platform) {
                                    if (poiData != null) {
                                        String url = "";
                                        String thumbUrl = "";
                                        String text = "";
                                        String title = "";

                                        // Both WeChat targets read the wechat_circle share
                                        // arguments. Sina Weibo reads the default arguments. Any
                                        // other platform leaves all four values empty.
                                        switch (platform) {
                                            case WEIXIN_FRIEND: {
                                                thumbUrl = poiData.wechatCircleImage;
                                                title = poiData.wechatCircleTitle;
                                                text = poiData.wechatCircleText;
                                                url = poiData.wechatCircleUrl;
                                            }
                                            break;
                                            case WEIXIN_TIMELINE: {
                                                thumbUrl = poiData.wechatCircleImage;
                                                title = poiData.wechatCircleTitle;
                                                text = poiData.wechatCircleText;
                                                url = poiData.wechatCircleUrl;
                                            }
                                            break;
                                            case SINA_WEIBO: {
                                                thumbUrl = poiData.defaultShareImage;
                                                title = poiData.defaultShareTitle;
                                                text = poiData.defaultShareText;
                                                url = poiData.defaultShareUrl;
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                        // With no share image url, the launcher icon bitmap is
                                        // attached instead, so every share carries a picture.
                                        if (!TextUtils.isEmpty(thumbUrl)) {
                                            data.imageUrl = thumbUrl;
                                        } else {
                                            data.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                                        }
                                        // When the signed-in user has a net id, it is appended to
                                        // the share url as the btid parameter. A net id of -1
                                        // leaves the url unchanged.
                                        long userId = userCenter.getNetId();
                                        if (userId != -1) {
                                            url = UrlUtils.appendParam(url, "btid", "" + userId);
                                        }
                                        data.title = title;
                                        data.text = text;
                                        data.webUrl = url;
                                        // The data object is filled for every platform once
                                        // poiData exists. false is returned only when poiData is
                                        // null.
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .setShareListener(new OnShareListener() {
                                @Override
                                public void onShareToPlatform(SharePlatform platform) {
                                    Utility.showToast(CrashApplication.getInstance(), R.string.toast_share_success);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).build().share(activity);
                }
            }
        });
        listView.setOnAlphaChangeListener(new PullToZoomListView.OnAlphaChangeListener() {
            @Override
            public void change(int alpha) {
                // Fades the title bar background as the list scrolls. At alpha 0 the plain title
                // is shown. For alpha 1 to 254 the place-name title is swapped in once; the
                // visibility check stops it toggling on every event. At 255 nothing changes, so
                // whichever title is already showing stays.
                titleBar.getBackground().setAlpha(alpha);
                // 设置标题可见/不可见
                if (alpha == 0) {
                    titleBar.findViewById(R.id.tvUserName_travel).setVisibility(View.GONE);
                    titleBar.findViewById(R.id.tvUserName).setVisibility(View.VISIBLE);
                } else if (alpha < 255
                        && titleBar.findViewById(R.id.tvUserName_travel)
                        .getVisibility() != View.VISIBLE) {
                    titleBar.findViewById(R.id.tvUserName_travel).setVisibility(View.VISIBLE);
                    titleBar.findViewById(R.id.tvUserName).setVisibility(View.GONE);
                }
            }
        });
        // Tapping the rating stars in the footer starts the add-review flow.
        footView.findViewById(R.id.ll_stars).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openAddTip();
            }
        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (userCenter.getUserId() == -1) {
                    openLogin();
                } else {
                    if (poiData != null) {
                        // The icon is switched before the request returns. The handler keeps the
                        // new icon on success and restores the old one on failure. wishedToGo
                        // itself changes only in the handler. A second tap before the reply
                        // therefore sends the same request again, because wishedToGo has not
                        // flipped yet.
                        if (poiData.wishedToGo) {
                            destinationManager.removeWishToGo(type, poiId, 5, eventListener);
                            collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_n);
                        } else {
                            TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                                    getString(R.string.talking_data_destination_poi_like_count));
                            destinationManager.addWishToGo(type, poiId, 6, eventListener);
                            collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_success);
                        }
                    }
                }
            }
        });
        // Opens the photo screen for this place. The name check keeps it inert until the detail
        // reply has been parsed. poiData is never null here, because initViews creates it.
        findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(!TextUtils.isEmpty(poiData.name)) {
                    Intent intent = new Intent();
                    intent.setClass(DestinationPoiDetailActivity.this, ExplorePhotoFragment.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", poiId);
                    intent.putExtra("name", poiData.name);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);

                    TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                            getString(R.string.talking_data_destination_poi_cover_image_click));
                }
            }
        });
        // Opens the hotel url in the web view. The booking bar is visible only when bindPoiData
        // found both a hotel price and a hotel url.
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (poiData != null) {
                    WebViewActivity.launch(DestinationPoiDetailActivity.this, poiData.getHotelUrl());
                }
            }
        });
        // Giving this view a click listener makes it clickable, so it consumes taps instead of
        // letting them fall through to the views beneath it.
        findViewById(R.id.tv_bg_nohing).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
            }
        });
    }

    /**
     * A missing intent, or missing extras, leaves type and poiId null. Those nulls are then sent
     * by loadDetail and the wish-to-go calls.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            poiId = intent.getStringExtra("id");
        }
    }

    /**
     * Action code 1 ties the reply to the detail branch of messageHandler.
     */
    private void loadDetail() {
        destinationManager.getPlaceDetail(type, poiId, 1, eventListener);
    }

    /**
     * The footer stays invisible until bindPoiData runs. A failed or malformed detail reply
     * therefore shows only the cover header.
     */
    private void initFooter() {
        footView = View.inflate(getApplicationContext(), R.layout.destination_poi_details_activity_footview, null);
        listView.addFooterView(footView);
        footView.setVisibility(View.INVISIBLE);
    }

    /**
     * Mutable holder for one place's detail, filled field by field by parseDetailJson. The click
     * handlers and the bind methods read it. The tips and sale prices lists stay null when the
     * reply has no impressions object.
     */
    static class DestionationPoiDetailData {
        /**
         * These values come from optString. A missing key gives an empty string, while a JSON null
         * gives the text "null". That is why the bind code checks for "null" as well as for empty
         * text.
         */
        public String photoCount, recommendedReason, address, description, name, nameEn, coverUrl, category, fee, timeConsuming, arrivalType, tel, type, openingTime, id, verified, website;
        public boolean recommended;
        public String defaultShareUrl, defaultShareText, defaultShareImage, defaultShareTitle,
                qqShareUrl, qqShareText, qqShareImage, qqShareTitle,
                wechatCircleUrl, wechatCircleText, wechatCircleImage, wechatCircleTitle,
                wechatFriendUrl, wechatFriendText, wechatFriendImage, wechatFriendTitle;//社区分享参数
        /**
         * optDouble yields NaN when the reply has no rating key. That NaN is then passed to the
         * star views and to the map intent.
         */
        public double rating;
        public String hotelUrl;
        /**
         * Zero, which is also the value for a missing key, hides the booking bar in bindPoiData.
         */
        public int hotelPrice;
        public int tipsCount;
        public List<Tip> tips;
        public List<Trip> trips;
        public List<NetSalePrice> salePrices;
        /**
         * Drives the collection icon. Only the detail reply and successful wish-to-go replies
         * change it.
         */
        public boolean wishedToGo;
        public double latitude, longitude;
        public String countryId;

        public List<Tip> getTips() {
            return tips;
        }

        public void setTips(List<Tip> tips) {
            this.tips = tips;
        }

        public List<Trip> getTrips() {
            return trips;
        }

        public void setTrips(List<Trip> trips) {
            this.trips = trips;
        }

        public void setSalePrices(List<NetSalePrice> salePrices) {
            this.salePrices = salePrices;
        }

        public String getHotelUrl() {
            return hotelUrl;
        }

        public void setHotelUrl(String hotelUrl) {
            this.hotelUrl = hotelUrl;
        }

        public int getHotelPrice() {
            return hotelPrice;
        }

        public void setHotelPrice(int hotelPrice) {
            this.hotelPrice = hotelPrice;
        }


    }

    /**
     * While the overview panel is visible, Back only closes it. Otherwise the activity closes
     * normally.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.rl_overview).getVisibility()==View.VISIBLE){
            hideOverview();
        }else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Guests are sent to login. Otherwise the review editor is opened with this place's id,
     * category, type and coordinates, and key_from_poi is set to true.
     */
    private void openAddTip() {
        if (poiData != null) {
            if (userCenter.getUserId() == -1) {
                openLogin();
            } else {
                Intent intent = new Intent(this, AddAndEditTipsActivity.class);
                intent.putExtra("title", "添加点评");
                // The trip id is passed as an empty string because a review added from this page
                // belongs to no trip.
                intent.putExtra("tripId", "");
                intent.putExtra("id", poiData.id);
                intent.putExtra("poi_category_type", poiData.category);
                intent.putExtra("name", poiData.name);
                intent.putExtra("verified", poiData.verified);
                intent.putExtra("poi_type", poiData.type);
                intent.putExtra("Latitude", poiData.latitude);
                intent.putExtra("Longitude", poiData.longitude);
                intent.putExtra("key_from_poi", true);
                startActivity(intent);

                TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                        getString(R.string.talking_data_destination_poi_comment_count));
            }
        }
    }

    //获取缩略链接
    public void loadCoverThumb(int shareScene) {
        // Stored in a field because shareTripToWeiXin may run later from the image callback and
        // reads the scene from there. Without a share image, the launcher icon is used as the
        // thumbnail and the share is sent immediately.
        this.shareScene = shareScene;
        String link = "";
        if (!TextUtils.isEmpty(poiData.wechatCircleImage)) {
            link = poiData.wechatCircleImage;
        }
        if (!TextUtils.isEmpty(link)) {
            // On a successful fetch with a null bitmap, nothing is sent. A failed fetch falls back
            // to the launcher icon.
            FrescoManager.load(link).fetchBitmap(this, new ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap bmp) {
                    if (bmp != null) {
                        shareTripToWeiXin(bmp);
                    }
                }

                @Override
                public void onFailure() {
                    shareTripToWeiXin(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
                }
            });
        } else {
            shareTripToWeiXin(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));
        }
    }

    //微信分享
    public void shareTripToWeiXin(Bitmap thumbBmp) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // Uses the wechat_circle url and appends btid the same way the share panel does, so both
        // share paths produce the same link.
        webpage.webpageUrl = poiData.wechatCircleUrl;
        //带上user_id
        long userId = userCenter.getNetId();
        if (userId != -1) {
            webpage.webpageUrl = UrlUtils.appendParam(webpage.webpageUrl, "btid",""+ userId);
        }

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = poiData.wechatCircleTitle;
        String description = poiData.wechatCircleText;

        // The description is kept whole under 1024 bytes, otherwise cut to its first 300
        // characters. Example: 400 Chinese characters at 3 bytes each in UTF-8 make 1200 bytes.
        // That text is cut to 300 characters, which is 900 bytes. wechatCircleText must have been
        // parsed from share_args, or this call has no text to measure.
        if (description.getBytes().length < 1024) {
            msg.description =description;
        } else {
            msg.description = description.substring(0, 300);
        }

        Logger.e("description size:" + description.getBytes().length);
        if (thumbBmp != null) {
            // The thumbnail is scaled to 90 by 90 pixels and encoded as PNG. It is attached only
            // when the encoded bytes stay under 32 KB; otherwise the message goes out with no
            // thumbnail.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(thumbBmp, 90, 90, true);
            byte[] byteArray = ImageUtility.bitmapToPngBytes(resizedBitmap, true);
            if (byteArray.length < 32 * 1024) {
                msg.thumbData = byteArray; // 设置微信缩略图。
            }
            Logger.e("thumbBmp size:" + byteArray.length);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string, so each request
        // carries its own identifier.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = shareScene;

        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Fills the shared poiData from the detail JSON. A JSONException stops parsing and leaves the
     * fields assigned so far in place. Missing optional objects such as location, country,
     * impressions and share_args leave their fields at earlier values. Those values are null for
     * strings and 0 for numbers on the first reply.
     */
    private void parseDetailJson(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            poiData.address = jobj.optString("address");

            poiData.description = jobj.optString("description");
            poiData.name = jobj.optString("name");
            poiData.category = jobj.optString("category");
            poiData.id = jobj.optString("id");
            poiData.type = jobj.optString("type");
            poiData.verified = jobj.optString("verified");
            poiData.nameEn = jobj.optString("name_en");
            poiData.fee = jobj.optString("fee");
            poiData.timeConsuming = jobj.optString("time_consuming");
            poiData.openingTime = jobj.optString("opening_time");
            poiData.arrivalType = jobj.optString("arrival_type");
            poiData.tel = jobj.optString("tel");
            poiData.photoCount = jobj.optString("photo_count");
            poiData.rating = jobj.optDouble("rating");
            poiData.recommendedReason = jobj.optString("recommended_reason");
            poiData.recommended = jobj.optBoolean("recommended");
            poiData.tipsCount = jobj.optInt("tips_count");
            poiData.website = jobj.optString("website");
            poiData.wishedToGo = jobj.optBoolean("wished_to_go");
            poiData.setHotelUrl(jobj.optString("hotel_url"));
            poiData.setHotelPrice(jobj.optInt("hotel_price"));
            // Without a location object, latitude and longitude stay 0.0. The review editor then
            // receives those zeros.
            JSONObject location = jobj.optJSONObject("location");
            if (location != null) {
                poiData.latitude = location.optDouble("lat");
                poiData.longitude = location.optDouble("lng");
            }
            // Only the first entry of hottest_places is used, and its photo becomes the header
            // cover.
            JSONArray pictures = jobj.optJSONArray("hottest_places");
            if (pictures != null && pictures.length() > 0) {
                poiData.coverUrl = pictures.optJSONObject(0).optString("photo");
            }
            JSONObject country = jobj.optJSONObject("country");
            if (country != null) {
                poiData.countryId = country.optString("id");
            }


            JSONObject impressions = jobj.optJSONObject("impressions");
            // Always replaced with a fresh list, even when impressions is missing. messageHandler
            // uses this to tell a parsed reply from one that threw earlier.
            poiData.trips = new ArrayList<Trip>();
            if (impressions != null) {
                JSONArray trips = impressions.optJSONArray("trips");
                if (trips != null) {
                    for (int i = 0; i < trips.length(); i++) {
                        poiData.trips.add(new Trip(trips.optJSONObject(i).toString()));
                    }
                }
                JSONArray tips = impressions.optJSONArray("reviews");
                // The tips list is created only when impressions exists. Otherwise tips stays
                // null, and addTips checks for that.
                poiData.tips = new ArrayList<Tip>();
                if (tips != null) {
                    for (int i = 0; i < tips.length(); i++) {
                        poiData.tips.add(new Tip(tips.optJSONObject(i)));
                    }
                }

                // products is read from the top-level object, but only when impressions is
                // present. A reply without impressions leaves salePrices null and no sale section
                // is built.
                JSONArray salePrices = jobj.optJSONArray("products");
                poiData.salePrices = new ArrayList<NetSalePrice>();
                if (salePrices != null) {
                    for (int i = 0; i < salePrices.length(); i++) {
                        poiData.salePrices.add(new NetSalePrice(salePrices.optJSONObject(i)));
                    }
                }
            }
            // Each platform's four share fields are filled only when its object exists. The WeChat
            // share code reads the wechat_circle fields, so a reply without them leaves those
            // fields null.
            JSONObject shareArgs = jobj.optJSONObject("share_args");
            if(shareArgs != null){
                //微信好友
                JSONObject wechatFriend = shareArgs.optJSONObject("wechat_friend");
                if(wechatFriend != null){
                    poiData.wechatFriendUrl = wechatFriend.optString("shr_url");
                    poiData.wechatFriendText = wechatFriend.optString("shr_text");
                    poiData.wechatFriendImage = wechatFriend.optString("shr_image");
                    poiData.wechatFriendTitle = wechatFriend.optString("shr_title");
                }
                //微信朋友圈
                JSONObject wechatCircle = shareArgs.optJSONObject("wechat_circle");
                if(wechatCircle != null){
                    poiData.wechatCircleUrl = wechatCircle.optString("shr_url");
                    poiData.wechatCircleText = wechatCircle.optString("shr_text");
                    poiData.wechatCircleImage = wechatCircle.optString("shr_image");
                    poiData.wechatCircleTitle = wechatCircle.optString("shr_title");
                }
                //新浪微博
                JSONObject defaultShare = shareArgs.optJSONObject("default");
                if(defaultShare != null){
                    poiData.defaultShareUrl = defaultShare.optString("shr_url");
                    poiData.defaultShareText = defaultShare.optString("shr_text");
                    poiData.defaultShareImage = defaultShare.optString("shr_image");
                    poiData.defaultShareTitle = defaultShare.optString("shr_title");
                }
                //QQ
                JSONObject qqShare = shareArgs.optJSONObject("qq");
                if(qqShare != null){
                    poiData.qqShareUrl = qqShare.optString("shr_url");
                    poiData.qqShareText = qqShare.optString("shr_text");
                    poiData.qqShareImage = qqShare.optString("shr_image");
                    poiData.qqShareTitle = qqShare.optString("shr_title");
                }
            }
            //聚合统计
            TCAgent.onEvent(getApplicationContext(), getResources().getString(R.string.talking_data_destination_poi_personal),
                    "poi id = " + poiData.id + " poi name = " + poiData.name);
        } catch (JSONException e) {
            // The exception is only printed. poiData keeps whatever was parsed before the failure,
            // and the caller decides whether to bind by checking trips.
            e.printStackTrace();
        }

    }

    /**
     * Builds all visible content from one parsed reply. The footer is shown first, then the header
     * fields, then the trips and tips, base info and sale prices, in that order. It runs after
     * each successful detail reply. bindTripsAndTips clears its container, while the star row and
     * the base and sale sections add new views each time.
     */
    private void bindPoiData(DestionationPoiDetailData poiData) {
        footView.setVisibility(View.VISIBLE);
        if (poiData != null) {

            if (!TextUtils.isEmpty(poiData.coverUrl)) {
                listView.setIvCoverFromUrl(poiData.coverUrl);
            }
            // The booking bar appears only when the price is nonzero and the url is non-empty.
            // Example: price 0 with a url, or price 320 with no url, both hide it.
            if(poiData.getHotelPrice() == 0 || TextUtils.isEmpty(poiData.getHotelUrl())){
                bookingLayout.setVisibility(View.GONE);
            }else{
                bookingLayout.setVisibility(View.VISIBLE);
                int price = poiData.getHotelPrice();
                priceText.setText(price + "");
            }

            if (poiData.wishedToGo) {
                collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_success);
            } else {
                collectionButton.setImageResource(R.drawable.im_poi_details_like_normal_n);
            }
            // The footer title falls back to the English name when the name is empty, with "null"
            // text removed. A JSON null English name then shows as blank instead of the word null.
            String name = poiData.name;
            String englishName = poiData.nameEn;
            ((TextView) findViewById(R.id.tvUserName_travel)).setText(name);
            ((TextView) footView.findViewById(R.id.tv_name)).setText(!TextUtils.isEmpty(name) ? poiData.name : englishName.replace("null", ""));
            ((TextView) headView.findViewById(R.id.pohoto_count)).setText(poiData.photoCount);
            // The tips-count line keeps its layout text when the count is 0.
            if (poiData.tipsCount != 0) {
                ((TextView) footView.findViewById(R.id.tips_count)).setText(poiData.tipsCount + " " + getString(R.string.user_comment));
            }
            LinearLayout ll = (LinearLayout) footView.findViewById(R.id.starts);
            TipsStarLinearLayout tipsStarLinearLayout = new TipsStarLinearLayout(this);
            // The rating is passed as parsed, so a missing rating reaches the star view as NaN.
            tipsStarLinearLayout.setItem(poiData.rating);
            ll.addView(tipsStarLinearLayout);
            // Both an empty reason and the literal "null" from a JSON null hide the recommendation
            // line.
            if (!TextUtils.isEmpty(poiData.recommendedReason) && !"null".equals(poiData.recommendedReason)) {
                ((TextView) footView.findViewById(R.id.tv_tip_content)).setText(poiData.recommendedReason);
            } else {
                footView.findViewById(R.id.tv_tip_content).setVisibility(View.GONE);
            }
            //设定poi分类图标
            if (Category.getDetailTypeIcons().containsKey(poiData.category)) {
                // The category icon is set only for categories found in the icon map. typeIcon is
                // made visible below in either case.
                typeIcon.setImageResource(Category.getDetailTypeIcons().get(poiData.category));
            }
        }
        typeIcon.setVisibility(View.VISIBLE);
        // bindTripsAndTips runs first so the impressions block is filled before the base info and
        // sale sections.
        bindTripsAndTips();
        bindBaseInfo();
        bindSalePrices();
    }

    /**
     * Adds up to five rows: overview, address, traffic, opening time and phone. Only the address
     * and phone rows show an arrow. Each row's icon id doubles as the tag that itemClickListener
     * switches on.
     */
    private void bindBaseInfo() {
        LinearLayout baseContentLayout = (LinearLayout) footView.findViewById(R.id.ll_base_content);
        //详情图标
        String overviewContent = poiData.description;
        addBaseItem( baseContentLayout, R.drawable.im_destination_poi_details_overview_icon, getString(R.string.poi_details_overview), overviewContent,false);
        //地址
        addBaseItem(baseContentLayout, R.drawable.im_destination_poi_details_address_icon, getString(R.string.poi_details_address), poiData.address,true);
        addBaseItem( baseContentLayout, R.drawable.im_destination_poi_details_traffic_icon, getString(R.string.poi_details_arrive_traffic), poiData.arrivalType,false);
        addBaseItem( baseContentLayout, R.drawable.im_destination_poi_details_opentime_icon, getString(R.string.poi_details_opentime), poiData.openingTime,false);
        addBaseItem( baseContentLayout, R.drawable.im_destination_poi_details_tel_icon, getString(R.string.poi_details_tel), poiData.tel,true);
        // With no rows, the section and its title are hidden. Otherwise the divider under the last
        // row is hidden so the list ends without a trailing line.
        if (baseContentLayout.getChildCount() == 0) {
            baseContentLayout.setVisibility(View.GONE);
            footView.findViewById(R.id.ll_base_title).setVisibility(View.GONE);
        } else {
            baseContentLayout.getChildAt(baseContentLayout.getChildCount() - 1).findViewById(R.id.tv_line)
                    .setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every "null" substring is removed before the emptiness test. Example: content "null" becomes
     * "" and the row is skipped, while "Main St" is kept. The content must not be null, because
     * replace is called on it directly.
     */
    private void addBaseItem(LinearLayout baseContentLayout, int navigationIcon, String name, String content, boolean isShowArrow) {
        if (!TextUtils.isEmpty(content.replace("null", ""))) {
            RelativeLayout rl = (RelativeLayout) View.inflate(this, R.layout.destination_poi_details_activity_footview_base_content_item, null);
            ((TextView) rl.findViewById(R.id.tv_base_item_title)).setText(name);
            ((TextView) rl.findViewById(R.id.tv_base_item_content)).setText(content);
            // The row text is shortened by Utility.ellipsizeText with the limit 20, after the full
            // text is set.
            Utility.ellipsizeText((TextView) rl.findViewById(R.id.tv_base_item_content), content, 20);
            if(!isShowArrow){
                rl.findViewById(R.id.arrow).setVisibility(View.GONE);
            }
            rl.setTag(navigationIcon);
            rl.setOnClickListener(itemClickListener);
            baseContentLayout.addView(rl);
        }
    }

    /**
     * Builds the combined trips-and-reviews block. It is cleared first, then trip views are added
     * before review views, so the child count below is the total of both.
     */
    private void bindTripsAndTips() {
        LinearLayout tripsAndTipstotalContentLayout = (LinearLayout) footView.findViewById(R.id.ll_trips_and_tiptotal);
        tripsAndTipstotalContentLayout.removeAllViews();
        addTripViews(tripsAndTipstotalContentLayout);
        addTips(tripsAndTipstotalContentLayout);

        //没有攻略和点评 隐藏
        //添加更多感悟布局
        if (tripsAndTipstotalContentLayout.getChildCount() == 0) {
            // With neither trips nor reviews, the block and its impressions heading are hidden.
            tripsAndTipstotalContentLayout.setVisibility(View.GONE);
            footView.findViewById(R.id.ll_impressino).setVisibility(View.GONE);

        } else {
            int buttonHeight = Utility.dipToPx(activity, 44);
            LinearLayout.LayoutParams moreImpressionLayoutParams =  new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            int topMargin = Utility.dipToPx(activity,30);
            int BottomMargin = Utility.dipToPx(activity,35);
            int leftAndRightMargin = Utility.dipToPx(activity,50);
            moreImpressionLayoutParams.topMargin = topMargin;
            moreImpressionLayoutParams.bottomMargin = BottomMargin;
            moreImpressionLayoutParams.leftMargin = leftAndRightMargin;
            moreImpressionLayoutParams.rightMargin = leftAndRightMargin;
            TextView moreImpressionTextView = new TextView(this);
            moreImpressionTextView.setText(getString(R.string.more_impression));
            moreImpressionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            moreImpressionTextView.setBackgroundResource(R.drawable.im_poidetails_more_trip_or_tip);
            moreImpressionTextView.setGravity(Gravity.CENTER);
            moreImpressionTextView.setTextColor(getResources().getColorStateList(R.color.more_impress));
            moreImpressionTextView.setLayoutParams(moreImpressionLayoutParams);
            // The visible "more" button is added only when trips and reviews together reach 3
            // views. Example: 2 trips and 1 review show it, while 1 trip and 1 review do not. In
            // that case an invisible zero-height view with a 30 dp bottom margin is added instead,
            // so the spacing below the block stays the same.
            if(tripsAndTipstotalContentLayout.getChildCount() >= 3){
                tripsAndTipstotalContentLayout.addView(moreImpressionTextView);

            }else{
                LinearLayout.LayoutParams emptyLayoutParams =  new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                emptyLayoutParams.bottomMargin = topMargin;

                moreImpressionTextView.setVisibility(View.INVISIBLE);
                moreImpressionTextView.setLayoutParams(emptyLayoutParams);
                tripsAndTipstotalContentLayout.addView(moreImpressionTextView);
            }

            moreImpressionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(activity, PoiDetailsTripAndTipFragmentActivity.class);
                    intent.putExtra("type", poiData.type);
                    intent.putExtra("id", poiData.id);
                    // Tells the next screen which content exists: 2 when there are no trips, 1
                    // when there are trips but no reviews, 3 when both exist. Example: 0 trips and
                    // 4 reviews give status 2.
                    int tripSize = poiData.getTrips().size();
                    int tipSize = poiData.getTips().size();
                    int status;
                    if (tripSize == 0) {
                        status = 2;
                    } else if (tipSize == 0) {
                        status = 1;
                    } else {
                        status = 3;
                    }
                    intent.putExtra("poi_category_type", poiData.category);
                    intent.putExtra("name", poiData.name);
                    intent.putExtra("verified",poiData.verified);
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Adds one view per trip: user name, trip name, a quoted excerpt and a photo strip. The quote
     * drawable's bounds are set once and the same drawable is used for every trip's excerpt.
     */
    private void addTripViews(LinearLayout tripsAndTipstotalContentLayout) {
        int avatarSize = Utility.dipToPx(getApplicationContext(), 40);
        Drawable dh = getResources().getDrawable(R.drawable.im_poi_details_douhao);
        int drawableWidth = dh.getIntrinsicWidth();
        int drawableHeight = dh.getIntrinsicHeight();
        dh.setBounds(0, 0, drawableWidth, drawableHeight);
        for (int i = 0; i < poiData.trips.size(); i++) {
            View tripView = View.inflate(activity, R.layout.destination_poi_details_activity_footview_trip_content_item, null);
            final Trip trip = poiData.trips.get(i);
            ((TextView) tripView.findViewById(R.id.tv_user_name)).setText(trip.getUser().name);
            ((TextView) tripView.findViewById(R.id.tv_trip_name)).setText(" @ " + trip.getName());
           TextView tripContent = (TextView) tripView.findViewById(R.id.tv_trip_content);
            tripContent.setMovementMethod(LinkMovementMethod.getInstance());
            // The trimmed text decides whether the excerpt shows, so whitespace-only text hides
            // it. The untrimmed text is what gets displayed, shortened with the limit 5.
            String txt = (TextUtils.isEmpty(trip.getTripText())) ? "" : trip.getTripText().trim();
            if(!TextUtils.isEmpty(txt)){
                Utility.ellipsizeTextWithIcon(this, tripContent, trip.getTripText(), 5, dh);
            }else{
                tripContent.setVisibility(View.GONE);
            }
            LinearLayout ll = (LinearLayout)tripView.findViewById(R.id.ll_trips);
            addTripPhotos(ll, trip);
            // Three tap targets per trip. The excerpt opens the trip's spots, the trip name opens
            // the trip itself, and the avatar opens the author's profile.
            tripContent.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    openTripSpots(trip);
                }
            });
            tripView.findViewById(R.id.tv_trip_name).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    openTripDetail(trip);
                }
            });
            SimpleDraweeView view = (SimpleDraweeView)tripView.findViewById(R.id.ivAvatars);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    startUserInfo(trip.getUser());
                }
            });
            // The avatar is loaded at a 40 dp square only when the user has a large avatar url.
            // Otherwise the view keeps its layout default.
            String url = trip.getUser().avatarLarger;
            if (!TextUtils.isEmpty(url)) {
                FrescoManager.load(url)
                        .resize(avatarSize,avatarSize)
                        .into(view);
            }
            //最后一条游记且没有点评时，隐藏底部虚线
            if (i == poiData.trips.size() - 1 && poiData.getTips().size() == 0) {
                tripView.findViewById(R.id.tv_bottom_line).setVisibility(View.GONE);
            }
            tripsAndTipstotalContentLayout.addView(tripView);
        }
    }

    /**
     * Version 1 trips open the classic trip browser. Version 2 trips open the spot display without
     * a preselected spot. Other versions do nothing.
     */
    private void openTripDetail(Trip trip) {
        if (1 == trip.getVersion()) {
            openBrowseTrip(trip);
        } else if (2 == trip.getVersion()) {
            openSpotDisplay(trip, false);
        }
    }

    /**
     * 查看攻略
     *
     */
    private void openTripSpots(Trip trip) {
        // Same version split as openTripDetail, except that version 2 opens on the trip's own
        // spot.
        if (1 == trip.getVersion()) {
            openBrowseTrip(trip);
        } else if (2 == trip.getVersion()) {
            openSpotDisplay(trip, true);
        }
    }

    /**
     * With showSpot set, nothing happens when the trip has no spot object. Without it, the display
     * opens for the trip id alone.
     */
    private void openSpotDisplay(Trip trip, boolean showSpot) {
        if (showSpot) {
            if (trip.getSpot() != null) {
                SpotDisplaysFragmentActivity.launchWithSpot(DestinationPoiDetailActivity.this, trip.getId() + "", trip.getSpot().getSpotId());
            }
        } else {
            SpotDisplaysFragmentActivity.launch(DestinationPoiDetailActivity.this, trip.getId() + "");
        }
    }

    /**
     * Passes the raw trip id as a long extra and reports the same analytics event as a review tap.
     */
    private void openBrowseTrip(Trip trip) {
        Intent intent = new Intent();
        intent.setClass(activity, BrowseTripActivity.class);
        intent.putExtra("tripId", trip.id);
        startActivity(intent);
        TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                getString(R.string.talking_data_destination_poi_pinglun));
    }
    /**
     * Photo strips exist only for versions 1 and 2. Any other version leaves the strip as
     * inflated.
     */
    private void addTripPhotos(LinearLayout ll,Trip trip) {
        int version = trip.getVersion();
        if (1 == version) {
            addWaypointPhotos(ll, trip);
        } else if (2 == version) {
            addSpotPhotos(ll, trip);
        }
    }

    /**
     * Builds a strip of waypoint photos, each 120 dp high with a width that keeps the photo's
     * aspect ratio. A tap fetches the trip's waypoints through startTripPlayback. An empty strip
     * hides both itself and its parent container.
     */
    private void addWaypointPhotos(LinearLayout ll, Trip trip) {
        List<Waypoints> list = trip.getWaypoints();
        ll.removeAllViews();
        int height = Utility.dipToPx(activity, 120);
        int margin = Utility.dipToPx(activity, 5);
        // Starts at 1 and is not reset per photo. A photo whose height is 0 therefore reuses the
        // previous photo's width, or 1 pixel for the first.
        int width = 1;
        for (int i = 0; i < list.size(); i++) {
            Waypoints wp = list.get(i);
            if (wp.height != 0) {
                // The arithmetic is integer after the cast. Example: an 800 by 600 photo at a 360
                // pixel height gives 800 * 360 / 600 = 480 pixels wide.
                width = (int) ((float) wp.width) * height / wp.height;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.rightMargin = margin;

            SimpleDraweeView view = new SimpleDraweeView(activity);
            view.setLayoutParams(lp);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.featured_photo);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

            String thumbUrl = wp.getPhoto();

            // A view is created for every waypoint but added to the strip only when it has a photo
            // url. Photo-less waypoints therefore never appear or receive taps.
            if (!TextUtils.isEmpty(thumbUrl)) {
                ll.addView(view);
                FrescoManager.load(thumbUrl)
                        .resize(width, height)
                        .into(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Only one playback fetch can start at a time. The tapped photo's trip name,
                    // trip id and waypoint id are stored for the action 7 reply, which uses them
                    // to build the playback intent.
                    if(canOpenTrip){
                            try{
                            canOpenTrip = false;
                            tripName = trip.getName();
                            tripId = wp.getTripId();
                            trackId = wp.getId();
                            startTripPlayback();

                        }catch (Exception e){

                        }
                    }

                }
            });
        }
        // The parent check runs before the parent is hidden, which collapses the whole photo area
        // of the trip card when no photo was added.
        if (ll.getChildCount() == 0) {
            ll.setVisibility(View.GONE);
            if(ll.getParent() != null){
                if(ll instanceof View){
                    ((View)ll.getParent()).setVisibility(View.GONE);
                }

            }
        } else {
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The spot-based version of the photo strip. Every photo opens the spot display on the trip's
     * spot. Widths follow the same aspect rule as the waypoint strip. A missing spot or detail
     * list leaves the strip empty, so it is hidden.
     */
    private void addSpotPhotos(LinearLayout ll,Trip trip) {
        SpotList spotList = trip.getSpot();
        if (spotList != null) {
            List<SpotDetail> lists = spotList.getDetailList();
            if (lists != null) {
                int height = Utility.dipToPx(getApplicationContext(), 120);
                int margin = Utility.dipToPx(getApplicationContext(), 5);
                int width = 1;
                for (int i = 0; i < lists.size(); i++) {
                    SpotDetail spotDetail = lists.get(i);
                    if (spotDetail.getPhotoHeight() != 0) {
                        width = (int) ((float) spotDetail.getPhotoWidth()) * height / spotDetail.getPhotoHeight();
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                    lp.rightMargin = margin;

                    SimpleDraweeView view = new SimpleDraweeView(getApplicationContext());
                    GenericDraweeHierarchy hierarchy = view.getHierarchy();
                    hierarchy.setPlaceholderImage(R.drawable.featured_photo);
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    view.setLayoutParams(lp);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            SpotDisplaysFragmentActivity.launchWithSpot(DestinationPoiDetailActivity.this, "" + trip.getId(), spotList.getSpotId());
                        }
                    });
                    String thumbUrl = spotDetail.getPhoto();
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        ll.addView(view);
                        FrescoManager.load(thumbUrl)
                                .resize(width, height).setAutoPlay(false)
                                .into(view);
                    }

                    // The loop stops after index 4, so at most five spot photos are considered.
                    // Photos with no url among them are skipped without making room for later
                    // ones.
                    if (i == 4) {
                        break;
                    }
                }
            }
        }
        if (ll.getChildCount() == 0) {
            ll.setVisibility(View.GONE);
            if(ll.getParent() != null){
                if(ll instanceof View){
                    ((View)ll.getParent()).setVisibility(View.GONE);
                }
            }
        } else {
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one view per review with stars, name, quoted content and avatar. It does nothing when
     * the reviews list is null or empty, which happens when the reply lacked impressions or
     * reviews.
     */
    private void addTips(LinearLayout tripsAndTipstotalContentLayout) {
        if (poiData.tips != null && poiData.tips.size() > 0) {
            List<Tip> tipsList = poiData.tips;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // All review views share one layout params object with 10 dp side margins.
            params.leftMargin = Utility.dipToPx(activity, 10);
            params.rightMargin = Utility.dipToPx(activity, 10);
            for (int i = 0; i < tipsList.size(); i++) {
                View tipView = View.inflate(this, R.layout.destination_poi_details_activity_footview_tips_content_item, null);
                Tip tip = tipsList.get(i);
                TipsStarLinearLayout tipsStarLinearLayout = new TipsStarLinearLayout(this);
                tipsStarLinearLayout.setItem(tip.rating);
                ((LinearLayout) tipView.findViewById(R.id.ll_tips_stars)).addView(tipsStarLinearLayout);
                ((TextView)tipView.findViewById(R.id.tv_name)).setText(tip.userName + " ");
                //点评为空时 隐藏
                if (!TextUtils.isEmpty(tip.content)) {
                    Drawable dh = getResources().getDrawable(R.drawable.im_poi_details_douhao);
                    dh.setBounds(0, 0, dh.getIntrinsicWidth(), dh.getIntrinsicHeight());

                    ((TextView) tipView.findViewById(R.id.tv_tip_content)).setText(Utility.buildIconSpannable(dh, tip.content));
                } else {
                    ((TextView) tipView.findViewById(R.id.tv_tip_content)).setVisibility(View.GONE);
                }
                // The like area is hidden on this page, so likes are not shown or changed here.
                tipView.findViewById(R.id.rl_zan).setVisibility(View.GONE);
                tipView.findViewById(R.id.tv_tip_content).setTag(tip);
                tipView.findViewById(R.id.tv_tip_content).setOnClickListener(tipClickListener);
                // The avatar stores its Tip under the tag_third key, leaving its plain tag free,
                // while the content text uses the plain tag that tipClickListener reads.
                tipView.findViewById(R.id.ivAvatars).setTag(R.id.tag_third, tip);
                tipView.findViewById(R.id.ivAvatars).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Tip tip = (Tip) v.getTag(R.id.tag_third);
                        startUserInfo(tip);
                    }
                });

                if (!TextUtils.isEmpty(tip.avatarLarge)) {
                    SimpleDraweeView hv = (SimpleDraweeView) tipView.findViewById(R.id.ivAvatars);
                    FrescoManager.load(tip.avatarLarge)
                            .into(hv);
                }
                // Only the last review hides its bottom divider, so the block ends without a
                // trailing line.
                if (i == tipsList.size() - 1) {
                    tipView.findViewById(R.id.tv_bottom_line).setVisibility(View.GONE);
                }
                tipView.setLayoutParams(params);
                tripsAndTipstotalContentLayout.addView(tipView);
            }
        }

    }

    /**
     * One trip from the detail reply's impressions. It is built from the JSON text of one array
     * entry. version decides whether its photos come from waypoints (1) or from a spot (2).
     */
    static class Trip {
        private long id;
        private String name;
        private String datetime;
        private String tripText;
        private NetUser user;
        private List<Waypoints> waypoints;
        //用户等级
        private String levelValue;
        private SpotList spot;
        private int version;

        public Trip(){

        }

        public Trip(String jsonObject) {
            parseJson(jsonObject);
        }

        /**
         * Empty text leaves every field at its default. A JSONException keeps whatever fields were
         * already set.
         */
        private void parseJson(String jsonStr) {
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    this.tripText = jObj.optString("trip_text");
                    JSONObject trip = jObj.optJSONObject("trip");

                    if (trip != null) {
                        this.id = trip.optLong("id");
                        this.name = trip.optString("name");

                        // The date is reformatted only when ISODateUtils can parse date_added.
                        // Otherwise datetime stays null.
                        Date date = ISODateUtils.parseDate(trip.optString("date_added"));
                        if (date != null) {
                            this.datetime = Utility.formatDotDate(date.getTime());
                        }
                        this.version = trip.optInt("version");
                        // A blank NetUser is set first, so getUser is non-null whenever the trip
                        // object exists, even without a user object.
                        user = new NetUser();
                        JSONObject jUser = trip.optJSONObject("user");
                        if (jUser != null) {
                            user = BeanFactory.parseUser(jUser.toString());
                            JSONObject experience = jUser.optJSONObject("experience");
                            if(experience != null){
                                JSONObject levelInfo = experience.optJSONObject("level_info");
                                if(levelInfo != null){
                                    this.levelValue = levelInfo.optString("value");
                                }
                            }
                        }
                    }
                    // At most five waypoints are kept. The break comes after the fifth add, at
                    // index 4.
                    this.waypoints = new ArrayList<Waypoints>();
                    JSONArray cordinates = jObj.optJSONArray("waypoints");
                    if (cordinates != null) {
                        for (int i = 0; i < cordinates.length(); i++) {
                            this.waypoints.add(new Waypoints(cordinates.optJSONObject(i)));
                            if (i == 4) {
                                break;
                            }
                        }
                    }
                    // A spot object replaces tripText with the spot's text. For spot-based trips
                    // the excerpt therefore comes from the spot, not from trip_text.
                    JSONObject jSpot = jObj.optJSONObject("spot");
                    if (jSpot != null) {
                        spot = new SpotList(jSpot);
                        if(spot != null){
                            this.tripText = spot.getText();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setLevel_value(String levelValue) {
            this.levelValue = levelValue;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTripText() {
            return tripText;
        }

        public void setTrip_text(String tripText) {
            this.tripText = tripText;
        }

        public NetUser getUser() {
            return user;
        }

        public void setUser(NetUser user) {
            this.user = user;
        }

        public List<Waypoints> getWaypoints() {
            return waypoints;
        }

        public void setWaypoints(List<Waypoints> waypoints) {
            this.waypoints = waypoints;
        }

        public SpotList getSpot() {
            return spot;
        }

        public void setSpot(SpotList spot) {
            this.spot = spot;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * One review. It is parsed from a reviews entry and read by addTips, tipClickListener and
     * startUserInfo. The user fields stay null or 0 when the entry has no user object.
     */
    public static class Tip {
        public String avatarLarge, avatarMedium, avatarSmall, userName, content, datetime;
        public boolean liked;
        public long userId, id;
        public double rating;
        public DestionationPoiDetailData poiData;
        public int likedCount;
        public String levelValue;

        public Tip() {

        }

        public Tip(JSONObject jobj) {
            if(jobj != null){
                //user
                JSONObject jUser = jobj.optJSONObject("user");
                if(jUser != null){
                    this.avatarLarge = jUser.optString("avatar_l");
                    this.avatarMedium = jUser.optString("avatar_m");
                    this.avatarSmall = jUser.optString("avatar_s");
                    this.userName = jUser.optString("name");
                    this.userId = jUser.optLong("id");
                }
                this.content = jobj.optString("content");
                this.datetime = jobj.optString("datetime");
                this.liked = jobj.optBoolean("liked");
                this.likedCount = jobj.optInt("liked_count");
                // optDouble gives NaN when rating is missing, and that value then reaches the
                // review's star view.
                this.rating = jobj.optDouble("rating");
                this.id = jobj.optLong("id");

                JSONObject jUser0 = jobj.optJSONObject("user");
                if(jUser0 != null){
                    JSONObject experience = jUser0.optJSONObject("experience");
                    if(experience != null){
                        JSONObject levelInfo = experience.optJSONObject("level_info");
                        if(levelInfo != null){
                            this.levelValue = levelInfo.optString("value");
                        }
                    }
                }
            }

        }
    }

    /**
     * One waypoint photo with its trip id, waypoint id, several photo urls and pixel size. The
     * width and height stay 0 without photo_info, so the strip reuses the previous width for it.
     */
    static class Waypoints {
        private long tripId, id;
        public String photo, photoS, photo1600, photoW640;
        public int width, height;

        public Waypoints(JSONObject jobj) {
            if (jobj != null) {
                this.tripId = jobj.optLong("trip_id");
                this.id = jobj.optLong("id");
                this.photo = jobj.optString("photo");
                this.photoS = jobj.optString("photo_s");
                this.photo1600 = jobj.optString("photo_1600");
                this.photoW640 = jobj.optString("photo_w640");
                JSONObject photoInfo = jobj.optJSONObject("photo_info");
                if (photoInfo != null) {
                    this.width = photoInfo.optInt("w");
                    this.height = photoInfo.optInt("h");
                }
            }
        }

        public long getTripId() {
            return tripId;
        }

        public void setTrip_id(long tripId) {
            this.tripId = tripId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto_s(String photo_s) {
            this.photoS = photo_s;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setPhoto_1600(String photo_1600) {
            this.photo1600 = photo_1600;
        }

        public void setPhoto_w640(String photo_w640) {
            this.photoW640 = photo_w640;
        }

        public void setW(int w) {
            this.width = w;
        }

        public void setH(int h) {
            this.height = h;
        }
    }

    /**
     * Reports zero rows, so the list never asks for item views. It exists so PullToZoomListView
     * has an adapter while all page content lives in its header and footer.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(getApplicationContext(), R.layout.destination_poi_details_activity_footview, null);
                return v;
            }
            return v;
        }
    }

    /**
     * Opens the login screen, used whenever a guest tries to share, collect or review.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the web view with the given url and isLoadJS set to true. The url may be empty.
     */
    public void startWebViewActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        startActivity(intent);
    }

    /**
     * Opens the profile of the review's author. A null tip is ignored.
     */
    public void startUserInfo(Tip tip) {
        if (tip != null) {

            UserInfoActivity.startForUser(DestinationPoiDetailActivity.this, tip.userId);
            TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                    getString(R.string.talking_data_destination_poi_userinfo));
        }
    }

    /**
     * Opens the profile of a trip's author. A null user is ignored. Trip always supplies a
     * NetUser, even a blank one.
     */
    public void startUserInfo(NetUser user) {
        if (user != null) {
            TCAgent.onEvent(activity, getString(R.string.talking_data_destination_poi),
                    getString(R.string.talking_data_destination_poi_userinfo));
            UserInfoActivity.startForUser(DestinationPoiDetailActivity.this, user.id);
        }
    }

    /**
     * Opens the map screen for this place with the navigation option on. It requires a parsed
     * detail, because the category must be numeric text; otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    public void openMap() {
        Intent intent = new Intent();
        intent.putExtra("id", poiId);
        intent.putExtra("type", type);
        intent.putExtra("name", poiData.name);
        intent.putExtra("description", poiData.description);
        intent.putExtra("category", Integer.parseInt(poiData.category));
        intent.putExtra("rating", poiData.rating);
        intent.putExtra("tips_count", poiData.tipsCount);
        intent.putExtra("cover_url", poiData.coverUrl);
        intent.putExtra("recommended", poiData.recommended);
        intent.putExtra("country_type", poiData.countryId);
        intent.putExtra("show_navigation",true);
        intent.setClass(getApplicationContext(), AMapSpotMapActivity.class);
        startActivity(intent);

        this.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
    }

    /**
     * The phone field may hold several numbers separated by commas. Example: "0101,0202" splits
     * into two entries and shows a picker. A single number, or an empty field, goes straight to
     * the dialer with the whole text.
     */
    private void dialPhone() {
        final String phonenumbers = poiData.tel;
        final String[] phones = phonenumbers.split(",");
        if (phones.length >= 2) {
            final PopDialog popDialog = new PopDialog(activity, "呼叫", phones);
            popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // The picker's position is bounds-checked before indexing phones, and the
                    // dialog is dismissed whether or not a number was dialed.
                    if (position >= 0 && position < phones.length) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[position]));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    popDialog.dismiss();
                }
            });
            popDialog.show();
        } else {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumbers));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    private void hideOverview(){
        final RelativeLayout overviewLayout = (RelativeLayout) findViewById(R.id.rl_overview);
        Animation exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_exit);
        overviewLayout.startAnimation(exitAnimation);
        // The view is set to GONE right after the exit animation starts. A view with a running
        // animation is still drawn by its parent, so the slide-out still plays.
        overviewLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and requests the trip's waypoints under action code 7. messageHandler
     * stops the spinner only on a 200 reply or a network failure.
     */
    private void startTripPlayback() {
        loadingView.startLoading();
        loadingView.setVisibility(View.VISIBLE);
        tripManager.getWaypoints(tripId, 7, eventListener);
    }

    /**
     * Lays out sale products two per row. A lone last item gets an invisible placeholder beside it
     * so it keeps half the width. The section is left as inflated when salePrices is null, and
     * hidden when the list is empty.
     */
    private void bindSalePrices() {
        List<NetSalePrice> salePrices = poiData.salePrices;
        if (salePrices != null) {
            int height = Utility.dipToPx(activity, 185);
            int margin = Utility.dipToPx(activity, 5);
            int padding = 2 * margin;

            LinearLayout salePricesLayout = (LinearLayout) footView.findViewById(R.id.ll_sales);
            // Walks the list in steps of two. Example: with 3 prices, the rows are [0, 1] and [2,
            // placeholder].
            for (int i = 0; i < salePrices.size(); i += 2) {
                LinearLayout layoutTwoView = new LinearLayout(activity);
                layoutTwoView.setOrientation(LinearLayout.HORIZONTAL);
                layoutTwoView.setWeightSum(2);

                View salePriceOneView = View.inflate(activity, R.layout.destination_poi_details_activity_footview_sales_content_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0f);
                lp.rightMargin = margin;
                salePriceOneView.setLayoutParams(lp);
                bindSalePrice(salePrices.get(i), salePriceOneView, i);
                layoutTwoView.addView(salePriceOneView);
                if (i + 1 < salePrices.size()) {
                    View salePriceTwoView = View.inflate(activity, R.layout.destination_poi_details_activity_footview_sales_content_item, null);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0f);
                    lp1.leftMargin = margin;
                    salePriceTwoView.setLayoutParams(lp1);
                    bindSalePrice(salePrices.get(i + 1), salePriceTwoView, i + 1);
                    layoutTwoView.addView(salePriceTwoView);
                } else {
                    // The placeholder is inflated with the same weight but left unbound and
                    // invisible. It keeps the single item at half width instead of stretching.
                    View salePriceTwoView = View.inflate(activity, R.layout.destination_poi_details_activity_footview_sales_content_item, null);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0f);
                    salePriceTwoView.setLayoutParams(lp1);
                    layoutTwoView.addView(salePriceTwoView);
                    salePriceTwoView.setVisibility(View.INVISIBLE);
                }


                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A row gets a bottom margin unless its first index is the last index. Example:
                // with 3 prices, the row starting at 2 has none. With 4 prices, the row starting
                // at 2 still gets one, because 2 is not 3.
                if (i != (salePrices.size()-1)) {
                    layoutParams1.bottomMargin = padding;
                }
                layoutTwoView.setLayoutParams(layoutParams1);

                salePricesLayout.addView(layoutTwoView);
            }
            if (salePricesLayout.getChildCount() == 0) {
                salePricesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one product cell with its title, minimum price and departure place, and a cover loaded
     * at screen width by half the screen height. A tap opens the product's url in the web view.
     */
    private void bindSalePrice(NetSalePrice netSalePrice, View onePrice, int position) {
        ((TextView) onePrice.findViewById(R.id.tv_sales_name)).setText(netSalePrice.title);
        ((TextView) onePrice.findViewById(R.id.tv_price)).setText("面包价 " + netSalePrice.minPrice);
        ((TextView) onePrice.findViewById(R.id.tv_depert)).setText(netSalePrice.departPlace);
        SimpleDraweeView iv = (SimpleDraweeView) onePrice.findViewById(R.id.iv_sales_photo);
        String url = netSalePrice.coverUrl;

        if (!TextUtils.isEmpty(url)) {
            FrescoManager.load(url)
                    .resize(DisplayUtils.getScreenWidth(getApplicationContext()), DisplayUtils.getScreenHeight(getApplicationContext()) / 2)
                    .into(iv);

        }
        String linkUrl = netSalePrice.url;
        // The product url is stored in the view's tag, and the click handler reads it from there
        // instead of from the captured object.
        onePrice.setTag(linkUrl);
        onePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String url = (String) v.getTag();
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        });
    }
}
