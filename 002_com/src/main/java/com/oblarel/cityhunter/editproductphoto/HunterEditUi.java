/*
 * Builds the edit screen's views: a three-column RecyclerView of photos with drag support, an add
 * button, an edit toggle and a back button, and sends taps to an IHunterEditUiController. The edit
 * toggle switches the adapter between normal and delete mode and, on leaving delete mode, asks the
 * controller to submit the photos. Long-press dragging is allowed only while the toggle is
 * selected.
 */
package com.oblarel.cityhunter.editproductphoto;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class HunterEditUi implements View.OnClickListener, OnStartDragListener {
    private Activity activity;
    private View rootView;
    private ImageButton editButton;
    private IHunterEditUiController controller;
    private TextView keepAddButton;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private SimpleItemTouchHelperCallback touchCallback;
    private ItemTouchHelper touchHelper;
    private RecyclerListAdapter adapter;

    public HunterEditUi(Activity activity, View view, IHunterEditUiController controller) {
        this.activity = activity;
        rootView = view;
        this.controller = controller;
        initViews();
    }

    /**
     * The views must exist in rootView, because they are looked up by id and used without a null
     * check.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_edit_photo);
        keepAddButton = (TextView) rootView.findViewById(R.id.tv_keep_add_photo);
        editButton = (ImageButton) rootView.findViewById(R.id.ib_edit_photo);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        keepAddButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        adapter = new RecyclerListAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        // The touch callback gets the adapter so that drag and swipe gestures reach it.
        touchCallback = new SimpleItemTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * A null or empty list is ignored, so the grid keeps whatever it showed before.
     */
    public void setData(List<Image> objectList) {
        if (objectList == null || objectList.isEmpty()) return;
        adapter.setData(objectList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the whole grid without handing the adapter a new list.
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_keep_add_photo:
                controller.showSelectPhoto();
                break;
            case R.id.ib_edit_photo:
                // The button's selected state is the edit-mode flag that onStartDrag also reads.
                editButton.setSelected(!editButton.isSelected());
                if (editButton.isSelected()) {
                    adapter.setDeleteState(true);
                    keepAddButton.setSelected(true);
                    // While deleting, the add button looks selected and ignores taps.
                    keepAddButton.setClickable(false);
                } else {
                    adapter.setDeleteState(false);
                    keepAddButton.setSelected(false);
                    keepAddButton.setClickable(true);
                    // Leaving edit mode is the only point where this view asks the controller to
                    // save.
                    controller.submitPhotos();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_back:
                controller.finishEdit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        if (editButton.isSelected()) {
            touchCallback.setLongPressDragEnabled(true);
        } else {
            touchCallback.setLongPressDragEnabled(false);
        }
    }
}
