/*
 * Callback receiving a clicked row's view and its adapter position.
 */
package com.oblarel.view.wish;

import android.view.View;

public interface IRecycleViewItemClick {
    abstract void onItemClick(View view , int position);
}
