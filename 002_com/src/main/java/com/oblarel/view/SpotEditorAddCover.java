/*
 * Screen for picking one cover image for a trip and returning it to the caller. onCreate reads the
 * "tripid" extra, builds a thumbnail ImageFetcher, the grid and a LoadLayoutUi, then fills
 * coverImages in two steps. It first adds the checked SpotPreviewImage items from
 * UploadManagerSpot, then every detail photo in the trip-detail reply. The adapter holds the same
 * coverImages list, so appending to it and calling notifyDataSetChanged is how new thumbnails
 * appear. Tapping an item makes it the only checked image, and OK returns it as the "img" extra
 * with RESULT_OK.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.gallery.ImageCache;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.view.adapter.SpotEditorCoverAdapter;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotEditorAddCover extends BaseCompatActivity implements View.OnClickListener, ILoadLayoutController {
    private GridView gridView;
    private SpotEditorCoverAdapter adapter;
    private ImageFetcher imageFetcher;
    private ImageButton btnOk;
    private ImageButton btnBack;
    private String tripId;
    /**
     * Shared by reference with SpotEditorCoverAdapter, and filled first from local items, then
     * from the server.
     */
    private List<SpotPreviewImage> coverImages = null;

    private TextView tvTitle;
    private LoadLayoutUi loadLayoutUi;
    private NetTripManager netTripManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_cover_activity);
        netTripManager = new NetTripManager(this);
        // Passed as is to getTripDetail, so it is null when the starting Intent lacks "tripid".
        tripId=getIntent().getStringExtra("tripid");
        // Created before initViews so the adapter is constructed over a non-null list.
        coverImages=new ArrayList<SpotPreviewImage>();
        // The fetcher must exist before initViews, because the adapter is built with it.
        initImageFetcher();
        initViews();
        // Built after initViews because it wraps gridView; showLoading must come after this line.
        loadLayoutUi = LoadLayoutUi.Builder.create(this, this, (ViewGroup) findViewById(R.id.load_container), gridView).build();
        showLoading();
        loadSelectedImages();

    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.glCover);
        btnOk = (ImageButton) findViewById(R.id.btnOK);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.cover_setting);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                SpotPreviewImage image = coverImages.get(position);
                // Single selection: the checked set is emptied and holds just the tapped image.
                // Tapping the already-checked image does nothing, so a tap cannot clear the
                // choice.
                if (!adapter.getCheckedImages().contains(image)) {
                    adapter.getCheckedImages().clear();
                    adapter.getCheckedImages().add(image);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter=new SpotEditorCoverAdapter(this,coverImages,imageFetcher);
        gridView.setAdapter(adapter);
        setClickListeners();
    }

    private void setClickListeners() {
        btnOk.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void loadSelectedImages() {
        // Only SpotPreviewImage items with isCheck true are offered. Other preview item types and
        // unchecked images are skipped.
        List<ISpotPreviewItem> items = UploadManagerSpot.getInstance().getPreviewItems();
        if (items != null && items.size() > 0) {
            for (ISpotPreviewItem item : items) {
                if (item instanceof SpotPreviewImage) {
                    SpotPreviewImage image = (SpotPreviewImage)item;
                    if (!image.isCheck()) {
                        continue;
                    } else {
                        coverImages.add(image);
                    }
                }
            }
            // OK becomes visible as soon as one local image exists, before the server reply
            // arrives.
            if (!coverImages.isEmpty()) {
                btnOk.setVisibility(View.VISIBLE);
            }
        }
        // Runs even when there are no local items, so remote photos can still be offered.
        loadCoverImages();
    }
    private void initImageFetcher() {
        int imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        int imageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.15f);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // three columns with spacing around them
        int mImageThumbSize = (dm.widthPixels - imageThumbSpacing * 4) / 3;
        // Example: a 1080 px wide screen with 8 px spacing gives (1080 - 32) / 3 = 349 px. That
        // square size is used for the fetcher and for the cache's decode size.
        imageFetcher = new ImageFetcher(this, mImageThumbSize);
        imageFetcher.setLoadingImage(R.drawable.photo_placeholder);
        imageFetcher.setupImageCache(mImageThumbSize, mImageThumbSize, cacheParams);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnOK:
                // Pressing OK with nothing checked leaves the screen open and returns nothing.
                if (adapter.getCheckedImages().isEmpty()) {
                    break;
                }
                Intent data = new Intent();
                // Takes the first checked image, which the item click handler keeps as the only
                // one. The cast needs SpotPreviewImage to be Parcelable.
                data.putExtra("img", (Parcelable) adapter.getCheckedImages().get(0));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
    private void loadCoverImages(){
        // Request code 100 is passed with the trip-detail request.
        netTripManager.getTripDetail(tripId, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(String md5Value, int requestCode, int returnCode) {
                try {
                    // An empty body or any non-zero status adds nothing, and the screen then falls
                    // through to the empty view.
                    if (!TextUtils.isEmpty(md5Value)) {
                        JSONObject jsonObject = new JSONObject(md5Value);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray dayList = dataObject == null ? null : dataObject.optJSONArray("day_list");
                            // Null checks in each loop condition end a level quietly when
                            // day_list, spot_list or detail_list is absent.
                            for (int i = 0; dayList != null && i < dayList.length(); i++) {
                                JSONObject day = dayList.optJSONObject(i);
                                JSONArray spotList = day.optJSONArray("spot_list");
                                for (int j = 0; spotList != null && j < spotList.length(); j++) {
                                    JSONObject spot = spotList.optJSONObject(j);
                                    JSONArray detailList = spot.optJSONArray("detail_list");
                                    for (int k = 0; detailList != null && k < detailList.length(); k++) {
                                        JSONObject detail = detailList.optJSONObject(k);
                                        SpotPreviewImage imageItem = new SpotPreviewImage();
                                        imageItem.setRemoteUrl(detail.optString("photo_s"));
                                        imageItem.setDetailId(detail.optString("detail_id"));
                                        // Details with an empty "photo_s" are dropped. Remote
                                        // images are appended after the local ones, with no check
                                        // for duplicates.
                                        if (!TextUtils.isEmpty(imageItem.getRemoteUrl())) {
                                            coverImages.add(imageItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parse errors too, so the loading state is always replaced by either
                // the content or the empty view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!coverImages.isEmpty()) {
                            btnOk.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        showEmpty(coverImages.isEmpty());
                    }
                });
            }
        },100);
    }

    @Override
    public void reload() {

    }

    /**
     * Shows the LoadLayoutUi loading state set up in onCreate.
     */
    public void showLoading() {
        loadLayoutUi.showLoading(true);
    }

    /**
     * true swaps in the empty view, and false shows the grid.
     */
    public void showEmpty(boolean empty) {
        if (empty) {
            loadLayoutUi.showEmptyView();
        } else {
            loadLayoutUi.showContentView();
        }
    }
}
