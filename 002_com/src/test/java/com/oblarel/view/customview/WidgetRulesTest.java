/*
 * Checks the custom widgets against measured numbers. It lays out FlowLayout with fixed 40 by 20
 * px children to check where lines break and how padding counts in the wrapped size. It draws
 * SwitchButtonView and EllipsizingTextView on bitmap canvases in native graphics mode, so real
 * drawing and text measuring run.
 */
package com.oblarel.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the tag lists' flow layout and of the ellipsizing text of the list rows, and the switch of the city picker
 * drawn on a real canvas.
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
        // The width is exactly 100 and the height is left free. Two 40 px tags fit on one line (80
        // px), but a third would reach 120, so it moves to a second line at left 0 and top 20. Two
        // rows of 20 give a measured height of 40.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(20, flow.getChildAt(2).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(40, flow.getMeasuredHeight());
    }

    @Test
    public void flowLayoutHoldsItsTopAndLeftPaddingInWrappedSize() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(context);
        // As the product row's tags: padding left, right and top, none at the bottom.
        flow.setPadding(12, 4, 12, 0);
        View tag = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(40, 20);
            }
        };
        flow.addView(tag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both sizes are unspecified, so the wrapped size is padding plus content. The width is 12
        // + 40 + 12 = 64 and the height is 4 + 20 + 0 = 24. The single tag sits at the top
        // padding, 4.
        flow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(4, tag.getTop());
        assertEquals(24, flow.getMeasuredHeight());
        assertEquals(64, flow.getMeasuredWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchButtonDrawsOnARealCanvas() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchButtonView switchButton = new SwitchButtonView(context, SwitchButtonView.MODE_HOME, false);
        // A spec of 0 is UNSPECIFIED with size 0, so the switch picks its own size for the given
        // mode.
        switchButton.measure(0, 0);
        switchButton.layout(0, 0, switchButton.getMeasuredWidth(), switchButton.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(switchButton.getWidth(), switchButton.getHeight(), Bitmap.Config.ARGB_8888));
        switchButton.draw(canvas);
        // A canvas starts with a save count of 1. Still being at 1 after draw means every save the
        // switch made while drawing was restored.
        assertEquals(1, canvas.getSaveCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ellipsizingTextViewEndsTextCutByMaxLinesFromLayout() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // As the destination row's description: maxLines comes from the layout only.
        EllipsizingTextView text = new EllipsizingTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "1").build());
        text.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText("one two three four five six seven eight nine ten eleven twelve thirteen");
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 100, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The kept text is used as the failure message, so a failing run shows what the view kept.
        // The text must end with the single ellipsis character.
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("…"));
    }
}
