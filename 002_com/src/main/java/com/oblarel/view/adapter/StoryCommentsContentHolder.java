/*
 * Holds the avatar, the combined name-and-content text and the time view of one comment row, and
 * forwards clicks and long clicks on the row to the adapter's OnItemClickListener with the row's
 * adapter position.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class StoryCommentsContentHolder extends StoryCommentsBaseHolder {

    public SimpleDraweeView avatarView;

    public TextView nameView;

    public TextView timeView;

    private StoryCommentsAdapter.OnItemClickListener listener;

    public StoryCommentsContentHolder(View itemView,
            StoryCommentsAdapter.OnItemClickListener listener) {
        super(itemView);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_header);
        nameView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_comments_time);
        this.listener = listener;
        // Listeners are attached once per holder, so the listener passed in here stays with the
        // holder for its whole life, through recycling.
        setListeners(itemView);
    }

    private void setListeners(final View itemView) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The adapter position counts the header row, so the first comment arrives as 1.
                listener.onItemClick(v, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows it.
                listener.onItemLongClick(v, getAdapterPosition());
                return true;
            }
        });
    }
}
