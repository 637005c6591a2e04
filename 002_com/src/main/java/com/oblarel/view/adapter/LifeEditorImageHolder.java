/*
 * Holds one image entry of the story editor list. It finds the picture, the delete, move-up,
 * move-down and add-image buttons, a caption field and four frame edges, and styles the caption.
 * Every button tap is forwarded, with the row's adapter position, to the listener given at
 * construction. shoWaveLine and hideWaveLine switch the row between a framed look, with extra top
 * margins and edge drawables, and a plain one with no margins and transparent edges. Both state
 * switches give the add button the same 10dp padding, so only its margin and the frame change.
 */
package com.oblarel.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LifeEditorImageHolder extends LifeStoryBaseHolder {

    public SimpleDraweeView storyImage;
    public RelativeLayout storyImageLayout;
    public ImageView deleteButton;
    public ImageView moveUpButton;
    public ImageView moveDownButton;
    public EditText editText;
    private RelativeLayout inputLayout;
    private ImageView waveLeft;
    private ImageView waveRight;
    private ImageView waveTop;
    private ImageView waveDown;
    private ImageView addImageButton;

    /**
     * One listener receives taps from all four buttons and tells them apart by the clicked view.
     * It is called on each tap with no null check.
     */
    public LifeEditorAdapter.IStoryClickListener clickListener;

    public LifeEditorImageHolder(View itemView, LifeEditorAdapter.IStoryClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        storyImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_life_story_img);
        storyImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_story_image);
        deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete_story);
        moveUpButton = (ImageView) itemView.findViewById(R.id.iv_move_up_story);
        moveDownButton = (ImageView) itemView.findViewById(R.id.iv_move_down_story);
        inputLayout = (RelativeLayout) itemView.findViewById(R.id.et_story_editor_input);
        editText = (EditText) itemView.findViewById(R.id.et_spot_editor_input);
        // The caption hint, 14sp size and tracksNotes colour are set here in code for every row
        // this holder is built for.
        editText.setHint("添加图片描述");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTextColor(itemView.getContext().getResources().getColor(R.color.tracksNotes));
        waveLeft = (ImageView) itemView.findViewById(R.id.iv_wave_left);
        waveRight = (ImageView) itemView.findViewById(R.id.iv_wave_right);
        waveTop = (ImageView) itemView.findViewById(R.id.iv_wave_top);
        waveDown = (ImageView) itemView.findViewById(R.id.iv_wave_down);
        addImageButton = (ImageView) itemView.findViewById(R.id.iv_add_new_story_image);
        // Listeners are attached last because they use the button fields found above.
        initClickListeners();
    }

    private void initClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                // detached or an adapter update is pending, and that value is passed on unchanged.
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });
        moveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clickability is dropped before notifying, so a quick second tap cannot request
                // another move while the first is handled. Nothing in this class makes the button
                // clickable again.
                moveUpButton.setClickable(false);
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });
        moveDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This is the same guard as move-up: the button stays unclickable until
                // setClickable(true) is called on it.
                moveDownButton.setClickable(false);
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickListener.onStoryClick(v, getAdapterPosition());
            }
        });
    }

    /**
     * Shows the frame. The input area gets a 20dp top margin, the add button gets a 40dp top
     * margin and is centred horizontally, and all four edges get the frame drawables. Sizes use
     * itemView's context, while drawables use the context passed in.
     */
    @SuppressLint("NewApi")
    public void shoWaveLine(Context context){
        // Fresh LinearLayout params replace whatever the views had, so their parents must be
        // LinearLayouts.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = Utility.dipToPx(itemView.getContext(), 20);
        inputLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = Utility.dipToPx(itemView.getContext(), 40);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        addImageButton.setLayoutParams(layoutParams1);
        int padding  = Utility.dipToPx(itemView.getContext(), 10);
        addImageButton.setPadding(padding,padding,padding,padding);

        waveLeft.setBackground(context.getResources().getDrawable(R.drawable.input_frame_vertical));
        waveRight.setBackground(context.getResources().getDrawable(R.drawable.input_frame_vertical));
        waveTop.setBackground(context.getResources().getDrawable(R.drawable.input_frame_horizontal));
        waveDown.setBackground(context.getResources().getDrawable(R.drawable.input_frame_horizontal));
    }

    /**
     * Undoes shoWaveLine. The fresh params carry zero margins, and each edge gets the transparent
     * colour resource, which getDrawable returns as a colour drawable.
     */
    @SuppressLint("NewApi")
    public void hideWaveLine(Context context){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        addImageButton.setLayoutParams(layoutParams1);
        int padding  = Utility.dipToPx(itemView.getContext(), 10);
        addImageButton.setPadding(padding,padding,padding,padding);
        waveLeft.setBackground(context.getResources().getDrawable(R.color.transparent));
        waveRight.setBackground(context.getResources().getDrawable(R.color.transparent));
        waveTop.setBackground(context.getResources().getDrawable(R.color.transparent));
        waveDown.setBackground(context.getResources().getDrawable(R.color.transparent));
    }
}
