package com.oblarel.view.customview;

/**
 * Pager adapter add-on that gives a drawable resource id for each page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
}
