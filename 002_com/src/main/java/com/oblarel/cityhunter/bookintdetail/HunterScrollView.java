/*
 * A ScrollView that passes every scroll position change to a single registered listener. It also
 * provides static factories for ValueAnimators: one interpolates packed ARGB colours channel by
 * channel, and the other interpolates numbers linearly and returns Float values.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HunterScrollView extends ScrollView {

    OnScrollListener scrollListener;

    public HunterScrollView(Context context) {
        super(context);
    }

    public HunterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called without a null check, so setOnScrollListener must be called
        // before the view can scroll.
        scrollListener.onScroll(l, t, oldl, oldt);
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    public static ValueAnimator createArgbAnimator(int... vals) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(vals);
        // A single shared instance is enough because the evaluator keeps no state.
        animator.setEvaluator(ArgbEvaluator.getInstance());
        return animator;
    }

    public static ValueAnimator createFloatAnimator(int... vals) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(vals);
        animator.setEvaluator(new FloatEvaluator());
        return animator;
    }

    public static class ArgbEvaluator implements TypeEvaluator {

        private static final ArgbEvaluator instance = new ArgbEvaluator();

        public static ArgbEvaluator getInstance() {
            return instance;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;

            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;

            // Each 8-bit channel is interpolated separately and truncated toward zero. For
            // example, from 0xFF000000 to 0xFFFFFFFF at fraction 0.5, alpha stays 255 and each
            // colour channel becomes (int)(0.5 * 255) = 127, which gives 0xFF7F7F7F.
            return (startA + (int)(fraction * (endA - startA))) << 24 |
                    (startR + (int)(fraction * (endR - startR))) << 16 |
                    (startG + (int)(fraction * (endG - startG))) << 8 |
                    (startB + (int)(fraction * (endB - startB)));
        }
    }

    public static class FloatEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Number) startValue, (Number) endValue);
        }

        public Float interpolate(float fraction, Number startValue, Number endValue) {
            float startFloat = startValue.floatValue();
            // Plain linear interpolation: from 0 to 10 at fraction 0.3, it gives 0 + 0.3 * 10 =
            // 3.0 as a Float.
            return startFloat + fraction * (endValue.floatValue() - startFloat);
        }

    }
}
