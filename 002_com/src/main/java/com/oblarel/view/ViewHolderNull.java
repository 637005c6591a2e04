/*
 * Wraps a row view in a RecyclerView holder without looking up any child views.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolderNull extends RecyclerView.ViewHolder {
    public ViewHolderNull(View parent) {
        super(parent);
    }
}
