package com.oblarel.view.customview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The rule of the tag lists' flow layout.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Test
    public void flowLayoutBreaksTheLineWhenTheNextChildDoesNotFit() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(context);
        for (int i = 0; i < 3; i++) {
            // A tag 40 px wide and 20 px high, whatever room it is offered.
            flow.addView(new View(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(40, 20);
                }
            }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(20, flow.getChildAt(2).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(40, flow.getMeasuredHeight());
    }
}
