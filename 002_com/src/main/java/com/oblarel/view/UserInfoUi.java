/*
 * Builds and drives the user profile screen inside the activity it is given, forwarding every tap
 * to an IUserInfoUiController and letting that controller push data and state back in. The
 * constructor sets the content view, then looks up all views into fields, then attaches listeners.
 * This order matters: the lookups need the layout in place, and the listeners need the fields
 * filled. The controller's isInMainTab answer is read when the layout is set and again on each
 * showToHunter call. After construction the controller calls setData, setCover and the show and
 * hide methods, which touch views directly and so belong on the UI thread.
 */
package com.oblarel.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UserInfoUi {

    /**
     * Activity whose window holds every view below; it is also used to inflate the layout, read
     * strings, and check isFinishing before dialog calls.
     */
    protected Activity activity;
    /**
     * Receives each click and answers isInMainTab; it must be non-null when passed in, because
     * setupContentView calls it at once.
     */
    protected IUserInfoUiController controller;

    //header
    protected ImageButton backButton;
    protected ImageButton toHunterButton;
    protected Button beHunterButton;
    protected RelativeLayout loadAnimationLayout;
    protected LoadAnimationView loadAnimationView;
    /**
     * Starts hidden in bindViews and becomes visible only through showOrderDot(true).
     */
    protected View orderDot;
    private CircleGifDraweeView avatarView;
    private ImageView vIcon;
    private SimpleDraweeView coverView;
    private TextView userNameText;
    private TextView userDescText;
    private TextView followersText;
    private TextView fansText;
    private TextView scoresText;

    private LinearLayout followersLayout;
    private LinearLayout fansLayout;
    private LinearLayout scoresLayout;

    private TextView levelText;

    //area
    private RelativeLayout storyLayout, invitLayout, customerServiceLayout, suggestionLayout, helpLayout;
    private ImageButton settingButton;
    private TextView orderText, collectText, couponText, evaluateText;
    private View inviteMarker;
    /**
     * Created in bindViews, so it exists for the object's whole life; showProgress relies on that
     * and does no null check.
     */
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    /**
     * Built on the first showCoverDialog call and reused afterwards, so its title, items and
     * listener are fixed by that first build.
     */
    private PopDialog coverPopDialog;
    private RelativeLayout protocolLayout;
    /**
     * Last non-null value passed to setData; a null argument leaves it as it was.
     */
    private NetUserInfo userInfo;

    /**
     * All view setup runs synchronously here, so the activity's content is replaced as soon as
     * this object is created.
     */
    public UserInfoUi(Activity activity, IUserInfoUiController controller) {
        this.activity = activity;
        this.controller = controller;

        setupContentView();
        bindViews();
        bindListeners();
    }

    /**
     * Outside the main tab the layout is inflated by hand so its root padding can be cleared to
     * zero before it is shown; inside the main tab the resource is set directly and keeps whatever
     * padding the layout declares.
     */
    private void setupContentView() {
        if (!controller.isInMainTab()) {
            // With a null parent the root's XML layout parameters are not applied, and the root
            // must be a RelativeLayout or the cast throws.
            RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.activity_user_info_mine, null, false);
            contentView.setPadding(0, 0, 0, 0);
            activity.setContentView(contentView);
        } else {
            activity.setContentView(R.layout.activity_user_info_mine);
        }
    }

    /**
     * Each cast must match the view class used in the layout for that id, or a ClassCastException
     * ends construction; an id missing from the layout yields null, and the first call on it
     * throws.
     */
    private void bindViews() {
        progressDialog = new ProgressDialog(activity);

        loadAnimationLayout = (RelativeLayout) activity.findViewById(R.id.rlLoadAnimation);
        loadAnimationView = (LoadAnimationView) activity.findViewById(R.id.loadAnimationView);
        avatarView = (CircleGifDraweeView) activity.findViewById(R.id.ivAvatars);
        orderDot = activity.findViewById(R.id.user_prehandling_order_dot);
        // Hidden here so the dot appears only when the controller asks for it.
        orderDot.setVisibility(View.GONE);
        vIcon = (ImageView) activity.findViewById(R.id.im_v);
        coverView = (SimpleDraweeView) activity.findViewById(R.id.user_info_cover);
        scrollView = (ScrollView) activity.findViewById(R.id.sl_userinfo);
        // Turns off the edge effect shown when the user scrolls past either end of the profile.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        beHunterButton = (Button) activity.findViewById(R.id.btnBeHunter);
        toHunterButton = (ImageButton) activity.findViewById(R.id.btn_to_hunter);
        backButton = (ImageButton) activity.findViewById(R.id.btnBack);
        userNameText = (TextView) activity.findViewById(R.id.tv_user_name);
        userDescText = (TextView) activity.findViewById(R.id.tv_user_desc);
        followersText = (TextView) activity.findViewById(R.id.tv_followers);
        fansText = (TextView) activity.findViewById(R.id.tv_fans);
        scoresText = (TextView) activity.findViewById(R.id.tv_scores);

        followersLayout = (LinearLayout) activity.findViewById(R.id.ll_followers);
        fansLayout = (LinearLayout) activity.findViewById(R.id.ll_fans);
        scoresLayout = (LinearLayout) activity.findViewById(R.id.ll_scores);

        levelText = (TextView) activity.findViewById(R.id.tv_user_level);
        storyLayout = (RelativeLayout) activity.findViewById(R.id.rl_story);
        invitLayout = (RelativeLayout) activity.findViewById(R.id.rl_invit);
        customerServiceLayout = (RelativeLayout) activity.findViewById(R.id.rl_customer_service);
        suggestionLayout = (RelativeLayout) activity.findViewById(R.id.suggestion_layout);
        settingButton = (ImageButton) activity.findViewById(R.id.ib_setting);
        helpLayout = (RelativeLayout) activity.findViewById(R.id.rl_help);
        orderText = (TextView) activity.findViewById(R.id.tv_order);
        collectText = (TextView) activity.findViewById(R.id.tv_collect);
        couponText = (TextView) activity.findViewById(R.id.tv_coupon);
        evaluateText = (TextView) activity.findViewById(R.id.tv_evaluate);
        inviteMarker = activity.findViewById(R.id.view_invite_marker);
        protocolLayout = (RelativeLayout) activity.findViewById(R.id.rl_protocol);

        Utility.hideStatusUnderSDK21(activity);
    }

    /**
     * Every listener follows the same pattern: it reports the click to the GrowingIO VdsAgent
     * first, then calls exactly one controller method. A new clickable view needs the same pair.
     * No listener checks state itself, so any guard against repeated taps or missing data lives in
     * the controller.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onBackClicked();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only this handler passes the clicked view on, so the controller receives the
                // avatar view itself.
                controller.onUserPhotoClicked(v);
            }
        });
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A cover tap does not open the cover dialog here; the controller decides and can
                // call showCoverDialog.
                controller.onCoverClicked();
            }
        });
        beHunterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onBeHunterClicked();
            }
        });
        toHunterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onToHunterClicked();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onSettingClicked();
            }
        });
        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onOrderClicked();
            }
        });
        collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onCollectClicked();
            }
        });
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onCouponClicked();
            }
        });

        evaluateText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onEvaluateClicked();
            }
        });
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onFansClicked();
            }
        });
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onFollowersClicked();
            }
        });
        storyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onStoryClicked();
            }
        });
        invitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onInviteClicked();
            }
        });
        customerServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onCustomerServiceClicked();
            }
        });
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onSuggestionClicked();
            }
        });
        scoresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onScoresClicked();
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onHelpClicked();
            }
        });
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onLevelClicked();
            }
        });
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                controller.onProtocolClicked();
            }
        });
    }

    /**
     * Outside the main tab the isHunter flag is ignored: the back button is shown and both hunter
     * buttons are hidden. In the main tab exactly one hunter button is visible. For example,
     * isHunter true shows toHunterButton and hides beHunterButton, and the back button's
     * visibility is left unchanged.
     */
    public void showToHunter(boolean isHunter) {
        if (!controller.isInMainTab()) {
            backButton.setVisibility(View.VISIBLE);
            beHunterButton.setVisibility(View.GONE);
            toHunterButton.setVisibility(View.GONE);
            return;
        }
        beHunterButton.setVisibility(isHunter ? View.GONE : View.VISIBLE);
        toHunterButton.setVisibility(isHunter ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden dot takes no layout space.
     */
    public void showOrderDot(boolean isShow) {
        orderDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The item array order fixes the position passed to the controller: 0 is the
     * R.string.btn_take_photo entry and 1 the R.string.btn_choose_by_photos entry.
     */
    public void showCoverDialog() {
        if (coverPopDialog == null) {
            String[] items = {activity.getString(R.string.btn_take_photo), activity.getString(R.string.btn_choose_by_photos)};
            coverPopDialog = new PopDialog(activity, activity.getString(R.string.tv_change_photo_of_cover), items);
            coverPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // Closing first means the dialog is already gone when the controller reacts to
                    // the chosen position.
                    coverPopDialog.dismiss();
                    controller.onCoverPopDialogItemClicked(position);
                }
            });
        }
        // Prevents a second show call while the dialog is already up.
        if (!coverPopDialog.isShowing()) {
            coverPopDialog.show();
        }
    }

    /**
     * A null argument is ignored and leaves every view untouched. For avatar and cover, an empty
     * or null URL skips the load, so whatever image was shown before stays instead of being reset
     * to its placeholder.
     */
    public void setData(NetUserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;

            if (!TextUtils.isEmpty(this.userInfo.avatarLarge)) {
                FrescoManager.load(this.userInfo.avatarLarge).placeholder(R.drawable.avatar).autoPlay(true).into(avatarView);
            }
            if (!TextUtils.isEmpty(this.userInfo.cover)) {
                setCover(this.userInfo.cover);
            }
            userNameText.setText(this.userInfo.name);

            // An empty signature hides the line with GONE, so the layout closes up instead of
            // leaving a blank row.
            if (!TextUtils.isEmpty(this.userInfo.sign)) {
                userDescText.setVisibility(View.VISIBLE);
                userDescText.setText(this.userInfo.sign);
            } else {
                userDescText.setVisibility(View.GONE);
            }
            // The label is built by concatenation; for example, lv 12 gives Lv.12.
            levelText.setText("Lv." + this.userInfo.lv);
            // The same isV flag drives both the separate icon and the avatar's setVUser call, so
            // the two always agree after setData.
            vIcon.setVisibility(this.userInfo.isV ? View.VISIBLE : View.GONE);
            if (this.userInfo.isV) {
                avatarView.setVUser(true);
            } else {
                avatarView.setVUser(false);
            }
            // followersText is filled from followings_count and fansText from followers_count,
            // each passed through String.valueOf; scores come from getPoints rather than a field.
            followersText.setText(String.valueOf(this.userInfo.followings_count));
            fansText.setText(String.valueOf(this.userInfo.followers_count));
            scoresText.setText(String.valueOf(this.userInfo.getPoints()));
        }
    }

    /**
     * Public so a newly chosen cover can be shown without a full setData, with the default trip
     * cover drawable as placeholder. It does no emptiness check itself; setData filters empty URLs
     * before calling it.
     */
    public void setCover(String imageUrl) {
        FrescoManager.load(imageUrl).placeholder(R.drawable.img_create_trip_default_cover).into(coverView);
    }

    /**
     * One flag drives both the animation and its container, so showLoading(false) stops the
     * animation as well as hiding it.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            loadAnimationView.startLoading();
        } else {
            loadAnimationView.stopLoading();
        }
        loadAnimationLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Same effect as showOrderDot(false).
     */
    public void hideOrderDot() {
        orderDot.setVisibility(View.GONE);
    }

    /**
     * Skips dismissing once the activity is finishing, because dismissing a dialog whose window is
     * being torn down can throw.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Showing a dialog for a finishing activity can fail with a bad window token, so that case is
     * skipped; the isShowing check stops repeated calls from showing it twice.
     */
    public void showProgress() {
        if (!progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Like the order dot, the marker uses GONE, so it takes no layout space while hidden.
     */
    public void setMarkerState(boolean isShow) {
        inviteMarker.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
