/*
 * List adapter that shows one row per NetPoi for a given NetDay and lets the user pick a place,
 * returning it to the hosting activity as a result. Each row stores two view tags: its position,
 * and whether the place already appears in the day's tracks. The shared click listener reads these
 * tags back. Only rows marked by the accessory icon, meaning verified or in tracks, end the
 * activity, returning the poi id, the day and the review value.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.utility.VectorUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    public List<NetPoi> pois;
    private NetDay day;
    private Activity activity;
    /**
     * Passed through unchanged as the "review" extra of the result.
     */
    private int review;

    public PoiAdapter(List<NetPoi> pois, Context context, NetDay day, int review){
        this.pois = pois;
        // The context must be an Activity; any other Context fails this cast, and the activity is
        // used later to set the result and finish.
        this.activity = (Activity)context;
        this.day = day;
        this.review = review;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row gets the shared click listener once; recycled rows keep it, so only the tags
        // need refreshing below.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.jounery_poi_item_listview, null);
            holder = new ViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.tvPoiName);
            holder.feeView = (TextView)view.findViewById(R.id.tvHotelCurrency);
            holder.categoryIcon = (ImageView)view.findViewById(R.id.ivPoiCategory);
            holder.accessoryIcon = (ImageView)view.findViewById(R.id.ivAccessory);
            holder.container = (LinearLayout)view.findViewById(R.id.llPoi);
            view.setTag(holder);
            view.setOnClickListener(itemClickListener);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        // For example, the row at position 3 gets the tag "poi3".
        holder.container.setTag("poi" + i);
        NetPoi poi = pois.get(i);
        boolean isInTracks = isPoiInTracks(poi);
        // These keyed tags sit beside the holder stored under the plain tag. They are rewritten on
        // every bind, so a recycled row reports its current position and track state when clicked.
        view.setTag(tagSecondKey, i);
        view.setTag(tagFirstKey, isInTracks);
        holder.nameView.setText(poi.name);
        // Categories without a mapped vector icon fall back to the generic map location drawable.
        if (Category.getPoiIcons().containsKey(poi.category)) {
            VectorUtil.setVectorImage(holder.categoryIcon, Category.getPoiIcons().get(poi.category));
        }
        else holder.categoryIcon.setImageResource(R.drawable.icon_maplocation);
        // The fee shows only for category 10 with a non-empty fee, as currency, a space, then fee;
        // for example, currency "EUR" and fee "120" give "EUR 120".
        if (poi.category == 10 && !TextUtils.isEmpty(poi.fee)) {
            holder.feeView.setVisibility(View.VISIBLE);
            holder.feeView.setText(poi.currency + " " + poi.fee);
        }
        else holder.feeView.setVisibility(View.GONE);
        // The accessory icon marks exactly the rows whose click returns a result, matching the
        // check in the click listener.
        if (isInTracks || poi.verified){
            holder.accessoryIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.accessoryIcon.setVisibility(View.GONE);
        }
        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
        	VdsAgent.onClick(this, v);
            boolean isBooked = (Boolean)v.getTag(tagFirstKey);
            int i = (Integer)v.getTag(tagSecondKey);
            selectedPoi = pois.get(i);
            // Rows that are neither verified nor in tracks ignore the click, although selectedPoi
            // has already been updated.
            if (selectedPoi.verified || isBooked){
                finishWithResult();
            }
        }
    };

    /**
     * Sends RESULT_OK with the selected poi's netId, the day's day value as "times", and review,
     * then closes the activity.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("poiId", selectedPoi.netId);
        intent.putExtra("times", day.day);
        intent.putExtra("review", review);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Linear scan of the day's tracks comparing netIds; a null day, null or empty tracks, and
     * tracks without a netpoi never match.
     */
    private boolean isPoiInTracks(NetPoi poi) {
        if (day != null && day.tracks != null && day.tracks.size() > 0) {
            for(NetTrack track : day.tracks) {
                if (track.netpoi != null) {
                    if (track.netpoi.netId == poi.netId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static class ViewHolder {
        public ImageView categoryIcon;
        public TextView nameView;
        public TextView feeView;
        public ImageView accessoryIcon;
        public LinearLayout container;
    }

    private NetPoi selectedPoi;
    /**
     * Resource ids used as setTag keys: tagFirstKey holds the in-tracks flag and tagSecondKey
     * holds the row position.
     */
    public final int tagFirstKey = R.id.tag_first;
    public final int tagSecondKey = R.id.tag_second;

    private ViewHolder holder;

}
