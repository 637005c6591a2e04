/*
 * Builds a share-platform picker: a dimmed full-size backdrop holding a centred card with an
 * optional title, a list of platforms and a cancel button. init must run before createView,
 * because buildLayout reads the stored title and platforms. Picking a platform, pressing cancel or
 * tapping the backdrop notifies every registered callback and then clears the list, so each
 * callback hears at most one outcome. onDestroy drops the held view references and the callbacks.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.socialshare.PlatformsView;
import com.oblarel.socialshare.SharePlatform;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class NewPlatformsView implements PlatformsView {
    private TextView titleView;
    private TextView cancelView;
    private ListView listView;
    private RelativeLayout container;
    /**
     * Callbacks added through init or addOnShareChoosenCallback; emptied after any outcome and in
     * onDestroy.
     */
    private List<PlatformsView.OnShareChoosenCallback> callbacks = new ArrayList<>();
    private String title;
    private List<SharePlatform> platforms;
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
        listView = null;
        titleView = null;
        container = null;
        callbacks.clear();
    }

    @Override
    public View createView(Context context) {
        buildLayout(context);
        return container;
    }

    @Override
    public void addOnShareChoosenCallback(OnShareChoosenCallback callback) {
        // A null callback is skipped, so init may be given null; the same callback added twice is
        // notified twice.
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    private void buildLayout(Context context) {
        container = new RelativeLayout(context);
        // ARGB colour with alpha 0x90 over black, giving a translucent dark backdrop behind the
        // card.
        container.setBackgroundColor(0x90000000);
        // Inflated without a parent, so the root's XML layout params are dropped; the card gets
        // the params built below instead.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pop_dialog_new, null);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        cancelView = (TextView) itemView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel notifies each callback, then clears them so later taps report nothing.
                for (int i=0; i<callbacks.size(); i++) {
                    callbacks.get(i).onCancel();
                }
                callbacks.clear();
            }
        });
        listView = (ListView) itemView.findViewById(R.id.lvItem);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 31dp on each side; at density 1.5 this is (int)(46.5 + 0.5) = 47px.
        int horizonMargin = dipToPx(context, 31);
        params.setMargins(horizonMargin, 0, horizonMargin, 0);
        container.addView(itemView, params);

        // A null or empty title hides the title row rather than showing blank text.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // Makes the list span the card's width whatever width the XML gives it.
        listView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        ShareAdapter adapter = new ShareAdapter(context, platforms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                SharePlatform platform = (SharePlatform) parent.getAdapter().getItem(position);
                // getItem returns null for positions outside the platform list; such clicks notify
                // no one and leave the callbacks registered.
                if (platform != null) {
                    for (int i=0; i<callbacks.size(); i++) {
                        callbacks.get(i).onShareChoosen(platform);
                    }
                    callbacks.clear();
                }
            }
        });


        // Clicks that reach the backdrop count as a cancel, the same as the cancel button.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                for (int i=0; i<callbacks.size(); i++) {
                    callbacks.get(i).onCancel();
                }
                callbacks.clear();
            }
        });

        // The backdrop fades in over 250ms while the card grows from 90% to full size about its
        // own centre over 150ms, slowing as it ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f,1,0.9f,1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        alphaAnimation.setDuration(250);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(alphaAnimation);
        itemView.startAnimation(scaleAnimation);
    }

    /**
     * Converts dp to pixels by the display density, adding 0.5 before truncating so non-negative
     * results round to nearest.
     */
    private int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Adapter over the platforms list given to init; each row shows the platform's title.
     */
    private class ShareAdapter extends BaseAdapter {
        private Context context;
        private List<SharePlatform> platforms;

        public ShareAdapter(Context context, List<SharePlatform> platforms) {
            // Keeps the application context, so the adapter does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
            this.platforms = platforms;
        }

        @Override
        public int getCount() {
            // A null platform list shows as an empty list.
            return platforms==null?0: platforms.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null, which the item click handler checks for.
            if (position >= 0 && position < getCount()) {
                return platforms.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; otherwise inflates a new row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.first_item_pop_dialog_new, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvItem);
            SharePlatform platform = platforms.get(position);
            textView.setText(platform.getTitle(context));
            return convertView;
        }
    }
}
