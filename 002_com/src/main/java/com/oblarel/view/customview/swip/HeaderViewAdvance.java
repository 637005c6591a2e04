/*
 * A pull-to-refresh header that switches between a growing bitmap view and a vector animation
 * seeked to the pull distance. The drag-listener callbacks onDragDown, onRefreshStart, onBackToTop
 * and onRefreshComplete move it between the unset (-1), normal (0), ready (1) and refreshing (2)
 * states. Below a distance threshold, the ScaleHeaderView's scale follows the pull. Past the
 * threshold, that view is hidden and the drag vector drawable is frozen at a percentage by
 * animateDrag. animateDrag works only on Lollipop and later; it reaches the drawable's animators
 * by reflection and records a preference flag if that fails.
 */
package com.oblarel.view.customview.swip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.sharepreferences.VectorSharePreference;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HeaderViewAdvance extends HeaderViewBase {
    public static final String TAG = "HeaderViewAdvance";

    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_NORMAL = 0;
    /**
     * Starts at -1, and resetState restores it to -1. -1 is neither ready nor refreshing, so
     * resetDragState does not rewind the drag animation from it.
     */
    private int state = -1;
    /**
     * The bread image that is shown and grown while the pull is below the ready threshold.
     */
    private ScaleHeaderView scaleHeaderView;
    private ImageView dragImage, refreshImage, noticeImage;
    /**
     * Scale handed to scaleHeaderView, clamped to at most 1; it is 1 in the ready state and 0
     * after resetProgress.
     */
    private float progress = 0;
    /**
     * How far past the ready threshold the pull has gone, as a percentage used to seek the drag
     * animation.
     */
    private int dragPercent;

    public HeaderViewAdvance(Context context) {
        super(context);
        initView();
    }

    public void resetState() {
        state = -1;
    }

    public void initView() {
        inflate(getContext(), R.layout.bread_header_advance, this);
        scaleHeaderView = (ScaleHeaderView) findViewById(R.id.bread_first);
        dragImage = (ImageView) findViewById(R.id.bread_drag_image);
        refreshImage = (ImageView) findViewById(R.id.bread_refresh_image);
        noticeImage = (ImageView) findViewById(R.id.bread_notice_image);
        // Only on Lollipop and later is the drag vector set here and seeked to its start; it stays
        // transparent until the ready state.
        if (isLollipopOrLater()) {
            dragImage.setImageResource(R.drawable.header_bread_drag_image);
            dragImage.setAlpha(0f);
            animateDrag(0);
            refreshImage.setVisibility(INVISIBLE);
        }
        setState(-1);
    }

    private void setState(int state) {
        this.state = state;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Seeks the drag vector animation to the given position and pauses it,
     * reaching the animators through reflection.
     *
     * @param percent 0: start 100:end
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateDrag(int percent) {
        if (isLollipopOrLater()) {
            // The drag animation is treated as 3000 ms long: percent 50 seeks to 3000 * 50 / 100 =
            // 1500 ms, and percent 33 to 990 ms.
            long duration = 3000;
            int playTime = (int) (duration * percent / 100);
            try {
                AnimatedVectorDrawable animationDrawable = (AnimatedVectorDrawable) dragImage.getDrawable();
                // The drawable is started so its animators run. Each child animator is then moved
                // to playTime and paused, which freezes the picture at that frame.
                animationDrawable.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final Class<AnimatedVectorDrawable> aClass = AnimatedVectorDrawable.class;
                    final Field mFieldAnimatorSet = aClass.getDeclaredField("mAnimatorSet");
                    mFieldAnimatorSet.setAccessible(true);
                    // Through M, and when the codename is not "N", the mAnimatorSet field is read
                    // directly as an AnimatorSet. Otherwise that field holds an object whose own
                    // mSet field is the AnimatorSet.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !Build.VERSION.CODENAME.equals("N")) {
                        final AnimatorSet animatorSet = (AnimatorSet) mFieldAnimatorSet.get(animationDrawable);
                        animatorSet.pause();
                        final ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
                        for (final Animator animator : childAnimations) {
                            ((ObjectAnimator) animator).setCurrentPlayTime(playTime);
                            ((ObjectAnimator) animator).pause();
                        }
                    } else {
                        final Class<?> aClass1 = Class.forName("android.graphics.drawable.AnimatedVectorDrawable$VectorDrawableAnimatorUI");
                        final Field mSet = aClass1.getDeclaredField("mSet");
                        mSet.setAccessible(true);
                        final Object o = mFieldAnimatorSet.get(animationDrawable);
                        final AnimatorSet animatorSetO = (AnimatorSet) mSet.get(o);
                        animatorSetO.pause();
                        final ArrayList<Animator> childAnimations = animatorSetO.getChildAnimations();
                        for (final Animator animator : childAnimations) {
                            ((ObjectAnimator) animator).setCurrentPlayTime(playTime);
                            ((ObjectAnimator) animator).pause();
                        }

                    }

                } else {
                    // Before M, the drawable is stopped and the animator list is read from its
                    // state object's mAnimators field instead.
                    animationDrawable.stop();
                    final Class<?> aClass = Class.forName("android.graphics.drawable.AnimatedVectorDrawable$AnimatedVectorDrawableState");
                    final Class<AnimatedVectorDrawable> aClassAnimVector = AnimatedVectorDrawable.class;
                    final Field mAnimatedVectorStateField = aClassAnimVector.getDeclaredField("mAnimatedVectorState");
                    mAnimatedVectorStateField.setAccessible(true);
                    final Object o = mAnimatedVectorStateField.get(animationDrawable);
                    final Field mAnimatorsField = aClass.getDeclaredField("mAnimators");
                    mAnimatorsField.setAccessible(true);
                    final ArrayList<Animator> arrayList = (ArrayList<Animator>) mAnimatorsField.get(o);
                    for (final Animator animator : arrayList) {
                        ((ObjectAnimator) animator).setCurrentPlayTime(playTime);
                        ((ObjectAnimator) animator).pause();
                    }
                }

            } catch (Exception e) {
                // Any reflection or cast failure is logged and recorded through
                // VectorSharePreference; the drag image keeps whatever frame it had.
                Log.e(TAG, "exception:" + e.getMessage());
                VectorSharePreference.setAdvanceVectorException(true);
            }
        }
    }


    @Override
    public void onRefreshStart() {
        startRefreshing();
    }

    private void startRefreshing() {
        // Order: the bread view shrinks to scale 0, the refresh and notice drawables start, the
        // drag image is hidden, and the state becomes refreshing.
        resetProgress();
        showRefreshAnimation();
        dragImage.setAlpha(0f);
        showNoticeAnimation();
        setState(STATE_REFRESHING);
    }

    private void showNoticeAnimation() {
        // The drawable is set again and started if it is Animatable; the image is made opaque
        // because onDragDown sets its alpha to 0.
        noticeImage.clearAnimation();
        noticeImage.setImageResource(R.drawable.header_bread_notice_image);
        Drawable drawable = noticeImage.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.start();
        }
        noticeImage.setAlpha(1f);
    }

    /**
     * refreshImage becomes visible only here, and each onDragDown hides it again.
     */
    private void showRefreshAnimation() {
        refreshImage.clearAnimation();
        refreshImage.setImageResource(R.drawable.header_bread_refresh_image);
        Drawable drawable = refreshImage.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.start();
        }
        refreshImage.setVisibility(VISIBLE);
    }

    @Override
    public void onDragDown(float dragDistance) {
        // Every drag event hides the refresh and notice images before choosing between the ready
        // and normal presentations.
        setVisibility(VISIBLE);
        refreshImage.setVisibility(INVISIBLE);
        noticeImage.setAlpha(0f);
        // The ready threshold is the bread view height plus 45 px. With a bread height of 100 and
        // a header height of 200, a drag of 195 gives (int)(195 - 100 - 45) * 100 / (200 + 100 -
        // 45) = 5000 / 255 = 19 in integer arithmetic.
        if (dragDistance >= scaleHeaderView.getHeight() + 45) {
            dragPercent = ((int) (dragDistance - scaleHeaderView.getHeight() - 45) * 100) / (getHeight() + scaleHeaderView.getHeight() - 45);
            showReadyState();
        } else {
            // At 30 px or less, progress is left unchanged. With a bread height of 100, a drag of
            // 120 gives (120 - 30 - 40) / (100 - 30) = 50 / 70 ≈ 0.71; larger results are clamped
            // to 1.
            if (dragDistance > 30) {
                progress = (dragDistance - 30 - 40) / (scaleHeaderView.getHeight() - 30);
                if (progress >= 1) {
                    progress = 1;
                }
            }
            resetDragState();
        }
    }

    private void showReadyState() {
        // setCurrentProgress is called only when progress changes to 1. The bread view is then
        // hidden, and the drag image is shown, seeked to dragPercent.
        if (progress != 1) {
            progress = 1;
            scaleHeaderView.setCurrentProgress(progress);
        }
        scaleHeaderView.setAlpha(0);
        dragImage.setAlpha(1f);
        animateDrag(dragPercent);
        setState(STATE_READY);
    }

    private void resetDragState() {
        dragImage.setAlpha(0f);
        dragImage.clearAnimation();
        // The drag animation is rewound only when leaving the ready state, so the reflective seek
        // does not repeat on every move below the threshold.
        if (state == STATE_READY) {
            animateDrag(0);
        }
        scaleHeaderView.setAlpha(1);
        scaleHeaderView.setCurrentProgress(progress);
        // setCurrentProgress only stores the scale, so a redraw is requested explicitly.
        scaleHeaderView.postInvalidate();
        setState(STATE_NORMAL);
    }

    @Override
    public void onBackToTop(float percentLeftToTop) {
        // 0 resets the bread view and rewinds the drag animation; any other fraction seeks to its
        // complement, e.g. 0.25 gives (int)(100 - 25) = 75 percent.
        if (percentLeftToTop == 0) {
            resetProgress();
            animateDrag(0);
        } else {
            int percent = (int) (100 - (percentLeftToTop * 100));
            animateDrag(percent);
        }
    }

    private void resetProgress() {
        progress = 0;
        // The bread view is set to scale 0 and redrawn; this is used when a refresh starts, when
        // it completes, and when onBackToTop receives 0.
        scaleHeaderView.setCurrentProgress(0);
        scaleHeaderView.postInvalidate();
        dragImage.clearAnimation();
    }

    @Override
    public void onRefreshComplete() {
        // Stops view animations, shrinks the bread view and returns the state to -1, so the next
        // pull begins from the unset state.
        clearAnimation();
        resetProgress();
        refreshImage.clearAnimation();
        noticeImage.clearAnimation();
        resetState();
    }

}
