/*
 * Caches the views of one list row, together with the gallery adapter and click listener built for
 * that row. It is kept as the row view's tag, so a recycled row reuses its gallery setup and only
 * needs new images and a new group index.
 */
package com.oblarel.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.view.customview.NavigationGallery;

class RecommendDestinationActivity$RecommendDestinationAdapter$Holder {
	public NavigationGallery gallery;
	public RecommendDestinationActivity$NavigationGalleryAdapter galleryAdapter;
	public TextView moreText;
	public RecommendDestinationActivity$OnItemClickLienseter clickListener;
	public RelativeLayout dividerLayout;
	public TextView subtitleView;
	public TextView titleView;
	final RecommendDestinationActivity$RecommendDestinationAdapter adapter;

	RecommendDestinationActivity$RecommendDestinationAdapter$Holder(RecommendDestinationActivity$RecommendDestinationAdapter adapter) {
		this.adapter = adapter;
	}
}
