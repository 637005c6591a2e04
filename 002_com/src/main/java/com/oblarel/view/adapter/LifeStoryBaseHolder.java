/*
 * Common RecyclerView holder type for the story editor rows; it adds nothing to ViewHolder.
 */
package com.oblarel.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LifeStoryBaseHolder extends RecyclerView.ViewHolder {
    public LifeStoryBaseHolder(View itemView) {
        super(itemView);
    }
}
