/*
 * Base adapter for a NavigationGallery that loops. Subclasses supply getRealCount, and gallery
 * positions map onto real items by modulo, so the gallery can scroll as if it had no end.
 */
package com.oblarel.view.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblarel.view.customview.NavigationGallery;

public class LoopGalleryAdapter extends BaseAdapter {
	
	private NavigationGallery gallery;

	@Override
	public int getCount() {
		if (getRealCount() == 1) {
			return 1;
		} else {
			// With two or more items the count is Integer.MAX_VALUE, so positions run far past the
			// real count and must go through getRealPosition. A single item is not looped.
			return (getRealCount() == 0) ? 0 : Integer.MAX_VALUE;
		}
	}
	
	public LoopGalleryAdapter(NavigationGallery gallery) {
		this.gallery = gallery;
	}

	public int getRealCount() {
		return 0;
	}
	
	public int getRealPosition(int position) {
		// With 3 real items, position 3001 maps to 1; with no items it returns 0.
		return (getRealCount() != 0) ? (position % getRealCount()) : 0;
	}
	
	/** The real position after this one, wrapping round to the first. */
	public int getNextPosition(int realPosition) {
		return (realPosition + 1) % getRealCount();
	}

	/** The real position before this one, wrapping round to the last. */
	public int getPreviousPosition(int realPosition) {
		return (realPosition + getRealCount() - 1) % getRealCount();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getCount() > 1) {
		  // Selects a multiple of the real count, which lands on real item 0 with plenty of room
		  // to scroll back. With 3 items, this selects position 3000.
		  gallery.setSelection(1000 * getRealCount());
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
