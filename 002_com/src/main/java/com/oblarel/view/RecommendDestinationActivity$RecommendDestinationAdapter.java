/*
 * Fills the destination list with one row per entry in data.items. Each row is shown as a divider
 * title, an image gallery or a text subtitle, according to the item's mode. A newly inflated row
 * gets its own gallery adapter and click listener, kept in the holder; recycled rows only receive
 * the new item's image list and group index. Side and top padding read from an inflated row are
 * reapplied on every bind, giving divider rows and the last row extra space.
 */
package com.oblarel.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.net.bean.NetRecommendDestination;
import com.oblarel.view.customview.NavigationGallery;

class RecommendDestinationActivity$RecommendDestinationAdapter extends BaseAdapter {

	final RecommendDestinationActivity activity;
	/**
	 * Assigned before the adapter is attached to the list. getCount returns 0 while it is null.
	 */
	public NetRecommendDestination data;

	/**
	 * Captured from an inflated row in getView and reused for every row's padding.
	 */
	private int paddingTop = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;

	/**
	 * Overwritten on each getView call; it only points at the row being bound.
	 */
	private RecommendDestinationActivity$RecommendDestinationAdapter$Holder holder;

	RecommendDestinationActivity$RecommendDestinationAdapter(RecommendDestinationActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.data != null ? this.data.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			this.holder = new RecommendDestinationActivity$RecommendDestinationAdapter$Holder(
					this);
			convertView = LayoutInflater
					.from(this.activity.hostActivity).inflate(
							R.layout.recommend_destination_item, null);
			this.holder.titleView = ((TextView) convertView
					.findViewById(R.id.tv_title));
			this.holder.subtitleView = ((TextView) convertView
					.findViewById(R.id.tv_subtitle));
			this.holder.gallery = ((NavigationGallery) convertView
					.findViewById(R.id.ng_gallery));
			this.holder.moreText = ((TextView) convertView
					.findViewById(R.id.tv_more));
			this.holder.gallery.setTextView(this.holder.moreText);
			this.holder.dividerLayout = ((RelativeLayout) convertView
					.findViewById(R.id.rl_divider_title));

			convertView.setTag(this.holder);

			// Captured from the first inflated row. If that row has no top padding, the capture
			// repeats for each new row.
			if (this.paddingTop == 0) {
				this.paddingTop = convertView.getPaddingTop();
				this.paddingLeft = convertView.getPaddingLeft();
				this.paddingRight = convertView.getPaddingRight();
			}

			// The adapter is sized with the row's side padding, so the gallery spans the row's
			// inner width.
			this.holder.galleryAdapter = new RecommendDestinationActivity$NavigationGalleryAdapter(
					this.activity, this.holder.gallery, this.paddingLeft,
					this.paddingRight);
			this.holder.gallery.setAdapter(this.holder.galleryAdapter);

			this.holder.clickListener = new RecommendDestinationActivity$OnItemClickLienseter(
					this.activity);
			this.holder.gallery
					.setOnItemClickListener(this.holder.clickListener);
			this.holder.galleryAdapter.notifyDataSetChanged();
		} else {
			this.holder = ((RecommendDestinationActivity$RecommendDestinationAdapter$Holder) convertView
					.getTag());
		}
		NetRecommendDestination.Item item = this.data.items
				.get(position);
		// Modes other than "dividing", "image" and "text" leave a recycled row's texts and
		// visibilities as they were.
		if ("dividing".equals(item.mode)) {
			this.holder.titleView.setText(item.text);
			this.holder.dividerLayout.setVisibility(View.VISIBLE);
			this.holder.subtitleView.setVisibility(View.GONE);
			this.holder.moreText.setVisibility(View.GONE);
			this.holder.gallery.setVisibility(View.GONE);
		} else {
			if ("image".equals(item.mode)) {
				// Adapter and listener share one list, and the list position becomes groupIndex,
				// which keeps this gallery's view tags apart from other rows'.
				this.holder.galleryAdapter.images = item.image;
				this.holder.galleryAdapter.groupIndex = position;
				this.holder.clickListener.images = item.image;
				this.holder.galleryAdapter.notifyDataSetChanged();

				this.holder.moreText.setVisibility(View.VISIBLE);
				this.holder.gallery.setVisibility(View.VISIBLE);
				this.holder.dividerLayout.setVisibility(View.GONE);

				this.holder.subtitleView.setVisibility(View.GONE);
			} else {
				if ("text".equals(item.mode)) {
					this.holder.subtitleView.setText(item.text);
					this.holder.moreText.setVisibility(View.GONE);
					this.holder.gallery.setVisibility(View.GONE);
					this.holder.dividerLayout.setVisibility(View.GONE);
					this.holder.subtitleView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Only the last row gets bottom padding, equal to the top padding; with 5 items, only
		// position 4 does. Divider rows get top padding, and all other rows get none.
		int bottomPadding = position + 1 == getCount() ? this.paddingTop : 0;
		int topPadding = "dividing".equals(item.mode) ? this.paddingTop : 0;
		convertView.setPadding(this.paddingLeft, topPadding, this.paddingRight,
				bottomPadding);

		return convertView;
	}
}
