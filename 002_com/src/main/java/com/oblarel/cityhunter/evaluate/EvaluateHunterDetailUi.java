/*
 * Renders the finished evaluation of one order: product and client name, the client's star rating
 * and public comment, and the hunter's rating with public and private feedback. The constructor
 * finds every view in the activity's decor view and attaches a scroll listener that recolors the
 * title bar as the content scrolls. setData stores the response for later clicks and decides each
 * section's visibility from which texts are non-empty. Clicks on back, the avatar and the share
 * text are passed to the controller.
 */
package com.oblarel.cityhunter.evaluate;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.bookintdetail.HunterScrollView;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 猎人评价后的评价详情Ui
 * 分享按钮在猎人留言不为空时显示
 */

public class EvaluateHunterDetailUi implements View.OnClickListener, IEvaluateDetailUi {

    private LoadAnimationView loadingView;
    private ImageButton backButton;
    private RelativeLayout titleLayout;

    private TextView productNameText, userNameText;

    private SimpleDraweeView avatarView;
    //用户评分
    private OblaRelRatingBar clientRatingBar;
    //用户评价
    private TextView clientPublicText;

    private OblaRelRatingBar hunterRatingBar;
    //猎人反馈
    private TextView hunterPublicText;
    //猎人私下反馈
    private TextView hunterPrivateText;

    private TextView shareText;
    private LinearLayout hunterContentLayout;
    private LinearLayout clientPublicLayout;
    //客人没有评价情况的提示
    private TextView tipText;
    //猎人私下反馈
    private LinearLayout hunterPrivateLayout;

    /**
     * Last response passed to setData, null until then; the avatar and share click handlers read
     * it.
     */
    private NetCityHunterBase<EvaluateDetail> data;

    private HunterScrollView scrollView;

    private Activity activity;
    private IEvaluateDetailController controller;
    private View decorView;

    /**
     * Color animator that is driven by scroll position rather than by elapsed time; see the scroll
     * listener.
     */
    private ValueAnimator animator;

    public EvaluateHunterDetailUi(Activity activity, IEvaluateDetailController controller) {
        this.activity = activity;
        this.controller = controller;
        decorView = activity.getWindow().getDecorView();

        initViews();
    }

    private void initViews() {

        titleLayout = (RelativeLayout) decorView.findViewById(R.id.rlTitle);
        backButton = (ImageButton) decorView.findViewById(R.id.btnBack);
        loadingView = (LoadAnimationView) decorView.findViewById(R.id.loadAnimationView);
        backButton.setOnClickListener(this);
        scrollView = (HunterScrollView) decorView.findViewById(R.id.svBookingInfo);
        tipText = (TextView) decorView.findViewById(R.id.tv_tip);

        userNameText = (TextView) decorView.findViewById(R.id.tv_user_name);
        productNameText = (TextView) decorView.findViewById(R.id.tv_product_name);
        shareText = (TextView) decorView.findViewById(R.id.tv_evaluate_share);
        shareText.setOnClickListener(this);
        clientPublicText = (TextView) decorView.findViewById(R.id.tv_client_public_content);
        hunterPublicText = (TextView) decorView.findViewById(R.id.tv_hunter_public_content);
        hunterPrivateText = (TextView) decorView.findViewById(R.id.tv_hunter_private_content);
        clientRatingBar = (OblaRelRatingBar) decorView.findViewById(R.id.ratingbar_client);
        hunterRatingBar = (OblaRelRatingBar) decorView.findViewById(R.id.ratingbar_hunter);
        clientPublicLayout = (LinearLayout) decorView.findViewById(R.id.ll_client_public_content);
        hunterPrivateLayout = (LinearLayout) decorView.findViewById(R.id.ll_hunter_private_content);
        hunterContentLayout = (LinearLayout) decorView.findViewById(R.id.ll_hunter_content);
        avatarView = (SimpleDraweeView) decorView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        // This animator is never started here; it only supplies a value for a play time set by
        // hand.
        animator = HunterScrollView.createArgbAnimator(
                activity.getResources().getColor(R.color.chh_accent_transparent),
                activity.getResources().getColor(R.color.chh_accent)
        );

        // The duration is a pixel count used as milliseconds, matching the scroll offset passed to
        // setCurrentPlayTime. For example, at density 2 135dp is 270 px, so the duration is 270 ms
        // and a scroll of 135 px picks the animation's midpoint.
        animator.setDuration(DisplayUtils.dpToPx(activity, 135.0F));
        scrollView.setOnScrollListener(new HunterScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // The vertical scroll offset t becomes the play time, and the animator's value at
                // that time, cast to an int color, becomes the title background.
                animator.setCurrentPlayTime(t);
                titleLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btnBack:
                controller.loadDetail();
                break;
            //点击头像跳转个人中心
            case R.id.iv_avatar:
                // Forwards only after data is bound and only for a non-zero client user id; 0 is
                // treated as no user to open.
                if (data != null && data.data.getClientComment().getUserId() != 0) {
                    controller.onAvatarClicked(data.data.getClientComment().getUserId());
                }
                break;
            case R.id.tv_evaluate_share:
                // Passes the last bound data; the share text is made visible only inside setData,
                // after data has been stored.
                controller.onEvaluateShare(data);
                break;
        }
    }

