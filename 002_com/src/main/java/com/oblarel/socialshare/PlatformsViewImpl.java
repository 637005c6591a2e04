/*
 * Builds the chooser dialog in code: a full-screen RelativeLayout holding a centered card with an
 * optional title and a ListView of platforms. init stores the title, the list and a callback, and
 * createView must come after it to build widgets from them. Tapping an item sends that platform to
 * every registered callback, and tapping outside the card sends cancel. In both cases the callback
 * list is then emptied, so only the first outcome is reported.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class PlatformsViewImpl implements PlatformsView {

    private RelativeLayout rootLayout;
    private ListView listView;
    private TextView titleView;

    private String title;
    private List<SharePlatform> platforms;
    /**
     * Listeners for a choice or a cancel. The list is emptied after each dispatch and again in
     * onDestroy.
     */
    private List<OnShareChoosenCallback> callbacks = new ArrayList<OnShareChoosenCallback>();

    @Override
    public void init(String title, List<SharePlatform> platforms, OnShareChoosenCallback callback) {
        this.title = title;
        this.platforms = platforms;
        addOnShareChoosenCallback(callback);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Drops the widget references and all listeners. A later createView rebuilds the widgets,
        // but no callback fires until one is added again.
        listView = null;
        titleView = null;
        rootLayout = null;
        callbacks.clear();
    }

    @Override
    public View createView(Context context) {
        // Each call builds a fresh hierarchy and replaces the widget fields.
        buildLayout(context);
        return rootLayout;
    }

    @Override
    public void addOnShareChoosenCallback(OnShareChoosenCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    private void buildLayout(Context context) {
        int padding15 = dpToPx(context, 15);
        int padding10 = dpToPx(context, 10);
        int padding20 = dpToPx(context, 20);
        // Colors are packed ARGB ints, as setTextColor and setBackgroundColor expect.
        int textColor = 0xff5c5c5c;
        int dividerColor = 0xffcc00;
        int bgColor = 0x90000000;
        int whiteColor = 0xfffbf7ed;

        // 最底层rootLayout
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(bgColor);

        // 内容，主要显示titleBar、listView
        LinearLayout contentLayout = new LinearLayout(context);
        // The card is centered vertically and horizontally and inset 15dp from each side, with the
        // same horizontal padding inside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(padding15, 0, padding15, 0);
        contentLayout.setPadding(padding15, 0, padding15, 0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(whiteColor);
        // A clickable card consumes taps on itself, so those taps do not reach the root's cancel
        // listener.
        contentLayout.setClickable(true);
        rootLayout.addView(contentLayout, params);

        // titleView
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(textColor);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.setMargins(0, padding10, 0, 0);
        contentLayout.addView(titleView, titleParam);
        // A null or empty title hides the TextView with GONE, so it takes up no space.
        if (TextUtils.isEmpty(title))  titleView.setVisibility(View.GONE);
        else titleView.setText(title);

        // listView
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(dividerColor));
        // Turns off the overscroll effect, edge fading and the press highlight. The look of each
        // row comes from the backgrounds that the adapter sets.
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves 15dp above the list and 20dp below it inside the card.
        linearLayoutParams.setMargins(0, dpToPx(context, 15), 0, padding20);
        contentLayout.addView(listView, linearLayoutParams);
        ShareAdapter adapter = new ShareAdapter(context, platforms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // getItem returns null for any position outside 0 to count - 1, so the callbacks
                // only run for a real platform.
                ShareAdapter adapter = (ShareAdapter) parent.getAdapter();
                SharePlatform sharePlatform = (SharePlatform) adapter.getItem(position);
                if (sharePlatform != null) {
                    for (int i = 0; i < callbacks.size(); i++) {
                        callbacks.get(i).onShareChoosen(sharePlatform);
                    }
                    // Clearing after dispatch makes the first choice the only one reported, and
                    // later taps reach no callback.
                    callbacks.clear();
                }
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap on the backdrop outside the card counts as a cancel and empties the list
                // in the same way.
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onCancel();
                }
                callbacks.clear();
            }
        });

        // The backdrop fades from alpha 0 to 1 over 250 ms. Meanwhile the card grows from 90% to
        // full size about its center over 150 ms, slowing as it finishes.
        AlphaAnimation rootAlphaAnim = new AlphaAnimation(0, 1);
        ScaleAnimation contentScaleAnim = new ScaleAnimation(0.9f,
                1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        contentScaleAnim.setDuration(150);
        rootAlphaAnim.setDuration(250);
        contentScaleAnim.setInterpolator(new DecelerateInterpolator());
        rootLayout.startAnimation(rootAlphaAnim);
        contentLayout.startAnimation(contentScaleAnim);

    }

    private int dpToPx(Context context, float dp) {
        DisplayMetrics s = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel. At density 2.75, 15dp gives 15 * 2.75 + 0.5 = 41.75, which
        // truncates to 41.
        int px = (int) (dp * s.density + 0.5f);
        return px;
    }

    private class ShareAdapter extends BaseAdapter {
        private List<SharePlatform> platforms;
        private Context context;

        public ShareAdapter(Context context, List<SharePlatform> platforms) {
            // Keeps the application context, so the adapter holds no reference to the activity.
            this.context = context.getApplicationContext();
            this.platforms = platforms;
        }

        @Override
        public int getCount() {
            // A null platform list is shown as an empty list rather than throwing.
            return platforms == null ? 0 : platforms.size();
        }

        @Override
        public Object getItem(int position) {
            return (position >= 0 && position < getCount()) ? platforms.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0. The click handler looks items up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only new rows are inflated from
            // first_item_pop_dialog.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.first_item_pop_dialog, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tvItem);
            // The background depends on where the row sits. A lone row gets the one-item shape.
            // Otherwise, with three rows, position 0 is first, 1 is middle and 2 is last.
            if (getCount() == 1) {
                tv.setBackgroundResource(R.drawable.one_item_popdialog);
            } else if (position == 0) {
                tv.setBackgroundResource(R.drawable.first_item_popdialog);
            } else if (position == getCount() - 1) {
                tv.setBackgroundResource(R.drawable.last_item_popdialog);
            } else {
                tv.setBackgroundResource(R.drawable.middle_item_popdialog);
            }
            // The label comes from each platform's getTitle, called with the application context.
            tv.setText(platforms.get(position).getTitle(context));
            return convertView;
        }

    }
}
