/*
 * Feeds a ViewPager from a list of items and reuses page views that scroll away. instantiateItem
 * asks the subclass for the page's view type, takes a stored view of that type from the RecycleBin
 * if there is one, and passes it to getView as convertView. destroyItem detaches the page and
 * files it back in the bin under its position and type. The page view itself is the key object the
 * pager tracks. The list mutators change items under one lock but do not notify the pager, so
 * callers call notifyDataSetChanged afterwards, which also moves the bin's active views into
 * scrap.
 */
package com.oblarel.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {
    private final RecycleBin recycleBin;

    /**
     * Serializes add, addAll, remove, clear and sort on the same adapter; the getters do not take
     * it.
     */
    private final Object lock = new Object();
    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Stays null until the first add or addAll. getCount treats null as zero pages, while getItem
     * needs a created list and a position below getCount.
     */
    protected List<T> items;

    /**
     * Calls the overridable getViewTypeCount while the object is still being built, so an override
     * must not rely on subclass fields, which are not yet set at that point.
     */
    BasePagerAdapter(Context context, RecycleBin recycleBin) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.recycleBin = recycleBin;
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    public BasePagerAdapter(Context context) {
        this(context, new RecycleBin());
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.moveActiveToScrap();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Adds the specified object at the end of the list.
     *
     * @param object The object to add at the end of the list.
     */
    public void add(T object) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            items.add(object);
        }
    }

    public void addAll(List<T> objects) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            items.addAll(objects);
        }
    }

    /**
     * Adds the specified objects at the end of the list.
     *
     * @param objects The objects to add at the end of the list.
     */
    public void addAll(T... objects) {
        synchronized (lock) {
            if (items == null) {
                items = new ArrayList<T>();
            }
            Collections.addAll(items, objects);
        }
    }

    /**
     * Removes the specified object from the list.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (lock) {
            if (items != null) {
                items.remove(object);
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
            }
        }
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (items != null) {
                Collections.sort(items, comparator);
            }
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View ve = null;
        // Type -1 opts the position out of recycling: no scrap lookup is made, so getView gets a
        // null convertView and must inflate a fresh page.
        int itemType = getItemViewType(position);
        View scrapView = null;
        if (itemType != -1) {
            scrapView = recycleBin.getScrapView(position, itemType);
        }
        // Whatever getView returns, convertView or a new view, is attached and returned as the key
        // object that isViewFromObject compares by identity.
        ve = getView(position, scrapView, container);

        container.addView(ve);

        return ve;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
                                  Object object) {
        View ve = (View) object;
        container.removeView(ve);

        // A view whose position reports type -1 is only removed from the container and is never
        // stored for reuse.
        int itemType = getItemViewType(position);
        if (itemType != -1) {
            recycleBin.addScrapView(ve, position, itemType);
        }
    }

    /**
     * Creates or rebinds the page view for the given position.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Used to determine type of the convertView parameter in {@link #getView(int, View, ViewGroup)}.
     *
     * @param position Position of the associated item in the range
     *                 <code>[0,</code> {@link #getCount} <code>)</code>
     * @return Integer in <code>[0,</code> {@link #getViewTypeCount}<code>)</code>
     * or -1 to keep the view out of the recycler
     */
    public int getItemViewType(int position) {
        // The default of 0 puts every page in the single pile. Overrides must return -1 or a value
        // below getViewTypeCount, because addScrapView indexes its pile array directly with the
        // type when there is more than one type.
        return 0;
    }

    /**
     * Get number of different view type.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Keeps removed page views for reuse, one scrap pile per view type.
     */
    public static class RecycleBin {
        /**
         * These are parallel arrays: slot i holds a view and its type, and moveActiveToScrap files
         * slot i under key i.
         */
        private View[] activeViews = new View[0];
        private int[] activeViewTypes = new int[0];
        /**
         * Each pile maps the position a view last showed to that view, so a second view put at the
         * same position replaces the first. defaultScrapViews is the same object as pile 0.
         */
        private SparseArray<View> defaultScrapViews;
        private SparseArray<View>[] scrapViewsByType;
        private int viewTypeCount;

        /**
         * Replaces every pile with an empty one, dropping views already scrapped. A count below 1
         * throws IllegalArgumentException.
         */
        @SuppressWarnings("unchecked")
        public void setViewTypeCount(int count) {
            if (count < 1) {
                throw new IllegalArgumentException(
                        "Can't have a viewTypeCount < 1");
            }
            SparseArray<View>[] scrapViews = new SparseArray[count];
            for (int i = 0; i < count; i++) {
                scrapViews[i] = new SparseArray<View>();
            }
            this.viewTypeCount = count;
            this.defaultScrapViews = scrapViews[0];
            this.scrapViewsByType = scrapViews;
        }

        View getScrapView(int position, int viewType) {
            // With one type, the requested type is ignored and the single pile is searched. With
            // several, an out-of-range type yields null.
            if (this.viewTypeCount == 1) {
                return retrieveFromScrap(defaultScrapViews, position);
            } else if (viewType >= 0 && viewType < scrapViewsByType.length) {
                return retrieveFromScrap(scrapViewsByType[viewType], position);
            }
            return null;
        }

        @SuppressLint("NewApi")
        void addScrapView(View v, int position, int viewType) {
            if (viewTypeCount == 1) {
                defaultScrapViews.put(position, v);
            } else {
                scrapViewsByType[viewType].put(position, v);
            }

            // setAccessibilityDelegate exists only from API 14, hence the version check; the view
            // drops the delegate it had on its old page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                v.setAccessibilityDelegate(null);
            }
        }

        @SuppressLint("NewApi")
        void moveActiveToScrap() {
            final View[] activeViews = this.activeViews;
            final int[] activeViewTypes = this.activeViewTypes;
            final int count = activeViews.length;
            final int viewTypeCount = this.viewTypeCount;
            final boolean multipleScraps = viewTypeCount > 1;
            SparseArray<View> scrapViews = defaultScrapViews;

            // Walks slots from last to first. Each filled slot is reset to null and -1 before
            // filing, so a second call finds nothing to move.
            for (int i = count - 1; i >= 0; i--) {
                final View victim = activeViews[i];
                if (victim != null) {
                    int whichScrap = activeViewTypes[i];

                    activeViews[i] = null;
                    activeViewTypes[i] = -1;

                    // Negative types are cleared from the active arrays but not kept, matching the
                    // -1 convention of getItemViewType.
                    if (!isValidViewType(whichScrap)) {
                        // Do not move views that should be ignored
                        continue;
                    }

                    if (multipleScraps) {
                        scrapViews = scrapViewsByType[whichScrap];
                    }
                    scrapViews.put(i, victim);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
            pruneScrapViews();
        }

        /**
         * Caps each pile at activeViews.length entries by removing the surplus from the highest
         * keys. Example: keys 0, 2, 5, 7 with a cap of 2 give extras 2, so 7 and then 5 are
         * removed. Zero or negative extras remove nothing.
         */
        private void pruneScrapViews() {
            final int maxViews = activeViews.length;
            final int viewTypeCount = this.viewTypeCount;
            final SparseArray<View>[] scrapViewsByType = this.scrapViewsByType;
            for (int i = 0; i < viewTypeCount; ++i) {
                final SparseArray<View> scrapPile = scrapViewsByType[i];
                int size = scrapPile.size();
                final int extras = size - maxViews;
                size--;
                for (int j = 0; j < extras; j++) {
                    scrapPile.remove(scrapPile.keyAt(size--));
                }
            }
        }
        /**
         * Returns the view stored at exactly this position if there is one, otherwise the view
         * under the highest key, and removes it from the pile. Example: with keys 1, 3, 5, asking
         * for 3 returns view 3 and asking for 4 returns view 5. An empty pile gives null.
         */
        static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
            int size = scrapViews.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int fromPosition = scrapViews.keyAt(i);
                    View view = scrapViews.get(fromPosition);
                    if (fromPosition == position) {
                        scrapViews.remove(fromPosition);
                        return view;
                    }
                }
                int index = size - 1;
                View r = scrapViews.valueAt(index);
                scrapViews.remove(scrapViews.keyAt(index));
                return r;
            } else {
                return null;
            }
        }

        protected boolean isValidViewType(int viewType) {
            return viewType >= 0;
        }
    }
}
