/*
 * Forwards a tap on a gallery image to the activity's row click listener. It first tags the tapped
 * view with the list row position captured when the row was bound, rather than the gallery's own
 * index.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.AdapterView;

class DestinationActivity$MyOnitemclickLisenter implements
		AdapterView.OnItemClickListener {
	final DestinationActivity activity;
	private int position;

	public DestinationActivity$MyOnitemclickLisenter(final DestinationActivity activity,
			final int position) {	
		this.activity = activity;
		this.position = position;
	}

	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// ItemClickListener reads this tag to pick the item. The gallery's position argument is
		// not used.
		view.setTag(this.activity.adapter.tagKey, Integer.valueOf(this.position));
		this.activity.itemClickListener.onClick(view);

	}
}
