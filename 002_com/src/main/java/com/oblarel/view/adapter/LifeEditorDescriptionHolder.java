/*
 * Holds the description row of the life editor list: a tips icon, a text input, an add-story
 * button and four wave images that frame the input. The constructor finds the views, gives the
 * input a note color, 25dp side margins, a 15dp top margin and at least nine lines, then wires the
 * button. A tap on the button goes to the editor's IStoryClickListener with the holder's adapter
 * position. shoWaveLine and hideWaveLine switch the frame between drawn edges and a transparent
 * background.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LifeEditorDescriptionHolder extends LifeStoryBaseHolder {
    public ImageView tipsIcon;
    public EditText inputView;
    public ImageView addStoryButton;
    private LifeEditorAdapter.IStoryClickListener listener;
    private ImageView waveDown, waveLeft, waveRight, waveTop;

    public LifeEditorDescriptionHolder(View itemView, LifeEditorAdapter.IStoryClickListener listener) {
        super(itemView);
        this.listener = listener;
        tipsIcon = (ImageView) itemView.findViewById(R.id.iv_story_des_tips);
        inputView = (EditText) itemView.findViewById(R.id.et_spot_editor_input);
        inputView.setTextColor(itemView.getContext().getResources().getColor(R.color.tracksNotes));
        // New RelativeLayout params replace the input's existing ones, so the full width and the
        // margins set here take effect instead of any set for it before.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Utility.dipToPx(itemView.getContext(), 25);
        lp.rightMargin = Utility.dipToPx(itemView.getContext(), 25);
        lp.topMargin = Utility.dipToPx(itemView.getContext(), 15);
        inputView.setLayoutParams(lp);
        inputView.setMinLines(9);
        waveLeft = (ImageView) itemView.findViewById(R.id.iv_wave_left);
        waveRight = (ImageView) itemView.findViewById(R.id.iv_wave_right);
        waveTop = (ImageView) itemView.findViewById(R.id.iv_wave_top);
        waveDown = (ImageView) itemView.findViewById(R.id.iv_wave_down);
        addStoryButton = (ImageView) itemView.findViewById(R.id.iv_add_des_story);
        setClickListeners();
    }

    private void setClickListeners() {
        addStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // getAdapterPosition is read at tap time, so it reflects moves since binding. The
                // clicked view is passed because the same listener type also serves the footer's
                // two views.
                listener.onStoryClick(v, getAdapterPosition());
            }
        });
    }

    /**
     * Vertical frame images go to the left and right edges, horizontal ones to the top and bottom.
     */
    public void shoWaveLine(Context context) {
        waveLeft.setBackgroundResource(R.drawable.input_frame_vertical);
        waveRight.setBackgroundResource(R.drawable.input_frame_vertical);
        waveTop.setBackgroundResource(R.drawable.input_frame_horizontal);
        waveDown.setBackgroundResource(R.drawable.input_frame_horizontal);
    }

    public void hideWaveLine(Context context) {
        // Each edge image gets a transparent color background, undoing shoWaveLine.
        waveLeft.setBackgroundResource(R.color.transparent);
        waveRight.setBackgroundResource(R.color.transparent);
        waveTop.setBackgroundResource(R.color.transparent);
        waveDown.setBackgroundResource(R.color.transparent);
    }
}
