/*
 * Shared base type for the draft adapter's header, empty and row holders.
 */
package com.oblarel.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DraftBoxBaseHolder extends RecyclerView.ViewHolder {

    public DraftBoxBaseHolder(View v) {
        super(v);
    }
}
