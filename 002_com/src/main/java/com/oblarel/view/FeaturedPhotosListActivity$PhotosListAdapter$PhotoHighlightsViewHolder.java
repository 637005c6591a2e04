/*
 * Holds the views of one row in the two-column photo list, so a recycled row is refilled without
 * new lookups. Index 0 is the left cell and index 1 is the right.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FeaturedPhotosListActivity$PhotosListAdapter$PhotoHighlightsViewHolder {
    final FeaturedPhotosListActivity$PhotosListAdapter adapter;
    FeaturedPhotosListActivity$PhotosListAdapter$PhotoHighlightsViewHolder(FeaturedPhotosListActivity$PhotosListAdapter adapter) {
        this.adapter = adapter;
    }

	RelativeLayout[] itemLayouts;
	ImageView[] images;
	TextView[] titles;
	RelativeLayout shadeLayout;
}