    @Override
    public void setData(NetCityHunterBase<EvaluateDetail> data) {
        if (data == null) {
            return;
        }

        // Stored before any view is filled so the click handlers work on this response.
        this.data = data;

        productNameText.setText(data.getData().getProduct().getProductTitle());
        userNameText.setText(data.getData().getClientComment().getUserName());

        // An empty or null client public comment hides the client rating and shows the tip for a
        // client who left no evaluation.
        if (!TextUtils.isEmpty(data.getData().getClientComment().getCommentPublic())) {
            clientRatingBar.setVisibility(View.VISIBLE);
            clientRatingBar.setCurrentStar(data.getData().getClientComment().getStar());
            clientPublicLayout.setVisibility(View.VISIBLE);
            clientPublicText.setText(data.getData().getClientComment().getCommentPublic());
        } else {
            clientRatingBar.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        }

        // The hunter block is shown only with a public comment; the private row also needs a
        // non-empty private comment and gets the 私下反馈： label in front.
        if (!TextUtils.isEmpty(data.getData().getHunterComment().getCommentPublic())) {
            hunterContentLayout.setVisibility(View.VISIBLE);
            hunterPublicText.setText(data.getData().getHunterComment().getCommentPublic());

            if (!TextUtils.isEmpty(data.getData().getHunterComment().getCommentPrivate())) {
                hunterPrivateLayout.setVisibility(View.VISIBLE);
                hunterPrivateText.setText("私下反馈：" + data.getData().getHunterComment().getCommentPrivate());
            }
        } else {
            hunterContentLayout.setVisibility(View.GONE);
        }

        // The avatar is loaded only for a non-empty URL, with placeholder argument 0.
        if (!TextUtils.isEmpty(data.getData().getClientComment().getAvatar())) {
            ImageManager.loadWithPlaceholder(avatarView, 0, Uri.parse(data.getData().getClientComment().getAvatar()));
        }

        if (!TextUtils.isEmpty(this.data.getData().getHunterComment().getCommentPublic())) {
            shareText.setVisibility(View.VISIBLE);
        }
        // The hunter star rating is set in every case, even when the hunter block is hidden.
        hunterRatingBar.setCurrentStar(data.getData().getHunterComment().getStar());
    }

    @Override
    public void showLoading() {
        // Starts the animation only when the loading view is not already visible on screen.
        if (!loadingView.isShown()){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    public void hideLoading() {
        // Hides and stops without a check, so a call while nothing is showing changes nothing
        // visible.
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }
}
