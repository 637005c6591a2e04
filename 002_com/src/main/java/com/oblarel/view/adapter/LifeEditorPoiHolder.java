/*
 * Holds a time-and-place row of the story editor list. It finds the time text, location text and
 * icon, and sends taps on either text, with the row's adapter position, to the listener from the
 * constructor.
 */
package com.oblarel.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LifeEditorPoiHolder extends LifeStoryBaseHolder {
    /**
     * Both text views share this listener, which tells them apart by the clicked view.
     */
    private LifeEditorAdapter.IStoryClickListener clickListener;
    public TextView timeText;
    public TextView locationText;
    public ImageView locationIcon;

    public LifeEditorPoiHolder(View itemView, LifeEditorAdapter.IStoryClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        timeText = (TextView) itemView.findViewById(R.id.tv_sotry_time);
        locationText = (TextView) itemView.findViewById(R.id.tv_story_location);
        locationIcon = (ImageView) itemView.findViewById(R.id.iv_story_location_icon);
        initClickListeners();
    }

    private void initClickListeners() {
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The position is read at tap time, not bind time, so it reflects moves made since
                // the row was bound.
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });
    }
}
