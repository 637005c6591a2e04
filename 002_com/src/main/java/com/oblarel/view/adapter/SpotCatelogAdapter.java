/*
 * Shows a catalog of spot entries in two row layouts, chosen by each entry's type. Type 0 is a
 * week row with a divider under it, and type 1 is a place-name row. setItems keeps the caller's
 * list itself rather than a copy, so later changes to that list show through after the next
 * refresh.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotCatelog;
import com.oblarel.utility.Utility;
import com.oblarel.view.display.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpotCatelogAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	private int lineWidth;
	
	public List<SpotCatelog> catelogs;

	public SpotCatelogAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		catelogs = new ArrayList<SpotCatelog>();
		lineWidth = Utility.dipToPx(this.context, 12);
	}
	
	public void setItems(List<SpotCatelog> catelogs) {
		this.catelogs = catelogs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return catelogs.size();
	}

	@Override
	public Object getItem(int position) {
		return getCatelog(position);
	}

	public SpotCatelog getCatelog(int positon) {
		return catelogs.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView needs each type to be 0 or 1 here because getViewTypeCount is 2. That way the
		// recycled convertView always comes from the matching layout.
		return catelogs.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		SpotCatelog catelog = getCatelog(position);
		switch (type) {
		case 0:
			if (convertView != null) {
				view = convertView;
			} else {
				// Inflating with a null parent means the layout root's own layout params are not
				// applied.
				view = inflater.inflate(R.layout.spot_catelog_item_week, null);
			}
			TextView contentText = (TextView) ViewHolder.get(view, R.id.tv_content);
			View downLineView = ViewHolder.get(view, R.id.view_title_down_line);
			// The last row's divider is hidden. INVISIBLE keeps that row the same height as the
			// others.
			if(position == getCount() - 1) {
				downLineView.setVisibility(View.INVISIBLE);
			} else {
				downLineView.setVisibility(View.VISIBLE);
			}
			
			contentText.setText(catelog.getContent());
			break;
		case 1:
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.spot_catelog_item_poi_name, null);
			}

			TextView contentText1 = (TextView) ViewHolder.get(view, R.id.tv_content);
			contentText1.setText(catelog.getContent());
			break;
		default:
			break;
		}

		return view;
	}

}
