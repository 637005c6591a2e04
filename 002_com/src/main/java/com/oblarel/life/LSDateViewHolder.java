/*
 * Holds the text view that shows a date heading in a selection list. The view is looked up once,
 * when the holder is created.
 */
package com.oblarel.life;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;

public class LSDateViewHolder extends RecyclerView.ViewHolder {
    public TextView dateView;

    public LSDateViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.ls_item_date);
    }
}
