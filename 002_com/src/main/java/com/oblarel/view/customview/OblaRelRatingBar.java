/*
 * Horizontal star rating bar built from a row of ImageViews; the star count, starting score,
 * padding, drawables and behaviour come from XML attributes. updateStars sets each star to on,
 * half or off from the float score and notifies the listener. Touch handling takes every event
 * from the child views and maps the finger's x position to a score through scoreAt. It redraws
 * only when the score changes.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;

public class OblaRelRatingBar extends LinearLayout {

    private ImageView[] starViews;

    private int starCount = 5;
    private float score = 2.5f;
    /**
     * Horizontal padding in pixels added on both sides of each star.
     */
    private float starPadding;
    private double touchDownX;
    private boolean scrollDisabled;
    private boolean halfStarEnabled;

    private Drawable onStarDrawable;
    private Drawable offStarDrawable;
    private Drawable halfStarDrawable;

    private RatingBarScoreChangeListener scoreChangeListener;

    public OblaRelRatingBar(Context context) {
        this(context, null);
    }

    public OblaRelRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initStars();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        // Styleable indices are used directly: 1 is star count, 7 score, 6 padding, 2 scroll
        // disabled, 0 half stars, and 3, 5 and 4 are the half, on and off drawables.
        this.starCount = attributes.getInt(1, 5);
        this.score = attributes.getFloat(7, 2.5f);
        this.starPadding = attributes.getDimension(6, 0.0f);
        this.scrollDisabled = attributes.getBoolean(2, false);
        this.halfStarEnabled = attributes.getBoolean(0, true);
        if (halfStarEnabled) {
            // With half stars disabled, no half drawable is kept, and updateStars then never
            // selects the half case.
            this.halfStarDrawable = attributes.getDrawable(3);
        }
        this.onStarDrawable = attributes.getDrawable(5);
        this.offStarDrawable = attributes.getDrawable(4);
        attributes.recycle();
    }

    void initStars() {
        starViews = new ImageView[starCount];
        for (int i = 0; i < starCount; i++) {
            ImageView iv = createStarView();
            addView(iv);
            starViews[i] = iv;
        }
        // This also fires the listener, but none is set yet during construction.
        updateStars();
    }

    public void setOnRatingBarScoreChangeListener(RatingBarScoreChangeListener listener) {
        this.scoreChangeListener = listener;
    }

    public float getScore() {
        // setCurrentStar and touches can push the score outside 0..starCount, so the getter clamps it.
        return score > starCount ? starCount : (score < 0 ? 0 : score);
    }

    public void setCurrentStar(float score) {
        // Rounds to the nearest half: 2.3 becomes 2.5 and 2.2 becomes 2.0; the value is not
        // clamped here.
        this.score = Math.round(score * 2) / 2f;
        updateStars();
    }

    public void setCurrentStarToMiddle(float score) {
        if (score < 0) {
            score = 0;
        }
        if (score > starCount) {
            score = (float) starCount;
        }
        // Any fractional part becomes exactly .5, so both 2.1 and 2.9 become 2.5.
        if (score - (int) score > 0) {
            score = ((int) score + 0.5f);
        }
        if (score > starCount) {
            score = (float) starCount;
        }
        this.score = score;
        updateStars();
    }

    public void setScrollToSelect(boolean enabled) {
        this.scrollDisabled = !enabled;
    }

    private float scoreAt(float x) {
        if (halfStarEnabled) {
            // Divides the width into thirds of a star, converts back to stars, then rounds to the
            // nearest half: with width 500 and 5 stars, x 130 gives 3.9 thirds, 1.3 stars and 2.6
            // halves, which rounds to 3, giving 1.5.
            return (float) Math.round(x / (this.getWidth() / (starCount * 3f)) / 3 * 2) / 2;
        } else {
            int tmpScore = Math.round(x / (this.getWidth() / (starCount * 10f)) / 10);
            // Whole-star mode rounds to the nearest star and never returns less than 1; x 130 on
            // the same bar gives 1.3, so 1.
            return tmpScore <= 0 ? 1 : tmpScore;
        }
    }

    private void updateStars() {
        // Half drawables apply only to a nonzero score that is a multiple of 0.5; whole scores
        // pass this test, but then no star falls into the half range.
        boolean halfStarEnable = this.score != 0 && this.score % 0.5 == 0 && halfStarEnabled;
        for (int i = 1; i <= starCount; i++) {
            if (i <= score) {
                starViews[i - 1].setImageDrawable(onStarDrawable);
            } else if (halfStarEnable && i - 0.5 <= score) {
                // With score 2.5, stars 1 and 2 are on, star 3 is half because 2.5 <= 2.5, and the
                // rest are off.
                starViews[i - 1].setImageDrawable(halfStarDrawable);
            } else {
                starViews[i - 1].setImageDrawable(offStarDrawable);
            }
        }
        if (scoreChangeListener != null) scoreChangeListener.onRatingBarScoreChange(this);
    }

    private ImageView createStarView() {
        ImageView iv = new ImageView(this.getContext());
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setPadding((int) starPadding, 0, (int) starPadding, 0);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(params);
        iv.setImageDrawable(offStarDrawable);
        return iv;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is taken from the star children and handled in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollDisabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    float prevScore = score;
                    score = scoreAt(event.getX());
                    if (prevScore != score) {
                        updateStars();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the finger is more than 50 px from the touch-down point, ancestors are
                    // asked not to take over the drag.
                    if (Math.abs(event.getX() - touchDownX) > 50) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    prevScore = score;
                    score = scoreAt(event.getX());
                    if (prevScore != score) {
                        updateStars();
                    }
                    break;
            }
            return true;
        } else {
            // Events are still consumed when scrolling is disabled, so none reach views behind the
            // bar.
            return true;
        }
    }

    public interface RatingBarScoreChangeListener {
        void onRatingBarScoreChange(View ratingBar);
    }

    public void setStarOnDrawable(Drawable onStarDrawable) {
        // Stars already shown keep their old drawable until the next updateStars.
        this.onStarDrawable = onStarDrawable;
    }

    public void setStarHalfDrawable(Drawable halfStarDrawable) {
        if (halfStarEnabled) {
            this.halfStarDrawable = halfStarDrawable;
        }
    }
}
