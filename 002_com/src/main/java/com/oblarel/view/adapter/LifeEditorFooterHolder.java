/*
 * Holds the footer row of the life editor list: an add-story text, a trip cover, a trip layout and
 * a trip name. The constructor finds these views and wires the add-story text and the trip name to
 * the same IStoryClickListener. The listener receives the clicked view and the holder's adapter
 * position at tap time, so the view is what tells the two taps apart.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LifeEditorFooterHolder extends LifeStoryBaseHolder {

    public TextView addStoryText;
    public SimpleDraweeView tripCover;
    public LinearLayout tripLayout;
    public TextView tripName;
    private LifeEditorAdapter.IStoryClickListener listener;

    public LifeEditorFooterHolder(View itemView, LifeEditorAdapter.IStoryClickListener listener) {
        super(itemView);
        this.listener = listener;
        addStoryText = (TextView) itemView.findViewById(R.id.tv_add_story_collection);
        tripCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_story_trip_cover);
        tripLayout = (LinearLayout) itemView.findViewById(R.id.layout_story_trip);
        tripName = (TextView) itemView.findViewById(R.id.tv_trip_name);
        setClickListeners();
    }

    private void setClickListeners(){
        // Both handlers make the same call and differ only in the view passed, so the listener has
        // to branch on that view.
        addStoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onStoryClick(v, getAdapterPosition());
            }
        });
        tripName.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onStoryClick(v, getAdapterPosition());
            }
        });
    }
}
