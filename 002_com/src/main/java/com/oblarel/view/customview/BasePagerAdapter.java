/*
 * Base ViewPager adapter meant for a GalleryViewPager: the page count comes from a list of
 * strings, pages are Views matched by equality with the object ViewPager holds, and nothing is
 * saved or restored across state changes. When the primary page changes, it resets the pager's
 * touchImageView and then reports the new position to an optional listener.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BasePagerAdapter extends PagerAdapter {
    protected final Context context = null;
    /**
     * Starts at -1, which is never a page position, so the first setPrimaryItem call always counts
     * as a change.
     */
    protected int currentPosition = -1;
    protected List<String> items;

    public interface OnItemChangeListener {
        void onItemChange(int position);
    }

    protected OnItemChangeListener onItemChangeListener;

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this on every layout pass, so repeated calls for the same page return
        // early and the listener fires once per change.
        if (currentPosition == position){
            return;
        }
        // The container must be a GalleryViewPager; any other ViewPager throws ClassCastException
        // here.
        GalleryViewPager pager = (GalleryViewPager) container;
        if (pager.touchImageView != null) {
            // I know the best view that need reset!
            pager.touchImageView.reset();
        }
        currentPosition = position;
        if (onItemChangeListener != null) {
            onItemChangeListener.onItemChange(currentPosition);
        }
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }
}
