/*
 * Drives the profile screen shown for another user. It adds a back button and a hide-user button
 * to the base layout, plus a popup offering block or unblock, an error view with a refresh button,
 * and an enlarged avatar card. The card animates out from, and back into, the avatar it was opened
 * from. Clicks are forwarded to the IUserInfoUiController, which also supplies the current
 * relationship code. The card is inflated from a ViewStub on first use and reused afterwards, and
 * a single animating flag makes show and hide calls return while a transition runs.
 */
package com.oblarel.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class UserInfoOtherUi extends UserInfoBaseUi {
    private Button refreshButton;
    private View errorLayout;
    private RelativeLayout cardLayout;
    private SimpleDraweeView avatarView;
    private TextView blockText;
    private PopupWindow blockPopup;
    private ViewStub cardStub;
    /**
     * The view the card was last opened from; hideCard animates back to it.
     */
    private View anchorView;
    /**
     * Set when a card transition starts and cleared when it ends; calls made in between return
     * immediately.
     */
    private boolean animating = false;

    public UserInfoOtherUi(Activity activity, IUserInfoUiController controller) {
        super(activity, controller);
        bindListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        cardStub = (ViewStub) findView(R.id.vs_user_avatar);
        errorLayout = findView(R.id.rl_error);
        errorLayout.setVisibility(View.GONE);
        refreshButton = (Button) errorLayout.findViewById(R.id.btn_refresh);
    }

    /**
     * refreshButton is assigned only in initViews, so that override must already have run when
     * this is called from the constructor.
     */
    private void bindListeners() {
        backButton.setVisibility(View.VISIBLE);
        hideUserButton.setVisibility(View.VISIBLE);
        hideUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                controller.onHideUserClicked();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                controller.onRefreshClicked();
            }
        });
    }

    @Override
    protected void initContentView() {
        // Any padding declared on the root layout is reset to zero before it becomes the content
        // view.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.activity_user_info, null, false);
        relativeLayout.setPadding(0, 0, 0, 0);
        activity.setContentView(relativeLayout);
    }

    /**
     * Builds the block popup once, then on every call relabels it from the current relationship
     * and shows it.
     */
    public void initList() {
        if (blockPopup == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.hide_user, null);
            blockText = (TextView) contentView.findViewById(R.id.tv_block_sb);
            blockText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    if (blockPopup != null && blockPopup.isShowing()) {
                        blockPopup.dismiss();
                    }
                    controller.onBlockItemClicked(controller.getRelationship());
                }
            });
            blockPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so that, together with outside-touchable, a touch
            // outside the popup dismisses it.
            blockPopup.setBackgroundDrawable(new BitmapDrawable());
            blockPopup.setTouchable(true);
            blockPopup.setOutsideTouchable(true);
        }
        // Relationship 0 shows the unblock label and every other value shows block. The click
        // passes the same relationship on to the controller.
        if (controller.getRelationship() == 0) {
            blockText.setText(activity.getString(R.string.dialog_btn_unblock_user));
        } else {
            blockText.setText(activity.getString(R.string.dialog_btn_block_user));
        }
        // The negative offset lifts the popup 47 dp above its default drop-down position under
        // hideUserButton.
        VdsAgent.showAsDropDown(blockPopup, hideUserButton, 0, -Utility.dipToPx(activity, 47.0F));
    }

    /**
     * Always forwards 1 to the controller.
     */
    public void onFollowDialogItemClicked(int unfollowStrategy, String[] itemTitle) {
        controller.onFollowUserDialogItemClieck(1);
    }

    public void onCancelFriendClicked() {
        controller.onCancelFriendDialogItemClicked(1);
    }

    public void onAddFriendClicked() {
        controller.onAddFriendPopDialogItemClicked(1);
    }

    /**
     * Updates only the first item of type 1, which must be a UserItemOtherHeader, then refreshes
     * the adapter and stops. A null or empty list does nothing.
     */
    public void changeRelationShip(int relationShip) {
        ArrayList<IUserInfoItem> datas = adapter.getItems();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            IUserInfoItem item = datas.get(i);
            if (item.getType() == 1) {
                UserItemOtherHeader header = (UserItemOtherHeader) item;
                header.setRelationShip(relationShip);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public boolean isUserCardShowing() {
        return cardLayout != null && cardLayout.isShown();
    }

    /**
     * src is loaded into the card avatar only when non-empty; the card grows out of view's
     * on-screen position.
     */
    public void showCard(View view, String src) {
        animateCard(view, src, true);
    }

    /**
     * Reuses the anchor from the last showCard, so showCard must have run at least once. No image
     * is reloaded.
     */
    public void hideCard() {
        animateCard(anchorView, null, false);
    }

    private void animateCard(View view, String src, final boolean in) {
        // Overlapping transitions are refused, so a tap during the 300 ms animation is ignored.
        if (animating) {
            return;
        }
        animating = true;
        anchorView = view;
        ensureCardInflated();
        if (!TextUtils.isEmpty(src)) {
            FrescoManager.load(src).setAspectRatio(1.0F).setAutoResize(true).into(avatarView);
        }
        cardLayout.setVisibility(View.VISIBLE);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        Rect cardRect = getCardBounds();
        // The offsets are the distance between the anchor's centre and the card's centre. On a
        // 1080x1920 screen the card spans (0,420)-(1080,1500) with centre (540,960). An anchor at
        // (40,200)-(200,360) has centre (120,280), giving transX -420 and transY -680.
        int transX = (int) average(rect.left, rect.right) - (int) average(cardRect.left, cardRect.right);
        int transY = (int) average(rect.top, rect.bottom) - (int) average(cardRect.top, cardRect.bottom);
        float startTransX = in ? transX : 0;
        float endTransX = in ? 0 : transX;
        float startTransY = in ? transY : 0;
        float endTransY = in ? 0 : transY;
        // The scale makes the card as large as the anchor: a 160 px wide anchor against the 1080
        // px card gives about 0.148. Showing runs from these values to scale 1 and zero offset;
        // hiding runs the reverse.
        float scaleX = view.getWidth() * 1.f / (cardRect.right - cardRect.left);
        float scaleY = view.getHeight() * 1.f / (cardRect.bottom - cardRect.top);
        float fromScaleX = in ? scaleX : 1f;
        float toScaleX = in ? 1f : scaleX;
        float fromScaleY = in ? scaleY : 1f;
        float toScaleY = in ? 1f : scaleY;
        // The card layout fades between 0.2 and full opacity, while only the avatar moves and
        // scales.
        float fromAlpha = in ? 0.2f : 1f;
        float toAlpha = in ? 1f : 0.2f;

        ObjectAnimator transAniX = ObjectAnimator.ofFloat(avatarView, "translationX", startTransX, endTransX);
        ObjectAnimator transAniY = ObjectAnimator.ofFloat(avatarView, "translationY", startTransY, endTransY);
        ObjectAnimator scaleAnixX = ObjectAnimator.ofFloat(avatarView, "scaleX", fromScaleX, toScaleX);
        ObjectAnimator scaleAniY = ObjectAnimator.ofFloat(avatarView, "scaleY", fromScaleY, toScaleY);
        ObjectAnimator fadeAni = ObjectAnimator.ofFloat(cardLayout, "alpha", fromAlpha, toAlpha);
        final AnimatorSet set = new AnimatorSet();

        set.playTogether(transAniX, transAniY, scaleAnixX, scaleAniY, fadeAni);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!in) {
                    cardLayout.setVisibility(View.INVISIBLE);
                    // Seeking each child back to time 0 restores the hide animation's start values
                    // (zero offset, scale 1, alpha 1), so the invisible card is full size again
                    // for the next show.
                    for (Animator child : set.getChildAnimations()) {
                        if (child instanceof ValueAnimator) {
                            ((ValueAnimator) child).setCurrentPlayTime(0);
                        }
                    }
                }
                // The next show or hide is accepted only after this transition has finished.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    private void ensureCardInflated() {
        if (cardLayout == null) {
            // ViewStub.inflate can run only once, so the inflated layout and its avatar view are
            // kept in fields for reuse.
            cardLayout = (RelativeLayout) cardStub.inflate();
            avatarView = (SimpleDraweeView) cardLayout.findViewById(R.id.sdv_user_avatar);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    controller.onViewAvatarClicked(v);
                }
            });
        }
    }

    /**
     * A square as wide as the screen and centred vertically. For a 1080x1920 screen the top is 960
     * - 540 = 420 and the bottom is 960 + 540 = 1500.
     */
    private Rect getCardBounds() {
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        int halfScreenHeight = screenHeight / 2;
        int halfScreenW = screenWidth / 2;
        return new Rect(0, halfScreenHeight - halfScreenW, screenWidth, halfScreenHeight + halfScreenW);
    }

    /**
     * Arithmetic mean of the arguments, or 0 when none are given.
     */
    private float average(float... points) {
        if (points == null || points.length == 0) {
            return 0;
        }
        float ret = 0;
        for (float point : points) {
            ret += point;
        }
        return ret / points.length;
    }

    /**
     * The error layout takes the title bar's place; hideErrorView swaps them back.
     */
    public void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
    }

    public void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

}
