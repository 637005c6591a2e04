package com.oblarel.view.customview;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.banner.ConvenientBanner;
import com.oblarel.view.customview.banner.adapter.CBPageAdapter;
import com.oblarel.view.customview.banner.holder.CBViewHolderCreator;
import com.oblarel.view.customview.banner.holder.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the shared widgets that tip writing, tag lists and the home banner rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private static int starRes(TipsStarLinearLayout stars, int index) {
        return shadowOf(((ImageView) stars.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tipStarsShowHalfStarsAndASlideSetsWholeStars() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        TipsStarLinearLayout stars = new TipsStarLinearLayout(context);
        int full = R.drawable.rb_destination_poi_item_press;
        int half = R.drawable.rb_destination_poi_item_half;
        int empty = R.drawable.rb_destination_poi_item_normal;
        stars.setRating(3.5, full, half, empty);
        assertEquals(5, stars.getChildCount());
        assertEquals(full, starRes(stars, 2));
        assertEquals(half, starRes(stars, 3));
        assertEquals(empty, starRes(stars, 4));
        stars.setRating(3.4, full, half, empty);
        assertEquals(empty, starRes(stars, 3));

        // A new tip starts with no stars; a touch at 65% of the row gives four.
        stars.initStars(0, full, half, empty);
        stars.setSlide(true);
        assertEquals(0, stars.getCount());
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 50);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 325, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 325, 10, 0));
        assertEquals(4, stars.getCount());
        assertEquals(full, starRes(stars, 3));
        assertEquals(empty, starRes(stars, 4));
    }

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

    @Test
    public void bannerLoopsOverItsItemsAndTurnsBySelf() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner banner = new ConvenientBanner(activity);
        activity.setContentView(banner);
        CBPageAdapter<String> adapter = new CBPageAdapter<>(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new Holder<String>() {
                    TextView view;

                    @Override
                    public View createView(Context context) {
                        return view = new TextView(context);
                    }

                    @Override
                    public void UpdateUI(Context context, int position, String data) {
                        view.setText(data);
                    }
                };
            }
        }, Arrays.asList("a", "b", "c"));
        banner.getViewPager().setAdapter(adapter, true);
        banner.notifyDataSetChanged();
        int start = banner.getViewPager().getCurrentItem();
        assertEquals(0, adapter.toRealPosition(start));
        // Going back from the first item shows the last one.
        assertEquals(2, adapter.toRealPosition(start - 1));

        banner.startTurning(3000);
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, adapter.toRealPosition(banner.getViewPager().getCurrentItem()));
        banner.stopTurning();
        ShadowLooper.idleMainLooper(Duration.ofSeconds(6).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, adapter.toRealPosition(banner.getViewPager().getCurrentItem()));
    }
}
