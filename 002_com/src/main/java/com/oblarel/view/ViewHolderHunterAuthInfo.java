/*
 * Passes the item view to the base holder and keeps no child view references.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolderHunterAuthInfo extends RecyclerView.ViewHolder {

    public ViewHolderHunterAuthInfo(View viewItem) {
        super(viewItem);
    }
}
