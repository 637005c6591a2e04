/*
 * Holds the inflated header inside a LinearLayout and exposes its height, so a caller can reveal
 * it step by step as the list is pulled. setState swaps the arrow, the progress bar and the hint
 * for each state, and animates the arrow only between normal and ready. Height and state are
 * independent, so callers set both.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;

/**
 * Pull-to-refresh header of the drop-down lists: it shows as much of itself as the list is pulled
 * down, with an arrow and a hint for three states (0 normal, 1 ready to refresh, 2 refreshing).
 */
public class ListViewHeader extends LinearLayout {
    /**
     * Any value passed to setState other than 1 or 2 is treated like 0.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    /**
     * In milliseconds, for both arrow rotations.
     */
    private static final int ANIM_DURATION = 180;

    private LinearLayout container;
    private ImageView arrowImage;
    private View progressBar;
    private TextView hintText;
    private int state = STATE_NORMAL;
    private Animation rotateUp;
    private Animation rotateDown;

    public ListViewHeader(Context context) {
        super(context);
        // Starts hidden: the visible height is 0 until the list is pulled.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header, null);
        // These child params are what setVisiableHeight changes later; they are LinearLayout
        // params, which the cast there relies on.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // findViewById searches this layout's children, so it finds the views in the container
        // added just above.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = findViewById(R.id.xlistview_header_progressbar);

        // Rotates about the arrow's centre, and fillAfter keeps the arrow pointing up after the
        // animation ends.
        rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(ANIM_DURATION);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(ANIM_DURATION);
        rotateDown.setFillAfter(true);
    }

    public void setState(int state) {
        // A repeated state is ignored, so repeated calls with the same state don't replay the
        // arrow animation.
        if (state == this.state) {
            return;
        }
        if (state == STATE_REFRESHING) {
            // Drops any held rotation before the arrow is hidden behind the progress bar.
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText(R.string.listview_header_hint_loading);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            if (state == STATE_READY) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
                hintText.setText(R.string.listview_header_hint_ready);
            } else {
                // Only a return from ready turns the arrow back down; from refreshing the arrow is
                // just reset.
                if (this.state == STATE_READY) {
                    arrowImage.startAnimation(rotateDown);
                } else {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.listview_header_hint_normal);
            }
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, so -30 hides the header.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reads the requested height, not the measured one, so it matches the last value set even
        // before layout.
        return container.getLayoutParams().height;
    }
}
