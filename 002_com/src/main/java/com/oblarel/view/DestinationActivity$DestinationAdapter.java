/*
 * Builds the rows of the destination list. Each row shows an image gallery, a title and a
 * description taken from the NetDestinationV2 at that position in items. Reused rows get their
 * views back from a holder stored as the plain view tag. Each row is also tagged with its position
 * under tagKey, so the activity's shared itemClickListener can look the item up. That listener
 * handles taps on the row itself and, through MyOnitemclickLisenter, taps on its gallery.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.view.customview.EllipsizingTextView;
import com.oblarel.view.customview.NavigationGallery;

import java.util.List;

class DestinationActivity$DestinationAdapter extends BaseAdapter {
	final DestinationActivity activity;
	private DestinationActivity$DestinationAdapter$Holder holder;
	/**
	 * Key for a keyed view tag kept apart from the holder in the plain tag; getView and
	 * MyOnitemclickLisenter write the row position under it, and ItemClickListener reads it.
	 */
	public int tagKey = R.id.gallery_tag_id;
	/**
	 * Stays null until UiHandler installs the first parsed list, so getCount returns 0 until then;
	 * getView casts each element to NetDestinationV2.
	 */
	public List items;
	/**
	 * Padding is read from the first inflated row. A top padding of zero counts as not yet
	 * captured.
	 */
	private int paddingTop = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;

	DestinationActivity$DestinationAdapter(final DestinationActivity activity) {
	
		this.activity = activity;
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Returns null and id 0 for every position; callers index items directly.
	 */
	public Object getItem(final int position) {
		return null;
	}

	public long getItemId(final int position) {
		return 0;
	}

	public View getView(final int position, View convertView,
			final android.view.ViewGroup parent) {
		if (convertView == null) {
			this.holder = new DestinationActivity$DestinationAdapter$Holder(this);
			convertView = LayoutInflater.from(this.activity.hostActivity)
					.inflate(R.layout.destination_item, null);
			this.holder.gallery = (NavigationGallery) convertView
					.findViewById(R.id.photo_wall);
			this.holder.titleView = (TextView) convertView
					.findViewById(R.id.destinationname_txt);
			this.holder.descriptionView = (EllipsizingTextView) convertView
					.findViewById(R.id.profile_txt);
			this.holder.galleryAdapter = new DestinationActivity$NavigationGalleryAdapter(
					this.activity, this.holder.gallery);
			this.holder.gallery.setAdapter(this.holder.galleryAdapter);

			// The layout padding is captured before any setPadding call below changes a row, so
			// later rows reuse the original values rather than ones already altered.
			if (this.paddingTop == 0) {
				this.paddingTop = convertView.getPaddingTop();
				this.paddingLeft = convertView.getPaddingLeft();
				this.paddingRight = convertView.getPaddingRight();
			}

			convertView.setTag(this.holder);
			convertView.setOnClickListener(this.activity.itemClickListener);
		} else {
			this.holder = (DestinationActivity$DestinationAdapter$Holder) convertView
					.getTag();
		}
		// A new listener is attached on every bind because a reused row can now stand for a
		// different position.
		this.holder.gallery.setOnItemClickListener(new DestinationActivity$MyOnitemclickLisenter(
				this.activity, position));
		convertView.setTag(this.tagKey, Integer.valueOf(position));
		final NetDestinationV2 data = (NetDestinationV2) this.items.get(position);
		// The gallery adapter folds this row position into its view ids as position * 1000 + image
		// index.
		this.holder.galleryAdapter.position = position;
		this.holder.galleryAdapter.images = data.images;
		this.holder.galleryAdapter.notifyDataSetChanged();
		this.holder.titleView.setText(data.name);
		this.holder.descriptionView.setText(data.description);
		// the last row also gets bottom padding
		if (position + 1 == getCount()) {

			// The bottom padding copies the top padding, so with a top padding of 12 px the last
			// row gets 12 px at the bottom and every other row gets 0.
			convertView.setPadding(this.paddingLeft, this.paddingTop,
					this.paddingRight, this.paddingTop);
		} else {

			convertView.setPadding(this.paddingLeft, this.paddingTop,
					this.paddingRight, 0);
		}
		return convertView;
	}

}
