/*
 * Draws one dot child per adapter page and recolours every dot whenever the page changes.
 * setViewPager first removes this listener from any earlier pager and registers it on the new one.
 * It then rebuilds the dots from the adapter's count at that moment and calls onPageSelected for
 * the current item, so the dots are coloured before the first swipe. A later change in the
 * adapter's count is not reflected until setViewPager is called again.
 */
package com.oblarel.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.utility.Utility;

/**
 * The pager's page dots: one small circle a page of the pager it is set to, the current page's
 * circle filled in the accent colour, the others grey.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Kept so that the next setViewPager can unregister from it; otherwise the old pager would go
     * on recolouring these dots.
     */
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        // A pager without an adapter yields no dots.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int size = Utility.dip2px(getContext(), 6f);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // A margin of half a dot on each side leaves one full dot width between neighbours.
            // For example, 6 dp at density 3 gives 18 px dots with 9 + 9 px gaps.
            params.leftMargin = params.rightMargin = size / 2;
            addView(dot, params);
        }
        // Without this call the new dots would have no background and stay invisible until the
        // first page change.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // A new oval is built for each dot on every selection. A position outside the child range
        // leaves all dots grey.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(getResources().getColor(i == position ? R.color.color_4abdcc : R.color.color_b0b0b0));
            getChildAt(i).setBackgroundDrawable(circle);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
