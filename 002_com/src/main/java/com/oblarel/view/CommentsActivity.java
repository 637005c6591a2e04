/*
 * Shows one trip track (photo, note, time and place) as the header of a list of its comments, and
 * lets a logged-in user like it, comment, reply, delete comments and share the trip. onCreate
 * reads the launching intent or deep link, builds the views and header, then asks the network
 * managers for the comments and, in rush mode, for the track itself. Every reply comes back
 * through requestListener, which puts the request code in arg1, a success flag in arg2 and any
 * parsed bean in obj, then posts it to messageHandler, which updates the views. The adapter's
 * commentData is the shared state that the click handlers, the like-avatar row and setResultData
 * all read. List positions are one ahead of comment indexes because the header sits at position 0.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetComment;
import com.oblarel.net.bean.NetCommentAndLike;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUser;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.Logger;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LinkTextView;
import com.oblarel.view.customview.NewPlatformsView;
import com.oblarel.view.customview.PopDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Request-driven screen: each like, comment, delete or load action starts a request with one of
 * the code constants below. The matching branch of messageHandler then applies the result to
 * commentData and the header views.
 */
public class CommentsActivity extends BaseCompatActivity {
    /**
     * Request ids passed to the network managers and echoed back as the callback id and as
     * msg.arg1. codeOne and codeZero also serve as the success and failure values of msg.arg2.
     */
    private final int codeZero = 0;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;
    private final int codeNine = 9;
    private final int codeMinus100 = -100;
    private final int codeMinus99 = -99;
    private final int codeMinus98 = -98;
    private final int codeMinus97 = -97;
    private final int twelve = 12;
    /**
     * Suffix added to a comment's list position to build the avatar view tag. Position 3 gives
     * "3comment_avatar", and avatarClickListener strips the suffix to get back 3.
     */
    private final String commentAvatarTag = "comment_avatar";
    private final int zeroD = 0;
    private final int zeroE = 0;
    private final int zeroF = 0;
    private final int zeroG = 0;
    private final int one = 1;
    /**
     * Key for the second tag on each like avatar, which holds the liker's avatar URL; the plain
     * tag holds the avatar's index into likeUsers.
     */
    private final int tagFirstId = R.id.tag_first;

    /**
     * The ListView holds the header built by initHeaderView at position 0, followed by one row per
     * comment from CommentsAdapter.
     */
    private ListView commentListView;
    private CommentsAdapter commentsAdapter;
    private RelativeLayout commentsInfoLayout;
    private Activity activity;
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton homeButton;
    private ImageButton okButton;
    private EditText commentInput;
    private Button sendButton;
    private ImageButton likeButton;
    private UserCenter userCenter;
    private NetTripManager tripManager;
    private NetUserManager userManager;
    private NetTrackManager trackManager;
    private PopDialog commentPopDialog;
    private AlertDialog deleteDialog;
    private PopDialog poiDialog;
    private LinearLayout likeAvatarLayout;
    /**
     * Most like avatars shown in the header row. onCreate replaces the default from the screen
     * width and caps it at 10; addLikeUser and removeLikeUser keep the row within this count.
     */
    private int maxLikeAvatars = 6;
    /**
     * tripId and trackId are -1 when neither the deep link nor the extras supply them.
     */
    private long tripId;
    private long trackId;
    /**
     * Id of the comment to scroll to when click_type is 101; the extra defaults to 1.
     */
    private long commentId;
    /**
     * When true, onCreate fetches the track details (codeSeven) to fill the header, and the
     * top-right button opens the trip instead of sharing it.
     */
    private boolean isInRush;
    private String cities;
    /**
     * Refreshed from UserCenter in every onResume; the like and unlike branches fetch it over the
     * network when it is null.
     */
    private NetUser currentUser;
    private LoadAnimationDialog loadingDialog;
    /**
     * Index into commentData.comments, not a list position, of the comment being answered; -1
     * means a plain comment.
     */
    private int replyIndex = -1;
    /**
     * Index into commentData.comments chosen by a long press; the confirm button and the codeEight
     * branch use it.
     */
    private int deleteIndex = -1;
    /**
     * Shown as the input hint and also put in front of the text sent as a reply.
     */
    private String replyHint;
    private ProgressBar commentProgress;
    private ProgressBar likingProgress;
    private NetPoi netPoi;
    private RelativeLayout headerLayout;
    private SimpleDraweeView headerPhoto;
    private SimpleDraweeView headerAvatar;
    private TextView userNameView;
    private TextView tripNameView;
    private TextView timeView;
    private LinkTextView noteTextView;
    private TextView poiNameView;
    private TextView hotelCurrencyView;
    private TextView locationView;
    private LinearLayout poiLayout;
    private int screenWidth;
    private ImageView poiCategoryIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    private String tripName;
    private int photoWidth, photoHeight;
    private String time;
    private ProgressBar photoProgress;
    private String noteText;
    private String photoUrl;
    private int clickType;
    /**
     * List position to jump to after the first load. The header is position 0, so 1 is the first
     * comment.
     */
    private int scrollToIndex = 1;
    private String country;
    /**
     * Compared with 0 in poiClickListener to decide whether a verified place offers the location
     * choice.
     */
    private double poiLatitude, poiLongitude;
    /**
     * Set by the isFromFeaturedPhoto extra. It switches the title, shows the poster's user row,
     * changes what a photo tap does and turns off the scroll-to-comment jump.
     */
    private boolean fromFeaturedPhoto;
    private RelativeLayout userInfoLayout;
    /**
     * Set by requestListener after a successful add and returned to the caller as the "success"
     * extra.
     */
    private boolean commentAdded = false;
    private NetUser headerUser;
    private IWXAPI wxApi;
    /**
     * The logged-in user's net id, appended as the btid parameter to shared links.
     */
    private long shareUserId;
    /**
     * When false, the share button only shows a toast. It is read from the "privacy" extra, with
     * the current value true as the default.
     */
    private boolean privacy = true;
    private final int ten = 10;
    private final int twenty = 20;
    private final int thirtyEight = 38;
    private final int tenB = 10;
    private final int thirty = 30;

