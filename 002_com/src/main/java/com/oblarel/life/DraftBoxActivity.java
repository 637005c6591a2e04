/*
 * Lists the user's saved drafts from the per-user draft cache folder, newest first, and lets the
 * user delete one or send one back for re-editing. loadDrafts reads each cache file as a JSON
 * array. Entries that have a type field become preview items, and a trailing entry without one is
 * read as the trip. The results fill draftBoxes, which the adapter is built on. Deleting removes
 * the file first and drops the list entry only if that worked. Results go back through setResult:
 * code 103 with the remaining draft count, or code 104 with the chosen draft's data.
 */
package com.oblarel.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.DraftBox;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.DrafeBoxAdapter;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DraftBoxActivity extends BaseActivity implements View.OnClickListener, DrafeBoxAdapter.OnItemClickListener {

    private ImageView backView;
    private TextView editView;

    private RecyclerView recyclerView;
    private DrafeBoxAdapter adapter;
    /**
     * Filled by loadDrafts and shrunk by deletes. Positions passed in by the adapter callbacks
     * index into this list.
     */
    private List<DraftBox> draftBoxes;

    private User user;

    /**
     * Flipped by the edit button, passed to the adapter and shown by the button label.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);

        // Created before initViews because the adapter is constructed with this list.
        draftBoxes = new ArrayList<>();
        // loadDrafts needs user.id to find the draft folder.
        user = UserCenter.getInstance(this).getUser();

        initViews();
        loadDrafts();

        TCAgent.onEvent(this, getString(R.string.tc_label_pv_draftbox));
    }

    private void initViews() {
        editView = (TextView) findViewById(R.id.tv_draft_edit);
        backView = (ImageView) findViewById(R.id.iv_draft_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_draft_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DrafeBoxAdapter(this, draftBoxes);
        recyclerView.setAdapter(adapter);
        adapter.setItemDeleteListener(this);
        bindListeners();
    }

    private void bindListeners() {
        editView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_draft_back:
                finishWithResult();
                break;
            case R.id.tv_draft_edit:
                // Each tap flips the mode. The label then reads as finish while editing and as
                // edit otherwise.
                editMode = !editMode;
                adapter.changeEditMode(editMode);
                if (editMode) {
                    editView.setText(R.string.finish);
                } else {
                    editView.setText(R.string.display_spot_eidt);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDelete(int position) {
        showDeleteDialog(position);
    }

    @Override
    public void onReEdit(int position) {
        // Re-editing is ignored while a spot upload is running, but the tap is still logged below.
        if (!Utility.isSpotUploading(this)) {
            DraftBox draftBox = draftBoxes.get(position);
            Intent intent = new Intent();
            intent.putExtra("draft_cache_path", draftBox.getCachePath());
            intent.putParcelableArrayListExtra("draft_cache_data", draftBox.getSpot());
            intent.putExtra("draft_trip", draftBox.getNetTrip());
            // Result code 104 carries the draft's cache file path, its parsed items and its trip.
            // The trip is null when the file ended with a typed entry.
            setResult(104, intent);
            finish();
        }
        TCAgent.onEvent(this, getString(R.string.tv_event_click_click_draftreedit));
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.draft_delete_tips))
                .setNegativeButton(R.string.spot_cancal, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.btn_confirmed, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // If the file is missing, is not a regular file or cannot be deleted, the dialog
                // closes and the list stays unchanged.
                DraftBox draftBox = draftBoxes.get(position);
                File draftFile = new File(draftBox.getCachePath());
                if (draftFile.exists() && draftFile.isFile()) {
                    if (draftFile.delete()) {
                        draftBoxes.remove(position);
                        adapter.notifyDataSetChanged();
                        // With no drafts left, the edit button is hidden because there is nothing
                        // to edit.
                        if (draftBoxes.isEmpty()) {
                            editView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        Utility.showDialogWithOblaRelStyle(builder.create());
    }

    private void loadDrafts() {
        // The folder path is DRAFT_CACHE_PATH followed by the user id. If it does not exist, the
        // list stays empty, but sorting and notifying still run.
        File cacheFileDir = new File(LocalCache.DRAFT_CACHE_PATH + user.id);

        if (cacheFileDir.exists()) {
            File[] cacheFileArray = cacheFileDir.listFiles();
            for (File file : cacheFileArray) {
                // Subfolders are skipped, so only plain files count as drafts.
                if (file.isFile()) {
                    DraftBox draftBox = new DraftBox();
                    draftBox.setLastModify(file.lastModified());
                    draftBox.setCachePath(file.getPath());
                    // The same array feeds both parsers: the typed entries become items and the
                    // untyped last entry becomes the trip.
                    JSONArray jsonArray = LocalCache.readJsonArray(file);
                    draftBox.setNetTrip(parseNetTrip(jsonArray));
                    ArrayList<ISpotPreviewItem> items = parseSpotPreviewItems(jsonArray);
                    draftBox.setSpot(items);
                    // The first parsed item is read as the description only when it is a type 1
                    // entry.
                    if (!items.isEmpty() && items.get(0) instanceof SpotPreviewDescription) {
                        SpotPreviewDescription previewDescription = (SpotPreviewDescription) items.get(0);
                        draftBox.setDescription(previewDescription.getDescription());
                    }

                    // The cover comes from the first image item in file order. A draft with no
                    // image item keeps no cover.
                    for (ISpotPreviewItem spotPreviewItem : items) {
                        if (spotPreviewItem instanceof SpotPreviewImage) {
                            SpotPreviewImage previewImage = (SpotPreviewImage) spotPreviewItem;
                            draftBox.setCover(previewImage.getSurcePath());
                            draftBox.setHaveImage(true);
                            break;
                        }
                    }

                    draftBoxes.add(draftBox);
                }
            }
        }

        // Sorting runs once after every file is read, so the adapter is refreshed only once.
        Collections.sort(draftBoxes, new SortComparator());
        adapter.notifyDataSetChanged();
    }

    /**
     * Orders drafts newest first. If o1 was modified at 2000 and o2 at 1000, the difference is
     * 1000 > 0, so -1 puts o1 first. Returning only the sign avoids cutting a long difference down
     * to int.
     */
    private class SortComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            long lastModify = ((DraftBox) o1).getLastModify() - ((DraftBox) o2).getLastModify();
            if (lastModify < 0) {
                return 1;
            } else if (lastModify > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private ArrayList<ISpotPreviewItem> parseSpotPreviewItems(JSONArray spot) {
        ArrayList<ISpotPreviewItem> previewItems = new ArrayList<ISpotPreviewItem>();
        if (spot == null || spot.isEmpty()) {
            return previewItems;
        }

        // Entries without a type key are skipped, which keeps the trailing trip object out of the
        // items. Type values other than 0, 1 and 2 are dropped.
        for (int i = 0; i < spot.size(); i++) {
            JSONObject object = spot.getJSONObject(i);
            if (!object.containsKey("type")) {
                continue;
            }
            // 0: poi, 1: description, 2: image
            int type = object.getIntValue("type");
            if (type == 0) {
                SpotPreviewPoi spotItem = spot.getObject(i, SpotPreviewPoi.class);
                previewItems.add(spotItem);
            } else if (type == 1) {
                SpotPreviewDescription spotItem = spot.getObject(i, SpotPreviewDescription.class);
                previewItems.add(spotItem);
            } else if (type == 2) {
                SpotPreviewImage spotItem = spot.getObject(i, SpotPreviewImage.class);
                previewItems.add(spotItem);
            }
        }
        return previewItems;
    }

    private NetTrip parseNetTrip(JSONArray spot) {
        if (spot == null || spot.isEmpty()) {
            return null;
        }

        // Only the last element can be the trip. It counts as one only when it lacks a type field.
        JSONObject object = spot.getJSONObject(spot.size() - 1);
        if (!object.containsKey("type")) {
            NetTrip netTrip = spot.getObject(spot.size() - 1, NetTrip.class);
            return netTrip;
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // draft_num is the count left after any deletions made on this screen.
        intent.putExtra("draft_num", draftBoxes.size());
        setResult(103, intent);
        finish();
    }

}
