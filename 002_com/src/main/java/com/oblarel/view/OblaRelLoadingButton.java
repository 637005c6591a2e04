/*
 * A custom button that switches between an enabled label and a disabled loading state with a
 * spinning icon. The constructor reads its texts and spinner drawable from the LoadingButton XML
 * attributes and inflates the inner layout once. Callers then change state through the three show
 * methods.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;

public class OblaRelLoadingButton extends LinearLayout {
    private String loadingText;
    private String hintText;
    private String readyText;
    private Drawable loadingDrawable = null;
    private ImageView loadingIcon;
    private TextView labelView;

    public OblaRelLoadingButton(Context context) {
        this(context, null);
    }

    public OblaRelLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        inflateView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Entries are read by index from the LoadingButton styleable: 3 is the ready text, 1 the
        // loading text, 2 the hint text and 0 the spinner drawable. recycle releases the
        // TypedArray once the values are copied out.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
        readyText = attributes.getString(3);
        loadingText = attributes.getString(1);
        hintText = attributes.getString(2);
        loadingDrawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    private void inflateView() {
        // Inflated without attaching, so the root is added explicitly with addView below.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.send_messageto_hunter_btn, this, false);
        addView(rootView);
        labelView = (TextView) rootView.findViewById(R.id.tv_send);
        loadingIcon = (ImageView) rootView.findViewById(R.id.btn_loading);
    }

    /**
     * Matches showReadyState except for the text style; both enable the button, hide the icon and
     * stop any running spin.
     */
    public void showInitState() {
        setEnabled(true);
        labelView.setText(readyText);
        labelView.setTextAppearance(getContext(), R.style.LoadingButtonTextStyleInit);
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
    }

    public void showReadyState() {
        setEnabled(true);
        labelView.setText(readyText);
        labelView.setTextAppearance(getContext(), R.style.LoadingButtonTextStyleReady);
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
    }

    public void showLoadingState() {
        // While disabled, taps do not deliver clicks until showInitState or showReadyState is
        // called.
        setEnabled(false);
        labelView.setText(loadingText);
        labelView.setTextAppearance(getContext(), R.style.LoadingButtonTextStyle);
        loadingIcon.setImageDrawable(loadingDrawable);
        loadingIcon.setVisibility(VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // A linear interpolator keeps the spin at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        loadingIcon.startAnimation(operatingAnim);
    }
}
