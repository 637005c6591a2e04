/*
 * Holds one RecyclerView row whose only looked-up view is the one with id blank.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;

public class ViewHolderBlank extends RecyclerView.ViewHolder {
    public View blankView;

    public ViewHolderBlank(View viewItem) {
        super(viewItem);
        blankView = viewItem.findViewById(R.id.blank);
    }
}
