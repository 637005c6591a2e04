/*
 * Caches a group header's title, divider and indicator views so getGroupView can reuse them from
 * the view tag.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.TextView;

class DestationListFragment$ViewHolder {
    public View divider;
    public View indicator;
    public TextView title;

    DestationListFragment$ViewHolder() {
    }
}
