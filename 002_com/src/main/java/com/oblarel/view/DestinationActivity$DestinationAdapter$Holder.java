/*
 * Holds the views of one destination row and the gallery adapter bound to it, so a reused row can
 * be rebound without calling findViewById again.
 */
package com.oblarel.view;

import android.widget.TextView;

import com.oblarel.view.customview.EllipsizingTextView;
import com.oblarel.view.customview.NavigationGallery;

class DestinationActivity$DestinationAdapter$Holder {
	final DestinationActivity$DestinationAdapter adapter;

	DestinationActivity$DestinationAdapter$Holder(
			final DestinationActivity$DestinationAdapter adapter) {
		
		this.adapter = adapter;
	}

	public NavigationGallery gallery;
	public TextView titleView;
	public EllipsizingTextView descriptionView;
	public DestinationActivity$NavigationGalleryAdapter galleryAdapter;
}