    /**
     * Picks what a tap on the place row does. With no POI it shows the cities. An unverified POI
     * shows its name as a location. A verified POI with no coordinates opens its detail page, and
     * one with coordinates offers both choices in a dialog.
     */
    private OnClickListener poiClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (netPoi != null) {
                if (netPoi.verified) {
                    // 如果存在经纬度，弹出选择框
                    if (poiLatitude != 0 && poiLongitude != 0) {
                        String[] contents = {getString(R.string.tv_goto_venuepage),
                                getString(R.string.tv_goto_location)};
                        // The dialog is built once and then reused. Its item handler reads netPoi
                        // when tapped, so a netPoi set later by the codeSeven reply is still used.
                        if (poiDialog == null) {
                            poiDialog = new PopDialog(activity, null, contents);
                            poiDialog.setOnItemClick(new OnItemClickListener() {
                                @Override
                                @Instrumented
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    VdsAgent.onItemClick(this, parent, view, position, id);
                                    // Position 0 is the first entry of contents, the venue page;
                                    // any other entry shows the location.
                                    if (position == 0) {
                                        openPoiDetail();
                                    } else {
                                        showTrackLocation(netPoi.name);
                                    }
                                    poiDialog.dismiss();
                                }
                            });
                        }
                        if (!poiDialog.isShowing()) {
                            poiDialog.show();
                        }
                    } else {
                        // 进入POI详情页
                        openPoiDetail();
                    }
                } else {
                    // 非认证POI直接显示地点
                    showTrackLocation(netPoi.name);
                }
            } else {
                // 显示这个区域的地点
                showTrackLocation(cities);
            }
        }
    };

    /**
     * Order matters: the intent extras must be read first, because initViews uses isInRush,
     * fromFeaturedPhoto and tripName, and the header code uses the photo fields and screenWidth
     * set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_activity);
        // 取得跳转并带入的数据
        readIntentExtras();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // 每个头像占据48dp，计算一行能显示的头像个数，最多10个
        int likeAvatarWidth = (int) (48 * dm.density);
        // The row width leaves 30dp of margin. For example, at density 3 on a 1080px screen:
        // avatar 144px, row 1080 - 90 = 990px, 990 / 144 = 6 avatars.
        int llAvatarWidth = (int) (screenWidth - 30 * dm.density);
        maxLikeAvatars = llAvatarWidth / likeAvatarWidth;
        // Wide screens are still held to 10 avatars per row.
        if (maxLikeAvatars > 10) {
            maxLikeAvatars = 10;
        }
        Logger.e("likeAvatarWidth = " + likeAvatarWidth);
        Logger.e("llAvatarWidth = " + llAvatarWidth);
        Logger.e("maxAvatar = " + maxLikeAvatars);
        // Kept in the field for the photo sizing in initHeaderView and in the codeSeven branch.
        this.screenWidth = screenWidth;
        // 初始化组件对象
        initViews();
        // 初始化listview的头部
        initHeaderView();

        // Bound after initViews and the header setup because the listeners attach to the views and
        // dialogs those steps create.
        bindListeners();

        // In rush mode the intent carries only ids, so the track is fetched to fill the header's
        // time, note, photo and place.
        if (isInRush) {
            trackManager.requestTrack(tripId, trackId, codeSeven, requestListener);
            Logger.debug("debug", "inrush = true");
        }

        // The comments are requested on every create. Until the codeZero reply sets commentData,
        // the like button ignores taps.
        tripManager.requestComments(tripId, trackId, codeZero, requestListener);
    }

    @Override
    protected void onResume() {
        // Read again on each resume, so returning from LoginActivity picks up the newly logged-in
        // user.
        currentUser = userCenter.toNetUser();
        super.onResume();
    }

    /**
     * Fills the trip and track fields either from a deep link or from extras put by the calling
     * screen.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Deep link: only the tripid and waypointid query parameters are read, each becoming -1
        // when absent.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String tempTripId = data.getQueryParameter("tripid");
            if (tempTripId != null) {
                tripId = Long.parseLong(tempTripId);
            } else {
                tripId = -1;
            }
            String trackId = data.getQueryParameter("waypointid");
            if (trackId != null) {
                this.trackId = Long.parseLong(trackId);
            } else {
                this.trackId = -1;
            }
            // A deep link has no note, photo or place, so rush mode is forced and those come from
            // the track request.
            isInRush = true;
        } else {
            // Normal launch: the caller passes the header content directly, so no track request is
            // needed unless "inrush" is set.
            isInRush = intent.getBooleanExtra("inrush", false);
            tripId = intent.getLongExtra("tripId", -1);
            trackId = intent.getLongExtra("trackId", -1);
            tripName = intent.getStringExtra("tripName");
            noteText = intent.getStringExtra("note");
            photoUrl = intent.getStringExtra("photo");
            cities = intent.getStringExtra("cities");
            time = intent.getStringExtra("time");
            clickType = intent.getIntExtra("click_type", -1);
            commentId = intent.getLongExtra("comment_id", 1);
            netPoi = intent.getParcelableExtra("net_poi");
            country = intent.getStringExtra("country");
            fromFeaturedPhoto = intent.getBooleanExtra("isFromFeaturedPhoto", false);
            headerUser = intent.getParcelableExtra("user_info");
            // The defaults of 1 keep photoHeight / photoWidth finite when the header photo is
            // sized.
            photoWidth = intent.getIntExtra("photo_width", 1);
            photoHeight = intent.getIntExtra("photo_height", 1);
        }
        // Read on both paths, so a deep link can also carry the privacy flag.
        privacy = intent.getBooleanExtra("privacy", privacy);
    }

    /**
     * Finds the screen views and creates the adapter, the three network managers and the two
     * comment dialogs. It then sets the title and which top-right button is visible.
     */
    private void initViews() {
        commentListView = (ListView) findViewById(R.id.lvComments);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        okButton = (ImageButton) findViewById(R.id.btnOK);
        commentInput = (EditText) findViewById(R.id.tvComment);
        sendButton = (Button) findViewById(R.id.btnSend);
        likeButton = (ImageButton) findViewById(R.id.btnLike);
        likingProgress = (ProgressBar) findViewById(R.id.pbLiking);

        userCenter = UserCenter.getInstance(getApplicationContext());
        commentsAdapter = new CommentsAdapter();
        tripManager = new NetTripManager(CommentsActivity.this);
        trackManager = new NetTrackManager(CommentsActivity.this);
        userManager = new NetUserManager(CommentsActivity.this);
        String[] contents = {getString(R.string.tv_delete_comment)};
        // The long-press menu has one entry, delete, which leads on to deleteDialog.
        commentPopDialog = new PopDialog(CommentsActivity.this,
                getString(R.string.tv_prompt), contents);
        // Delete confirmation. The positive button reads deleteIndex when tapped, so it deletes
        // whichever comment the last long press chose.
        deleteDialog = new AlertDialog.Builder(CommentsActivity.this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.tv_confirm_del_comment))
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.btn_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The comment id is taken from the adapter's list. The row is
                                // removed locally only when the codeEight reply succeeds.
                                if (deleteIndex != -1) {
                                    long commentId = commentsAdapter.commentData.comments.get(deleteIndex).id;
                                    showLoadingDialog();
                                    tripManager.deleteComment(commentId,
                                            codeEight, requestListener);
                                }
                                if (deleteDialog.isShowing()) {
                                    deleteDialog.dismiss();
                                }
                            }
                        }).create();
        // A featured photo shows a fixed highlight title instead of the trip name.
        if (!fromFeaturedPhoto) {
            titleView.setText(tripName);
        } else {
            titleView.setText(getString(R.string.tv_photo_high_light));
        }
        activity = this;
        // inrush时显示游记按钮，否则显示分享按钮
        if (isInRush) {
            // Rush mode shows the trip button and hides share. The normal mode does the opposite,
            // so only one of the two is visible.
            okButton.setImageResource(R.drawable.btn_trip);
            okButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.GONE);
        } else {
            homeButton.setImageResource(R.drawable.actionbar_btn_me_share);
            homeButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
        // The same app id string is used to create and to register the API instance.
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }


    /**
     * Wires every touch, key, click and scroll handler.
     */
    private void bindListeners() {
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A user id of -1 means nobody is logged in, and then the login screen opens
                // instead of the share sheet.
                if (userCenter.getUserId() != -1) {
                    // A trip marked private is not shared. The early return also skips the
                    // analytics event at the end of this handler.
                    if (!privacy) {
                        ToastUtils.showToast(activity, "该游记设置了仅自己可见，不能分享哦");
                        return;
                    }
                    shareUserId = userCenter.getNetId();
                    // Offers three platforms, with the trip name, note and photo as default
                    // content and a trip link built from tripId.
                    new SocialShare.Builder()
                            .setPlatformsView(new NewPlatformsView())
                            .setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE,
                                    SharePlatform.WEIXIN_FRIEND, SharePlatform.SINA_WEIBO})
                            .setTitle(tripName)
                            .setText(noteText)
                            .setThumbUrl(photoUrl)
                            .setLinkUrl("http://travelsite.example/trips/" + tripId)
                            .setContentCallback(new SocialShare.CustomContentCallback() {
                                @Override
                                public boolean allowShare(ShareData shareData, SharePlatform platform) {
                                    if (platform == SharePlatform.WEIXIN_FRIEND) {
                                        shareData.webUrl = UrlUtils.appendParam(getString(R.string.share_trip_url_to_weixin, "travelsite.example", tripId), "btid", shareUserId + "");
                                    } else if (platform == SharePlatform.WEIXIN_TIMELINE) {
                                        shareData.webUrl = UrlUtils.appendParam(getString(R.string.share_trip_url_to_weixin, "travelsite.example", tripId), "btid", shareUserId + "");
                                    } else if (platform == SharePlatform.SINA_WEIBO) {
                                        if (photoUrl != null && !photoUrl.isEmpty()) {
                                            // (int) (Math.random() * 5) gives 0 to 4, so one of
                                            // the first five share texts is picked.
                                            shareData.text = getResources().getStringArray(R.array.track_share_content)[(int) (Math.random() * 5)];
                                        } else {
                                            shareData.text = getString(R.string.share_track, tripName);
                                        }
                                        // Weibo keeps the builder's link and only adds btid to it.
                                        shareData.webUrl = UrlUtils.appendParam(shareData.webUrl, "btid", shareUserId + "");
                                    }
                                    // Returns true for every platform, so the share always goes
                                    // ahead.
                                    return true;
                                }
                            })
                            .setShareListener(new OnShareListener() {
                                @Override
                                public void onShareToPlatform(SharePlatform platform) {
                                    Utility.showToast(getApplicationContext(), R.string.toast_share_success);
                                }

                                @Override
                                public void onCancel() {
                                }
                            })
                            .build()
                            .share(activity);
                } else {
                    goToLogin();
                }
                // Logged for both the share and the login redirect.
                TCAgent.onEvent(CommentsActivity.this, getString(R.string.talking_data_about_track),
                        getString(R.string.talking_data_about_track_share));
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The result must be set before finish so the caller receives the updated counts.
                setResultData();
                activity.finish();
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the trip positioned at this track.
                Intent intent = new Intent();
                intent.setClass(activity, BrowseTripActivity.class);
                intent.putExtra("tripId", tripId);
                intent.putExtra("trackId", trackId);
                startActivity(intent);
                TCAgent.onEvent(CommentsActivity.this, getString(R.string.talking_data_browse_trip),
                        getString(R.string.talking_data_from_comments));
            }
        });

        commentInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is checked. A logged-out user gets the keyboard closed
                // and the login screen.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 判断是否登录
                    if (userCenter.getUserId() == -1) {
                        // 收起键盘
                        Utility.hideInput(activity);
                        goToLogin();
                    }
                }
                // Returning false lets the EditText still take focus and handle the touch itself.
                return false;
            }
        });

        commentInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // DPAD_CENTER sends the comment and Alt+Enter inserts a newline. Both are
                    // consumed; other keys keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        sendComment();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.isAltPressed()) {
                        commentInput.append("\n");
                        return true;
                    }
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendComment();
            }
        });

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // commentData is null until the first comments reply, and the like state is
                // unknown before that.
                if (commentsAdapter.commentData == null) {
                    return;
                }
                if (userCenter.getUserId() == -1) {
                    goToLogin();
                } else {
                    // The button is hidden and a spinner shown until the codeThree/codeFour reply,
                    // or the follow-up codeFive/codeSix reply, puts them back.
                    v.setVisibility(View.INVISIBLE);
                    likingProgress.setVisibility(View.VISIBLE);
                    // The current liked flag decides between removing and adding the
                    // recommendation.
                    if (commentsAdapter.commentData.liked) {
                        trackManager.deleteRecommendation(trackId, codeFour,
                                requestListener);
                        TCAgent.onEvent(CommentsActivity.this, getString(R.string.talking_data_about_track),
                                getString(R.string.talking_data_about_track_cancel_like));
                    } else {
                        trackManager.addRecommendation(trackId, codeThree,
                                requestListener);
                        TCAgent.onEvent(CommentsActivity.this, getString(R.string.talking_data_about_track),
                                getString(R.string.talking_data_about_track_like));
                    }
                }
            }
        });

        commentListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (userCenter.getUserId() == -1) {
                    goToLogin();
                } else {
                    // Position 0 is the header. A tap on comment row 3 gives position 3, which
                    // becomes comment index 2.
                    if (position > 0) {
                        position--;
                        ArrayList<NetComment> comments = commentsAdapter.commentData.comments;
                        NetComment comment = comments.get(position);

                        // Only the reply target is recorded; sendComment uses replyIndex and
                        // replyHint when the text is sent.
                        if (comment != null) {
                            replyHint = getString(R.string.reply_people, comment.user.name);
                            commentInput.setHint(replyHint);
                            replyIndex = position;
                        }
                    }
                }
            }
        });

        commentPopDialog.setOnItemClick(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The only entry is delete, so position 0 opens the confirmation. The menu is
                // closed on any tap.
                if (position == 0) {
                    Utility.showDialogWithOblaRelStyle(deleteDialog);
                }
                commentPopDialog.dismiss();
            }
        });

        commentListView
                .setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // A logged-out user's long press is not consumed.
                        if (userCenter.getUserId() != -1) {
                            // 设置pop窗以及提示框
                            if (position > 0) {
                                // Converts the list position to a comment index, the same shift by
                                // one as the tap handler.
                                deleteIndex = position - 1;
                                // 判断是否是游记的主人或留言的主人
                                if (currentUser.id == commentsAdapter.commentData.ownerId
                                        || currentUser.id == commentsAdapter.commentData.comments
                                        .get(deleteIndex).user.id) {
                                    commentPopDialog.show();
                                    return true;
                                }
                            }
                        }
                        // Returning false leaves the long press unconsumed, so no menu opens.
                        return false;
                    }
                });

        // Any change of scroll state cancels a pending reply and throws away typed text.
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With normal transcript mode the list follows new rows only when it is already
                // scrolled to the bottom.
                commentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                replyIndex = -1;
                commentInput.setText("");
                commentInput.setHint(R.string.et_hint_add_comment);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Sends the typed text as a new comment or as a reply; the codeTwo branch of messageHandler
     * handles the result.
     */
    public void sendComment() {
        String comment = VdsAgent.trackEditTextSilent(commentInput).toString();
        // Empty or whitespace-only input is ignored, and nothing is disabled.
        if (TextUtils.isEmpty(comment.trim())) {
            return;
        }
        // The send button stays disabled until the codeTwo branch re-enables it on success or
        // failure.
        sendButton.setEnabled(false);
        showLoadingDialog();

        // A reply sends replyHint followed by the text, addressed to the replied-to comment's
        // author id.
        if (replyIndex != -1) {
            if (commentsAdapter.commentData.comments.size() > 0) {
                NetUser touser = commentsAdapter.commentData.comments.get(replyIndex).user;
                trackManager.addComment(trackId, replyHint + comment,
                        touser.id, codeTwo,
                        requestListener);
            }
        } else {
            // -1L as the recipient marks a plain comment.
            trackManager.addComment(trackId, comment, -1L, codeTwo,
                    requestListener);
        }
        // Cleared whichever branch ran, so the next send is a plain comment unless a row is tapped
        // again.
        replyIndex = -1;
    }

    /**
     * Created lazily on first use and shown only if it is not already showing, so repeated calls
     * don't stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadAnimationDialog(activity);
        if (!loadingDialog.isShowing())
            loadingDialog.showLoading();
    }

    /**
     * Safe to call before any dialog exists; it does nothing then.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissLoading();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Feeds comment rows to the ListView from commentData, which messageHandler replaces on each
     * successful load.
     */
    private class CommentsAdapter extends BaseAdapter {
        /**
         * Shared state: the click handlers, the like-avatar code and setResultData all read this
         * object directly.
         */
        public NetCommentAndLike commentData;
        private ViewHolder viewHolder;
        /**
         * Top padding of the first inflated row, used as the base unit for the row paddings below.
         */
        private int itemPadding;
        public int tagKey = R.id.tag_first;

        /**
         * Besides counting comments, this adjusts the header's bottom padding on every call,
         * because the ListView asks for the count on each layout pass.
         */
        @Override
        public int getCount() {
            int commentSize = 0;
            if (commentData != null && commentData.comments != null) {
                commentSize = commentData.comments.size();
            }

            // With no comments, the header gets bottom padding equal to its top padding; with
            // comments the bottom padding is 0, so the first row sits directly under it.
            if (commentSize == 0) {
                headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop(),
                        headerLayout.getPaddingRight(), headerLayout.getPaddingTop());
            } else {
                headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop(),
                        headerLayout.getPaddingRight(), 0);
            }

            return commentSize;
        }

        /**
         * Click handlers index commentData directly instead of going through getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comments_item_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = convertView.findViewById(R.id.rlComments);
                viewHolder.avatarView = convertView.findViewById(R.id.ivAvatar);
                viewHolder.contentView = convertView.findViewById(R.id.tvComment);
                viewHolder.timeView = convertView.findViewById(R.id.tvTime);
                // One shared listener serves every row's avatar and finds the row from the
                // avatar's tag.
                viewHolder.avatarView.setOnClickListener(avatarClickListener);

                convertView.setTag(viewHolder);

                // Captured only once, so the doubled paddings set later never feed back into the
                // base value.
                if (itemPadding == 0) {
                    itemPadding = convertView.getPaddingTop();
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // For example, with itemPadding 10: the first row gets 20 top and 10 bottom, the last
            // row 10 top and 20 bottom, and the others 10 and 10. A single comment takes the
            // first-row branch.
            if (position == 0) {
                // 首个需要更大的高度
                convertView.setPadding(convertView.getPaddingLeft(), itemPadding * 2,
                        convertView.getPaddingRight(), itemPadding);
            } else if (position == getCount() - 1) {
                convertView.setPadding(convertView.getPaddingLeft(), itemPadding,
                        convertView.getPaddingRight(), itemPadding * 2);
            } else {
                convertView.setPadding(convertView.getPaddingLeft(), itemPadding,
                        convertView.getPaddingRight(), itemPadding);
            }
            NetComment comment = commentData.comments.get(position);

            String avatarUrl = comment.user.avatarNorm;
            // The tag becomes, for example, "3comment_avatar", which avatarClickListener parses
            // back to 3.
            viewHolder.avatarView.setTag(position + commentAvatarTag);
            viewHolder.itemLayout.setTag(tagKey, position);
            // 显示用户头像
            if (!TextUtils.isEmpty(avatarUrl)) {
                FrescoManager.load(avatarUrl).into(viewHolder.avatarView);
            }
            // 显示用户的姓名和评论内容
            String userName = comment.user.name + ": ";
            // The commenter's name and a colon come first, followed by the comment text, so the
            // two spans below can be split at userName.length().
            String divide = userName + comment.comment;
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    divide);
            TextAppearanceSpan colorInfo = new TextAppearanceSpan(
                    activity, R.style.comments_user_name);
            // 33 is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. The name gets the user-name
            // style and the rest the content style.
            builder.setSpan(colorInfo, zeroD, userName.length(), 33);
            colorInfo = new TextAppearanceSpan(activity,
                    R.style.comments_content);
            builder.setSpan(colorInfo, userName.length(),
                    divide.length(), 33);

            viewHolder.contentView.setText(builder);

            // dateAdded is shown through Utility.formatRelativeTime rather than as a raw
            // timestamp.
            viewHolder.timeView.setText(Utility.formatRelativeTime(activity, comment.dateAdded));

            return convertView;
        }

        /**
         * Cached child views of one comment row, stored as the row's tag.
         */
        private class ViewHolder {
            SimpleDraweeView avatarView;
            TextView contentView;
            TextView timeView;
            RelativeLayout itemLayout;
        }

    }

    /**
     * Builds the list header from the extras read earlier: photo, note, time, place and, for
     * featured photos, the poster. It then attaches the header and the adapter to the list.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(CommentsActivity.this);
        headerLayout = (RelativeLayout) inflater.inflate(R.layout.comment_header_listview, null);
        RelativeLayout photoLayout = headerLayout.findViewById(R.id.rlPhoto);
        photoProgress = headerLayout.findViewById(R.id.pbDownloadImg);
        headerPhoto = headerLayout.findViewById(R.id.ivPhoto);
        RelativeLayout infoLayout = headerLayout.findViewById(R.id.rlTextInfo);
        // 暂存infoLayout的三个padding
        int tempPaddingL = infoLayout.getPaddingLeft();
        // The left, right and bottom paddings are kept so the top padding can be changed without
        // losing them.
        int tempPaddingR = infoLayout.getPaddingRight();
        int tempPaddingB = infoLayout.getPaddingBottom();
        noteTextView = headerLayout.findViewById(R.id.tvText);
        noteTextView.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
        timeView = headerLayout.findViewById(R.id.tvTime);
        poiNameView = headerLayout.findViewById(R.id.tvPoiName);
        hotelCurrencyView = headerLayout.findViewById(R.id.tvHotelCurrency);
        poiCategoryIcon = headerLayout.findViewById(R.id.ivPoiCategory);
        ImageView photoCover = headerLayout.findViewById(R.id.ivFeedcell_photo_cover);
        // The photo cover's intrinsic height sets how far the text block's top padding is reduced
        // when a photo is shown.
        int infoLayoutPaddingH = photoCover.getBackground().getIntrinsicHeight();

        locationView = headerLayout.findViewById(R.id.tvLocation);
        likeCountView = headerLayout.findViewById(R.id.tvLikePoepleCount);
        commentCountView = headerLayout.findViewById(R.id.tvCommentsPoepleCount);
        likeAvatarLayout = headerLayout.findViewById(R.id.llLikeAvatar);
        commentProgress = headerLayout.findViewById(R.id.pbComment);
        commentsInfoLayout = headerLayout.findViewById(R.id.rlCommentsInfo);
        poiLayout = headerLayout.findViewById(R.id.rlTrackPoi);

        headerAvatar = headerLayout.findViewById(R.id.ivHeaderAvatar);
        userNameView = headerLayout.findViewById(R.id.tvUserName);
        tripNameView = headerLayout.findViewById(R.id.tvTripName);
        userInfoLayout = headerLayout.findViewById(R.id.rlUserInfo);
        // The poster's avatar opens their profile, and the trip name opens the trip.
        headerAvatar.setOnClickListener(headerUserClickListener);
        tripNameView.setOnClickListener(tripClickListener);
        // The poster row appears only for featured photos, which come from outside the trip
        // itself.
        if (fromFeaturedPhoto == false) {
            userInfoLayout.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            // Wraps the trip name in fixed grey words and shows the name itself in a highlight
            // color.
            tripNameView
                    .setText(Html
                            .fromHtml("<font color=\"#5C5C5C\">在</font>&nbsp;&nbsp;<font color=\"#4ABDCC\">"
                                    + tripName
                                    + "</font>&nbsp&nbsp;<font color=\"#5C5C5C\">途中</font>"));
            if (headerUser != null) {
                if (!TextUtils.isEmpty(headerUser.avatarNorm)) {
                    FrescoManager.load(headerUser.avatarNorm).into(headerAvatar);
                }
                userNameView.setText(headerUser.name);
            }
        }

        // A normal track opens the photo viewer, and a featured photo opens the trip at this
        // track.
        headerPhoto.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!fromFeaturedPhoto) {
                    Utility.showPhoto(activity, photoUrl);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, BrowseTripActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("trackId", trackId);
                    startActivity(intent);
                }
            }
        });

        poiLayout.setOnClickListener(poiClickListener);

        // The download spinner is hidden from the start; the image loader handles loading.
        photoProgress.setVisibility(View.GONE);

        // 如果存在图片，就先显示图片
        if (photoUrl != null && !photoUrl.isEmpty()) {
            // 设置正文的padding
            infoLayout.setPadding(tempPaddingL, tempPaddingB - infoLayoutPaddingH,
                    tempPaddingR, tempPaddingB);

            // The height keeps the photo's aspect ratio across the usable width. For example,
            // 3000/4000 at width 1080 with no padding gives 0.75 * 1080 = 810.
            int height = (int) (((double) photoHeight / photoWidth) * (screenWidth - headerLayout.getPaddingLeft()
                    - headerLayout.getPaddingRight()));
            int width = screenWidth - headerLayout.getPaddingLeft()
                    - headerLayout.getPaddingRight();
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(width, height);
            headerPhoto.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(photoUrl)) {
                FrescoManager.load(photoUrl).resize(width, height)
                        .into(headerPhoto);
            }
        } else {
            // With no photo the photo block is hidden, and the text's top padding matches its
            // bottom padding.
            photoLayout.setVisibility(View.GONE);
            infoLayout.setPadding(tempPaddingL, tempPaddingB, tempPaddingR, tempPaddingB);
        }
        // An empty note hides the text view. The codeSeven branch can show it again later.
        if (noteText != null && !noteText.isEmpty()) {
            noteTextView.setText(Utility.linkifyOblaRelUrls(noteText, this));
        } else {
            noteTextView.setVisibility(View.GONE);
        }
        timeView.setText(time);
        // A known POI shows its name and category icon and hides the plain location. Without a
        // POI, the cities text is shown when present.
        if (netPoi != null) {
            poiLayout.setVisibility(View.VISIBLE);
            poiNameView.setVisibility(View.VISIBLE);
            poiCategoryIcon.setVisibility(View.VISIBLE);
            poiNameView.setText(netPoi.name);
            locationView.setVisibility(View.GONE);
            // The icon is set only for categories listed in Category.getPoiIcons(); other
            // categories keep the layout's default.
            if (Category.getPoiIcons().containsKey(netPoi.category)) {
                poiCategoryIcon.setBackgroundResource(Category
                        .getPoiIcons().get(netPoi.category));
            }
            // Only category 10 shows the fee, with the currency and the fee on two lines, and
            // hides it when the fee is empty.
            if (netPoi.category == 10) {
                if (!TextUtils.isEmpty(netPoi.fee)) {
                    hotelCurrencyView.setVisibility(View.VISIBLE);
                    hotelCurrencyView.setText(netPoi.currency + "\n"
                            + netPoi.fee);
                } else {
                    hotelCurrencyView.setVisibility(View.GONE);
                }
            }
        } else {
            if (cities != null && !cities.isEmpty()) {
                poiLayout.setVisibility(View.VISIBLE);
                poiNameView.setVisibility(View.GONE);
                poiCategoryIcon.setVisibility(View.GONE);
                locationView.setText(cities);
            }
        }

        // The header is added before setAdapter, so it becomes list position 0 ahead of the
        // comments.
        commentListView.addHeaderView(headerLayout);
        commentListView.setAdapter(commentsAdapter);
    }

    /**
     * Builds the result for the caller from commentData: like count, liked flag, comment count,
     * the last comments and whether a comment was added. Without data it reports cancel.
     */
    public void setResultData() {
        if (commentsAdapter.commentData != null) {
            Intent data = new Intent();
            data.putExtra("likeCount", commentsAdapter.commentData.likeCount);
            data.putExtra("liked", commentsAdapter.commentData.liked);
            if (commentsAdapter.commentData.comments != null) {
                data.putExtra("commentsCount", commentsAdapter.commentData.comments.size());
                if (commentsAdapter.commentData.comments != null) {
                    int commentSize = commentsAdapter.commentData.comments.size();
                    // Keeps at most the last three comments. With 5 comments subList(2, 5) gives
                    // indexes 2 to 4, copied into a new ArrayList because the extra needs an
                    // ArrayList.
                    ArrayList<NetComment> lastComments = commentSize > 3
                            ? new ArrayList<>(commentsAdapter.commentData.comments.subList(commentSize - 3, commentSize))
                            : commentsAdapter.commentData.comments;
                    data.putParcelableArrayListExtra("lastComments", lastComments);
                }
            }
            // True if any comment was added during this visit, even if it was later deleted.
            data.putExtra("success", commentAdded);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * The no-argument Handler is bound to the thread creating the activity, so these branches run
     * on the UI thread. Each branch tests arg1 for one request code and arg2 for success.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.e("Comments handle message + arg1 = " + msg.arg1);
            // 获取评论信息
            if (msg.arg1 == codeZero) {
                // First load: the spinner is hidden on success or failure. On success commentData,
                // the counts, the like avatars, the scroll position and the like button are all
                // set from the reply.
                commentProgress.setVisibility(View.GONE);
                if (msg.arg2 == codeOne) {
                    commentsAdapter.commentData = (NetCommentAndLike) msg.obj;
                    if (commentsAdapter.commentData != null) {
                        likeCountView.setText(getString(R.string.how_many_people,
                                commentsAdapter.commentData.likeCount));
                        if (commentsAdapter.commentData.comments != null) {
                            commentCountView.setText(getString(R.string.how_many_people,
                                    commentsAdapter.commentData.comments.size()));
                        }

                        // 显示赞头像
                        int numAvatar = commentsAdapter.commentData.likeCount;
                        // For example, 8 likes with a cap of 6 shows 6 avatars, while 3 likes
                        // shows 3.
                        if (commentsAdapter.commentData.likeCount > maxLikeAvatars) {
                            numAvatar = maxLikeAvatars;
                        }
                        if (numAvatar > 0) {
                            likeAvatarLayout.setVisibility(View.VISIBLE);
                        }

                        // Avatars are added in likeUsers order. Each gets its index as the plain
                        // tag, for avatarClick, and its URL under tagFirstId.
                        for (int i = 0; i < numAvatar; i++) {
                            NetUser likeUser = commentsAdapter.commentData.likeUsers.get(i);
                            RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                                    inflate(R.layout.comments_header_avatar, null);
                            likeAvatarLayout.addView(layout);
                            SimpleDraweeView avatarView = layout.findViewById(R.id.ivAvatar);
                            avatarView.setTag(i);
                            avatarView.setTag(tagFirstId, likeUser.avatarNorm);
                            String avatarUrl = likeUser.avatarNorm;
                            // 加载小头像
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                FrescoManager.load(avatarUrl).into(avatarView);
                            }
                        }
                        // The count must be in place before scrolling, or the target row would not
                        // exist yet.
                        commentsAdapter.notifyDataSetChanged();
                        List<NetComment> coms = commentsAdapter.commentData.comments;
                        // Only a click_type of 101 with a non-empty list triggers the jump to
                        // commentId. If no comment matches, scrollToIndex stays 1, the first
                        // comment.
                        if (clickType == 101 && coms != null && coms.size() > 0) {
                            // 找到这个评论位于listview的第几个位置
                            for (int i = 0; i < coms.size(); i++) {
                                if (commentId == coms.get(i).id) {
                                    scrollToIndex = 1 + i;
                                    break;
                                }
                            }
                            if (!fromFeaturedPhoto) {
                                // The first comment is placed below the header by the height of
                                // the comments-info block; other targets are simply selected.
                                if (scrollToIndex == 1) {
                                    commentListView.setSelectionFromTop(scrollToIndex,
                                            commentsInfoLayout.getHeight());
                                } else {
                                    commentListView.setSelection(scrollToIndex);
                                }
                            }
                        }
                        // 判断用户是否赞过这个游记
                        if (commentsAdapter.commentData.liked) {
                            // The button image reflects whether this user already liked the track.
                            likeButton.setBackgroundResource(R.drawable.btn_like_highlight);
                        } else {
                            likeButton.setBackgroundResource(R.drawable.btn_like);
                        }
                    }
                }
            }

            // Reload after adding a comment: the data is replaced, the counts updated and the list
            // returned to the header.
            if (msg.arg1 == codeOne) {
                if (msg.arg2 == codeOne) {
                    commentsAdapter.commentData = (NetCommentAndLike) msg.obj;
                    likeCountView.setText(getString(R.string.how_many_people,
                            commentsAdapter.commentData.likeCount));
                    commentCountView.setText(getString(R.string.how_many_people,
                            commentsAdapter.commentData.comments.size()));
                    commentsAdapter.notifyDataSetChanged();
                    // Position 0 is the header, so the list goes back to the top.
                    commentListView.setSelection(0);
                }
            }

            // Result of sendComment. On success the comments are fetched again with codeOne, and
            // the input is cleared and its hint reset.
            if (msg.arg1 == codeTwo) {
                if (msg.arg2 == codeOne) {
                    Utility.showToast(activity,
                            R.string.toast_add_comment_succeed);
                    tripManager.requestComments(tripId, trackId, codeOne,
                            requestListener);
                    commentInput.setText("");
                    commentInput.setHint(R.string.et_hint_add_comment);
                }
                // Done on success and on failure, so the send button never stays disabled.
                sendButton.setEnabled(true);
                hideLoadingDialog();
            }

            // Like succeeded: the flag and image are updated first. The avatar row needs the
            // current user, which is fetched first (codeFive) if not yet known.
            if (msg.arg1 == codeThree) {
                if (msg.arg2 == codeOne) {
                    commentsAdapter.commentData.liked = true;
                    likeButton.setBackgroundResource(R.drawable.btn_like_highlight);
                    // With the user still unknown, the button and spinner stay as they are until
                    // the codeFive branch restores them.
                    if (currentUser == null) {
                        userManager.requestCurrentUser(codeFive, requestListener);
                    } else {
                        addLikeUser();
                        likeButton.setVisibility(View.VISIBLE);
                        likingProgress.setVisibility(View.INVISIBLE);
                    }
                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    likingProgress.setVisibility(View.INVISIBLE);
                }
            }

            // Unlike: the same flow as a like, using codeSix and removeLikeUser.
            if (msg.arg1 == codeFour) {
                if (msg.arg2 == codeOne) {
                    commentsAdapter.commentData.liked = false;
                    likeButton.setBackgroundResource(R.drawable.btn_like);
                    if (currentUser == null) {
                        userManager.requestCurrentUser(codeSix, requestListener);
                    } else {
                        removeLikeUser();
                        likeButton.setVisibility(View.VISIBLE);
                        likingProgress.setVisibility(View.INVISIBLE);
                    }
                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    likingProgress.setVisibility(View.INVISIBLE);
                }
            }

            // On success the chosen comment is removed locally, and the loading dialog is closed
            // either way.
            if (msg.arg1 == codeEight) {
                if (msg.arg2 == codeOne) {
                    commentsAdapter.commentData.comments.remove(deleteIndex);
                    commentCountView.setText(getString(R.string.how_many_people,
                            commentsAdapter.commentData.comments.size()));
                    commentsAdapter.notifyDataSetChanged();
                    // Keeps replyIndex pointing at the same comment. Deleting the target clears
                    // it, and deleting an earlier comment shifts it: reply 4, delete 2 gives reply
                    // 3.
                    if (deleteIndex == replyIndex) {
                        replyIndex = -1;
                    } else if (deleteIndex < replyIndex) {
                        replyIndex--;
                    }
                }
                hideLoadingDialog();
            }

            // currentUser arrives after a like; the avatar is added only on success, but the
            // button is restored in both cases.
            if (msg.arg1 == codeFive) {
                if (msg.arg2 == codeOne) {
                    currentUser = (NetUser) msg.obj;
                    addLikeUser();
                }
                likeButton.setVisibility(View.VISIBLE);
                likingProgress.setVisibility(View.INVISIBLE);
            }

            // Same as codeFive but for an unlike.
            if (msg.arg1 == codeSix) {
                if (msg.arg2 == codeOne) {
                    currentUser = (NetUser) msg.obj;
                    removeLikeUser();
                }
                likeButton.setVisibility(View.VISIBLE);
                likingProgress.setVisibility(View.INVISIBLE);
            }

            // 获取足迹的信息
            if (msg.arg1 == codeSeven) {
                // Track details for rush mode. Each header part is filled only where the extras
                // left it empty, and the POI and cities are always taken from the track.
                if (msg.arg2 == codeOne) {
                    NetTrack netTrack = (NetTrack) msg.obj;
                    // Drops the first five characters of localTime and turns dashes into dots. The
                    // view then cuts everything from the last colon on.
                    time = netTrack.localTime.substring(5).replaceAll("-", ".");
                    timeView.setText(time.substring(0, time.lastIndexOf(":")));
                    netPoi = netTrack.netpoi;
                    cities = Utility
                            .buildAddress(getApplicationContext(),
                                    netTrack.country, netTrack.province,
                                    netTrack.city);
                    // The trip name from the extras wins; the track's name is used only when none
                    // was given.
                    if (tripName == null || tripName.isEmpty()) {
                        tripName = netTrack.tripName;
                        titleView.setText(tripName);
                    }
                    Logger.debug("debug", "note = " + noteText + ", photo = " + photoUrl);
                    // The note is shown only when the extras had none and the track has text.
                    if ((noteText == null || noteText.isEmpty()) && !netTrack.text.isEmpty()) {
                        noteText = netTrack.text;
                        noteTextView.setText(Utility.linkifyOblaRelUrls(noteText, CommentsActivity.this));
                        noteTextView.setVisibility(View.VISIBLE);
                    }
                    Logger.debug("debug", "photo = " + photoUrl + "; netTrack.photo = " + netTrack.photo);
                    // Shows the photo block that initHeaderView hid and sizes it the same way,
                    // using the track's own photo size.
                    if ((photoUrl == null || photoUrl.isEmpty()) && !netTrack.photo.isEmpty()) {
                        photoUrl = netTrack.photo;
                        Logger.debug("debug", "setPhoto");
                        RelativeLayout infoLayout = headerLayout.findViewById(R.id.rlTextInfo);
                        ImageView photoCover = headerLayout.findViewById(R.id.ivFeedcell_photo_cover);
                        RelativeLayout photoLayout = headerLayout.findViewById(R.id.rlPhoto);
                        photoLayout.setVisibility(View.VISIBLE);
                        int tempPaddingL = infoLayout.getPaddingLeft();
                        int tempPaddingR = infoLayout.getPaddingRight();
                        int tempPaddingB = infoLayout.getPaddingBottom();
                        int infoLayoutPaddingH = photoCover.getBackground().getIntrinsicHeight();
                        infoLayout.setPadding(tempPaddingL, tempPaddingB - infoLayoutPaddingH,
                                tempPaddingR, tempPaddingB);
                        photoWidth = netTrack.photoWidth;
                        photoHeight = netTrack.photoHeight;
                        int height = (int) (((double) photoHeight / photoWidth) * (screenWidth - headerLayout.getPaddingLeft()
                                - headerLayout.getPaddingRight()));
                        int width = screenWidth - headerLayout.getPaddingLeft()
                                - headerLayout.getPaddingRight();
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(width, height);
                        headerPhoto.setLayoutParams(layoutParams);
                        if (!TextUtils.isEmpty(photoUrl)) {
                            FrescoManager.load(photoUrl).resize(width, height)
                                    .into(headerPhoto);
                        }
                    }
                    // The same POI or cities display as in initHeaderView, applied to the values
                    // from the track.
                    if (netPoi != null) {
                        poiLayout.setVisibility(View.VISIBLE);
                        poiNameView.setVisibility(View.VISIBLE);
                        poiCategoryIcon.setVisibility(View.VISIBLE);
                        poiNameView.setText(netPoi.name);
                        locationView.setVisibility(View.GONE);
                        if (Category.getPoiIcons().containsKey(netPoi.category)) {
                            poiCategoryIcon.setBackgroundResource(Category
                                    .getPoiIcons().get(netPoi.category));
                        }
                        if (netPoi.category == 10) {
                            if (!TextUtils.isEmpty(netPoi.fee)) {
                                hotelCurrencyView.setVisibility(View.VISIBLE);
                                hotelCurrencyView.setText(netPoi.currency + "\n"
                                        + netPoi.fee);
                            } else {
                                hotelCurrencyView.setVisibility(View.GONE);
                            }
                        }
                    } else if (cities != null && !cities.isEmpty()) {
                        poiLayout.setVisibility(View.VISIBLE);
                        poiNameView.setVisibility(View.GONE);
                        poiCategoryIcon.setVisibility(View.GONE);
                        locationView.setText(cities);
                    }
                }
            }
        }
    };

    /**
     * Back press sets the result before the default handling finishes the activity, matching the
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 头像被点击
     */
    public void avatarClick(View view) {
        // Expects the plain tag to be the Integer index set on a like avatar and maps it to
        // likeUsers.
        int index = (Integer) view.getTag();
        if (commentsAdapter.commentData != null) {
            NetUser user = commentsAdapter.commentData.likeUsers.get(index);
            if (user != null) {
                UserInfoActivity.startForUser(activity, user.id);
            }
        }
        Logger.e("click avatar " + index);
    }

    /**
     * Puts the current user at the front of the like row and of likeUsers, bumps likeCount and
     * retags the shown avatars. At the cap, the last avatar view is removed first so the row does
     * not grow.
     */
    public void addLikeUser() {
        int numAvatar = commentsAdapter.commentData.likeCount;
        if (commentsAdapter.commentData.likeCount > maxLikeAvatars) {
            numAvatar = maxLikeAvatars;
        }
        // A count of 0 means the row may be hidden, so it is shown before the first avatar is
        // added.
        if (numAvatar == 0) {
            likeAvatarLayout.setVisibility(View.VISIBLE);
        } else {
            // For example, with a cap of 6 and 6 likes the view at index 5 is dropped. The new one
            // goes in at 0, so 6 remain.
            if (numAvatar == maxLikeAvatars) {
                likeAvatarLayout.removeViewAt(maxLikeAvatars - 1);
            }
        }
        // The user goes into both likeUsers and the views at index 0, so view index i keeps
        // matching likeUsers index i.
        commentsAdapter.commentData.likeUsers.add(0, currentUser);
        commentsAdapter.commentData.likeCount++;


        // 重新设置头像的序号
        int adapterSize = commentsAdapter.commentData.likeCount;
        if (commentsAdapter.commentData.likeCount > maxLikeAvatars) {
            adapterSize = maxLikeAvatars;
        }

        RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                inflate(R.layout.comments_header_avatar, null);
        SimpleDraweeView avatarView = layout.findViewById(R.id.ivAvatar);
        likeAvatarLayout.addView(layout, 0);
        // The indexes of all shown avatars moved by one, so each tag is rewritten to its new
        // position and URL.
        for (int i = 0; i < adapterSize; i++) {
            RelativeLayout itemLayout = (RelativeLayout) likeAvatarLayout.getChildAt(i);
            ImageView tempAvatarView = itemLayout.findViewById(R.id.ivAvatar);
            NetUser likeUser = commentsAdapter.commentData.likeUsers.get(i);
            tempAvatarView.setTag(i);
            tempAvatarView.setTag(tagFirstId, likeUser.avatarNorm);
        }

        likeCountView.setText(getString(R.string.how_many_people,
                commentsAdapter.commentData.likeCount));
        String avatarUrl = currentUser.avatarNorm;
        if (!TextUtils.isEmpty(avatarUrl)) {
            FrescoManager.load(avatarUrl).into(avatarView);
        }
    }

    /**
     * Removes the current user from the shown avatars and likeUsers, decrements likeCount and
     * retags what remains. It then hides the row when empty, or refills the last slot when more
     * likers exist.
     */
    public void removeLikeUser() {
        int adapterSize = commentsAdapter.commentData.likeCount;
        if (commentsAdapter.commentData.likeCount > maxLikeAvatars) {
            adapterSize = maxLikeAvatars;
        }

        // Only the shown avatars are searched, by user id. The first match is removed from both
        // the list and the row.
        for (int i = 0; i < adapterSize; i++) {
            NetUser user = commentsAdapter.commentData.likeUsers.get(i);
            if (user.id == currentUser.id) {
                commentsAdapter.commentData.likeUsers.remove(i);
                likeAvatarLayout.removeViewAt(i);
                commentsAdapter.commentData.likeCount--;
                break;
            }
        }

        adapterSize = commentsAdapter.commentData.likeCount;
        if (commentsAdapter.commentData.likeCount > maxLikeAvatars) {
            adapterSize = maxLikeAvatars;
        }

        for (int i = 0; i < adapterSize; i++) {
            RelativeLayout itemLayout = (RelativeLayout) likeAvatarLayout.getChildAt(i);
            // Rows with fewer views than adapterSize are skipped instead of failing.
            if (itemLayout == null) continue;
            ImageView tempAvatarView = itemLayout.findViewById(R.id.ivAvatar);
            NetUser likeUser = commentsAdapter.commentData.likeUsers.get(i);
            tempAvatarView.setTag(i);
            tempAvatarView.setTag(tagFirstId, likeUser.avatarNorm);
        }

        // 判断是否需要添加新的头像
        if (adapterSize == 0) {
            // No likes left, so the row is hidden.
            likeAvatarLayout.setVisibility(View.GONE);
        } else if (adapterSize == maxLikeAvatars) {
            // Still at the cap after removing: the next liker in likeUsers fills the last slot.
            // With cap 6 and 8 likes going to 7, likeUsers[5] is added at view index 5.
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().
                    inflate(R.layout.comments_header_avatar, null);
            SimpleDraweeView avatarView = layout.findViewById(R.id.ivAvatar);

            likeAvatarLayout.addView(layout, maxLikeAvatars - 1);

            String avatarUrl = commentsAdapter.commentData.likeUsers.get(maxLikeAvatars - 1).avatarNorm;
            avatarView.setTag(maxLikeAvatars - 1);
            avatarView.setTag(tagFirstId, avatarUrl);
            if (!TextUtils.isEmpty(avatarUrl)) {
                FrescoManager.load(avatarUrl).into(avatarView);
            }
        }

        likeCountView.setText(getString(R.string.how_many_people, commentsAdapter.commentData.likeCount));
    }

    /**
     * Opens the profile of the comment's author, found by stripping commentAvatarTag from the
     * avatar's tag.
     */
    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // "3comment_avatar" becomes "3", then 3, the index into commentData.comments.
            String tag = view.getTag().toString().replaceAll(commentAvatarTag, "");

            int position = Integer.valueOf(tag);

            NetUser user = commentsAdapter.commentData.comments.get(position).user;
            UserInfoActivity.startForUser(activity, user.id);
        }
    };

    private OnClickListener headerUserClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // headerUser comes from the user_info extra. This avatar is only shown for featured
            // photos.
            UserInfoActivity.startForUser(activity, headerUser.id);
        }
    };

    /**
     * Opens the trip from its start, since no trackId is passed, unlike the trip button.
     */
    private OnClickListener tripClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
            intent.setClass(activity, BrowseTripActivity.class);
            intent.putExtra("tripId", tripId);
            startActivity(intent);
        }
    };

    public void showTrackLocation(String name) {
        if (poiLatitude != 0.0) {
            double lon = poiLongitude;
        }
    }

    /**
     * Opens the POI detail screen with type "5" and the POI's netId, both as strings.
     */
    public void openPoiDetail() {
        Intent intent = new Intent();
        intent.setClass(activity, DestinationPoiDetailActivity.class);
        intent.putExtra("type", "5");
        intent.putExtra("id", netPoi.netId + "");
        activity.startActivity(intent);
    }

    /**
     * Receives every network reply and turns it into a Message for messageHandler: arg1 is the
     * request id, arg2 is codeOne for HTTP 200 and codeZero otherwise, and obj is the parsed bean
     * where one is needed.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int id) {

        }

        @Override
        public void onReturnValues(String values, int id, int returnCode) {
            Logger.e("return values = " + values + "; requestCode = "
                    + id + "; returnCode = " + returnCode);
            // A new Message per reply; each id branch sends it at most once.
            Message msg = new Message();
            msg.arg1 = id;
            // Comment loads (codeZero here, codeOne below) parse the body into NetCommentAndLike
            // only on 200.
            if (id == codeZero) {
                if (returnCode == 200) {
                    NetCommentAndLike data = BeanFactory
                            .parseCommentAndLike(values);
                    msg.arg2 = codeOne;
                    msg.obj = data;
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }

            if (id == codeTwo) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                    // Set here, before the handler runs, so setResultData reports the add even if
                    // the activity closes first.
                    commentAdded = true;
                    Logger.e("add comment ok");
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }

            if (id == codeOne) {
                if (returnCode == 200) {
                    NetCommentAndLike data = BeanFactory
                            .parseCommentAndLike(values);
                    msg.obj = data;
                    msg.arg2 = codeOne;
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }
            // Like, unlike and delete need only the success flag, so no body is parsed.
            if (id == codeThree) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }

            if (id == codeFour) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }

            if (id == codeEight) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }

            // Both user fetches parse the same NetUser and differ only in which handler branch
            // adds or removes the avatar.
            if (id == codeFive || id == codeSix) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                    msg.obj = BeanFactory.parseUser(values);
                } else {
                    msg.arg2 = codeZero;
                }
                messageHandler.sendMessage(msg);
            }
            // The track reply is parsed with parseTrackPhoto into the NetTrack that the codeSeven
            // branch reads.
            if (id == codeSeven) {
                if (returnCode == 200) {
                    msg.arg2 = codeOne;
                    msg.obj = BeanFactory.parseTrackPhoto(values);
                } else {
                    msg.arg2 = codeZero;
                }
                Logger.e("sendMessage track, msg.arg2 = " + msg.arg2);
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onReturnBytes(byte[] bytes, int id, int returnCode) {
        }
    };
}
