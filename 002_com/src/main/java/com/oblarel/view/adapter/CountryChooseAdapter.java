/*
 * Lists country names for an AdapterView, one TextView row per CountryCode, reusing rows through a
 * ViewHolder kept in the view tag and colouring the first row differently from the rest.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;

import java.util.List;

public class CountryChooseAdapter extends BaseAdapter {

	private Context context = null;
	
	private List<CountryCode> countries = null;
	
	
	public CountryChooseAdapter(Context ctx, List<CountryCode> countries){
		context = ctx;
		// The list is kept by reference and must not be null, since getCount reads it directly.
		this.countries = countries;
	}
	
	
	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.countries.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids do not stay with a country if the list changes.
		return arg0;
	}

	class ViewHolder {

		TextView nameView;

	}
	
	/**
	 * View回收机制
	 */
	@Override
	public View getView(int i, View convertView, ViewGroup vp) {
		ViewHolder holder;
		// A new row is inflated and its holder stored in the tag; a recycled row hands back its
		// holder, which skips findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.country_choose_item, vp, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_country_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The colour is set on every bind in both branches, so a recycled row that was once first
		// does not keep the highlight.
		if(i==0){
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_4abdcc));
		}else{
			holder.nameView.setTextColor(context.getResources().getColor(R.color.tracksNotes));
		}
		holder.nameView.setText(countries.get(i).getCountryName());
		
		return convertView;
	}

}
