/*
 * Footer for a pull-to-load list with three states: normal, ready and loading. setState switches
 * between an arrow and a progress bar and sets the hint text and color. It turns the arrow up on
 * entering ready and back down on going from ready to normal. setBottomMargin and getBottomMargin
 * let a caller change the space below the footer's content.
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

public class ListViewFooter extends LinearLayout {

	/**
	 * These are the values setState expects, and any other value is handled like STATE_NORMAL.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private Context context;

	/**
	 * Duration in milliseconds of each arrow rotation.
	 */
	private final int animDuration = 180;
	private int state;
	private View contentView;
	private View progressBar;
	private ImageView arrowImage;
	private TextView hintText;
	private Animation rotateUp;
	private Animation rotateDown;

	public ListViewFooter(Context context) {
		super(context);
		state = STATE_NORMAL;
		initView(context);
	}

	@SuppressWarnings("deprecation")
	public void setState(int state) {
		// A repeated call with the current state returns early, so the arrow animation is not
		// restarted.
		if (state == this.state) {
			return;
		}
		
		if (state == STATE_LOADING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		// Both indicators are hidden here, and each branch below shows only what its state needs.
		progressBar.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
		if (state == STATE_READY) {
			arrowImage.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(R.color.tracksTripName));
			hintText.setText(R.string.listview_footer_hint_normal);
			if (this.state != state) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
			}
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(R.color.tracksTripName));
			hintText.setText(R.string.listview_footer_hint_ready);
		} else {
			// Only a change from ready to normal runs rotateDown, turning the arrow from -180 back
			// to 0. From loading, the arrow is simply reset.
			if (this.state == STATE_READY) {
				arrowImage.startAnimation(rotateDown);
			} else {
				arrowImage.clearAnimation();
			}
			arrowImage.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(R.color.tripSetting_itemNotes));
			hintText.setText(R.string.listview_footer_hint_normal);
		}
		// Stored last so the branches above can compare against the previous state.
		this.state = state;
	}

	/**
	 * Negative heights are ignored. The value is in pixels and applies to the inner content view,
	 * not to the footer itself.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * Adds the inflated listview_footer layout as the only child at full width and looks up the
	 * views that setState drives.
	 */
	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(
				R.layout.listview_footer, null);
		this.addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		arrowImage = (ImageView)moreView.findViewById(R.id.xlistview_header_arrow);

        // Both rotations pivot on the arrow's center and keep their end angle through
        // setFillAfter, so the arrow stays flipped after rotateUp until rotateDown or
        // clearAnimation runs.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(animDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(animDuration);
        rotateDown.setFillAfter(true);
        
	}
}
