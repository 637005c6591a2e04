package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;

/**
 * A row of five stars showing a rating: full stars, one half star for a remainder of at least .5,
 * then empty stars. With sliding on, a touch or drag across the row sets a whole-star rating
 * (at least one star), read back by {@link #getCount()}.
 */
public class TipsStarLinearLayout extends LinearLayout {
    static final int STAR_COUNT = 5;

    private int fullResId = R.drawable.im_add_and_edit_tip_stars_select;
    private int halfResId = R.drawable.im_add_and_edit_tip_stars_mid;
    private int emptyResId = R.drawable.im_add_and_edit_tip_stars_normal;
    private double rating;
    private boolean slide;

    public TipsStarLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TipsStarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the rating with the default tip stars. */
    public void setItem(double rating) {
        showStars(rating);
    }

    public void setStars(double rating, int fullResId, int halfResId, int emptyResId) {
        initStars(rating, fullResId, halfResId, emptyResId);
    }

    public void setRating(double rating, int fullResId, int halfResId, int emptyResId) {
        initStars(rating, fullResId, halfResId, emptyResId);
    }

    public void initStars(double rating, int fullResId, int halfResId, int emptyResId) {
        this.fullResId = fullResId;
        this.halfResId = halfResId;
        this.emptyResId = emptyResId;
        showStars(rating);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    /** The rating in whole stars; a half star counts as a whole one. */
    public int getCount() {
        return (int) Math.round(rating);
    }

    private void showStars(double rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        int full = (int) this.rating;
        boolean half = this.rating - full >= 0.5;
        removeAllViews();
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(i < full ? fullResId : (i == full && half) ? halfResId : emptyResId);
            star.setPadding(2, 0, 2, 0);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slide || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int stars = (int) Math.ceil(event.getX() * STAR_COUNT / getWidth());
                stars = Math.max(1, Math.min(STAR_COUNT, stars));
                if (stars != getCount() || rating != stars) {
                    showStars(stars);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
