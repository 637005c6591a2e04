/*
 * Holds the image and progress bar views of one gallery cell, so a reused cell is rebound without
 * looking them up again.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.ProgressBar;

class DestinationActivity$NavigationGalleryAdapter$Holder {
	final DestinationActivity$NavigationGalleryAdapter adapter;

	DestinationActivity$NavigationGalleryAdapter$Holder(
			final DestinationActivity$NavigationGalleryAdapter adapter) {
		
		this.adapter = adapter;
	}

	public ProgressBar progressBar;
	public ImageView imageView;
}
