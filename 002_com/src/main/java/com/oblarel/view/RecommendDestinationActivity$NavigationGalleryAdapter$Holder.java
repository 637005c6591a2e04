/*
 * Holds the image view and progress bar of one inflated gallery item. It is stored as the item
 * view's tag, so a recycled view needs no second lookup.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.ProgressBar;

class RecommendDestinationActivity$NavigationGalleryAdapter$Holder {
	public ImageView imageView;
	public ProgressBar progressBar;
	final RecommendDestinationActivity$NavigationGalleryAdapter adapter;

	RecommendDestinationActivity$NavigationGalleryAdapter$Holder(RecommendDestinationActivity$NavigationGalleryAdapter adapter) {
		this.adapter = adapter;
	}
}
