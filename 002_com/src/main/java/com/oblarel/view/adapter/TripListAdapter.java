/*
 * Lists the user's trips in a RecyclerView, one row per NetTrip, and shows each row's selection
 * state with a check image and a settings button. The adapter keeps the caller's trips and
 * selectedTrips lists by reference, so changes to them show on the next bind once the caller
 * notifies the adapter. Row taps go to the IItemClickListener through TripListHolder. The settings
 * button opens CreateNewTripActivity for its trip from the owning TripListActivity.
 */
package com.oblarel.view.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.observer.helper.TripObserverHelper;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.utility.Utility;
import com.oblarel.view.CreateNewTripActivity;
import com.oblarel.view.TripListActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class TripListAdapter extends RecyclerView.Adapter {

    private List<NetTrip> trips;
    private List<NetTrip> selectedTrips;

    private IItemClickListener itemClickListener;

    private TripListActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TripListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface IItemClickListener {
        void onItemClick(View view, int position);
    }

    public TripListAdapter(TripListActivity activity, List<NetTrip> trips, IItemClickListener listener, List<NetTrip> selectedTrips) {
        this.trips = trips;
        this.selectedTrips = selectedTrips;
        this.itemClickListener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.trips.size();
    }

    public void bindHolder(TripListHolder holder, int position) {
        final NetTrip netTrip = trips.get(position);
        holder.nameView.setText(netTrip.name);
        holder.timeView.setText(Utility.formatWithPattern(netTrip.dateAdded, "yyyy.MM.dd"));
        holder.dayCountView.setText(String.valueOf(netTrip.dayCount) + "天");
        holder.waypointView.setText(String.valueOf(netTrip.spotCount) + "地点故事");

        // Privacy setting 2 shows the lock; any other value uses INVISIBLE rather than GONE, so
        // the row layout keeps the lock's space.
        if (netTrip.privacySettings == 2) {
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            holder.lockView.setVisibility(View.INVISIBLE);
        }

        // Membership relies on NetTrip equality as used by List.contains, and only selected rows
        // show the settings button.
        if (selectedTrips.contains(netTrip)) {
            holder.checkView.setImageResource(R.drawable.trip_select_checked);
            holder.settingsView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setImageResource(R.drawable.trip_select_normal);
            holder.settingsView.setVisibility(View.GONE);
        }
        // The trip is also stored in the UploadManagerSpot singleton before the launch, and the
        // result comes back to the activity under request code 100.
        holder.settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(activity, CreateNewTripActivity.class);
                intent.putExtra("trip", netTrip);
                UploadManagerSpot.getInstance().setNetTrip(netTrip);
                activity.startActivityForResult(intent, 100);
            }
        });
        // The old-trip tips appear only under the last row and only while the observer reports at
        // least one old trip; every other row hides them, which also clears a recycled row that
        // once was last.
        if (position ==  trips.size() - 1 && TripObserverHelper.getInstance().getOldTripCount() > 0) {
            holder.oldTripTipsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.oldTripTipsLayout.setVisibility(View.GONE);
        }
    }

    public TripListHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_item, parent, false);
        return new TripListHolder(view, itemClickListener);
    }
}
