/*
 * Backs a trip picker list in which row 0 is a create-trip entry and the other rows can be toggled
 * into a single selection. The adapter owns its own list, refilled by setItems. selectPosition is
 * -1 when nothing is chosen.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetTrip;

import java.util.ArrayList;
import java.util.List;

public class SelectTripAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NetTrip> trips;
	private int selectPosition;

	public SelectTripAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		trips = new ArrayList<NetTrip>();
		selectPosition = -1;
	}
	
	public void setItems(List<NetTrip> trips) {
		// A null list is ignored and the current items stay. Otherwise the items are copied in, so
		// later changes to the caller's list are not seen.
		if(trips != null) {
			this.trips.clear();
			this.trips.addAll(trips);
			notifyDataSetChanged();
		}
	}
	
	public List<NetTrip> getTrips() {
		return trips;
	}
	
	/**
	 * Choosing the selected row again clears the selection: selecting 2 then 2 leaves -1, while 2
	 * then 3 leaves 3. The row index is not range-checked here.
	 */
	public void setSelectPosition(int position) {
		if(selectPosition != position) {
			selectPosition = position;
		} else {
			selectPosition = -1;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return getTrip(position);
	}

	public NetTrip getTrip(int positon) {
		return trips.get(positon);
	}
	
	public NetTrip getSelectedTrip() {
		// Position 0 is the "create trip" entry and is never a selected trip
		if(selectPosition >= 1 && selectPosition < trips.size()) {
			return trips.get(selectPosition);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.select_trip_list_item, parent, false);
			holder = new ViewHolder();
			holder.checkImage = (ImageView) convertView.findViewById(R.id.im_is_select);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		NetTrip trip = getTrip(position);
		// Row 0 is tested first, so it keeps the create icon even when it is the selectPosition.
		if(position == 0) {
			holder.checkImage.setImageResource(R.drawable.create_trip);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
		} else if(position == selectPosition) {
			holder.checkImage.setImageResource(R.drawable.spot_check_selected);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.color_bread_blue));
		} else {
			holder.checkImage.setImageResource(R.drawable.spot_check_normal);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
		}
		holder.nameText.setText(trip.getName());
		return convertView;
	}
	
	class ViewHolder {
		ImageView checkImage;
		TextView nameText;
	}
}
