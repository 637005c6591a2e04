/*
 * Common holder type that lets the comments adapter take header and comment rows through one bind
 * path.
 */
package com.oblarel.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StoryCommentsBaseHolder extends RecyclerView.ViewHolder {

    public StoryCommentsBaseHolder(View itemView) {
        super(itemView);
    }
}
