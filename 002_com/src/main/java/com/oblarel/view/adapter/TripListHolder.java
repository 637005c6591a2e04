/*
 * Caches the views of one trip row and forwards taps on the whole row to the adapter's
 * IItemClickListener with the row's adapter position.
 */
package com.oblarel.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TripListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nameView;

    public ImageView checkView;

    public TextView timeView;

    public ImageView lockView;

    public TextView settingsView;

    public TextView dayCountView;

    public TextView waypointView;

    public LinearLayout oldTripTipsLayout;

    private TripListAdapter.IItemClickListener listener;

    public TripListHolder(View itemView, TripListAdapter.IItemClickListener listener) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_trip_name);
        checkView = (ImageView) itemView.findViewById(R.id.iv_trip_check);
        timeView = (TextView) itemView.findViewById(R.id.tv_trip_time);
        lockView = (ImageView) itemView.findViewById(R.id.iv_trip_lock);
        settingsView = (TextView) itemView.findViewById(R.id.tv_trip_settting);
        dayCountView = (TextView) itemView.findViewById(R.id.tv_trip_daycount);
        waypointView = (TextView) itemView.findViewById(R.id.tv_trip_waypoint);
        oldTripTipsLayout = (LinearLayout) itemView.findViewById(R.id.layout_old_trip_tips);
        this.listener = listener;
        // The holder itself handles the click, so the listener is fixed when the holder is built
        // and stays through recycling.
        itemView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A null listener makes row taps do nothing. getAdapterPosition can be
        // RecyclerView.NO_POSITION, which is -1, while a removal is still waiting for layout, so
        // listeners should check it before using it as a list index.
        if (listener != null) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

}
