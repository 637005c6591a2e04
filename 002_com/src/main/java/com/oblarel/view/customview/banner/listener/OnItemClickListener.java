package com.oblarel.view.customview.banner.listener;

/**
 * Told which item of the banner's data was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
