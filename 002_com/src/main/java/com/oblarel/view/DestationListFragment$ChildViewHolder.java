/*
 * Keeps the three TextViews of one child row so getChildView can take them back from the view tag.
 */
package com.oblarel.view;

import android.widget.TextView;

class DestationListFragment$ChildViewHolder {
    public TextView[] textViews;

    DestationListFragment$ChildViewHolder() {
    }
}
