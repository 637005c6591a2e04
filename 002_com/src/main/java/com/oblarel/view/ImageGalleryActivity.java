/*
 * Shows a grid of the images in the bucket named by the launching intent, lets the user tick some
 * of them, and returns the ticked images to the caller. onCreate reads the intent, builds the
 * views and listeners, sizes the thumbnails from the screen width and sets up an ImageFetcher with
 * its cache. It then starts a worker thread that queries the images and posts them to the main
 * thread through handler. The adapter's checkedStates, keyed by grid position, is shared by the
 * click listener, getView and the confirm button. In life-story mode it holds at most one ticked
 * position; otherwise it holds any number.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageCache;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.gallery.ImageList;
import com.oblarel.gallery.ImageManager;
import com.oblarel.gallery.RecyclingImageView;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/*
 * Grid of the images in one bucket, from which the user picks images.
 */
public class ImageGalleryActivity extends BaseActivity {
    /**
     * True when the intent's key_from_Life_story extra is set. It makes the grid single-choice,
     * where tapping the ticked image keeps it ticked, and it suppresses the multiple-choice toast.
     */
    private boolean fromLifeStory;
    private ImageFetcher imageFetcher;
    private LocalImageAdpater adapter;
    private TextView titleView;
    private ImageButton confirmButton;
    private ImageButton backButton;
    private GridView gridView;
    private String bucketId;
    /**
     * Read first from a dimension resource, then replaced in onCreate by a width derived from the
     * screen, before the fetcher, the adapter or the layout listener use it.
     */
    private int thumbnailSize;
    private int thumbnailSpacing;
    /**
     * Set to this in initViews, and used for the toast and for finishing on back.
     */
    private Activity activity;
    /**
     * Created on the main thread with the activity, so runnables posted from the worker thread run
     * on the UI thread, where the adapter's list is changed.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_local_image_activity);
        readIntent();
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        // initViews must run before setupListeners, which attaches listeners to the grid, buttons
        // and adapter that initViews creates.
        initViews();
        setupListeners();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ImageGalleryActivity.this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.15f);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three thumbnails across with four gaps. For example, a 1080-pixel screen and 8-pixel
        // spacing give (1080 - 32) / 3 = 349 pixels, and integer division drops any remainder.
        thumbnailSize = (dm.widthPixels - (thumbnailSpacing * 4)) / 3;
        imageFetcher = new ImageFetcher(ImageGalleryActivity.this, thumbnailSize);
        imageFetcher.setLoadingImage(R.drawable.photo_placeholder);
        // The fetcher and the cache are given the same square size as the grid cells.
        imageFetcher.setupImageCache(thumbnailSize, thumbnailSize, cacheParams);
        if (!fromLifeStory) {
            Utility.showToast(activity, R.string.toast_multiple_choice);
        }
        // Loading starts last, after the adapter exists, because the worker posts into
        // adapter.images.
        startLoadingThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets fetch tasks run again after onPause told them to exit early, and redraws the grid
        // so that thumbnails are requested anew.
        imageFetcher.setExitTasksEarly(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left over from a fling, asks pending fetch tasks to exit early, and
        // flushes the cache while leaving it open for onResume; only onDestroy closes it.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageFetcher.closeCache();
        System.gc();
    }

    private void setupListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, arg0, view, position, id);
                // A tap on an unticked image ticks it, and in life-story mode the previous tick is
                // cleared first. A tap on a ticked image unticks it only in multi-choice mode. For
                // example, with {2} ticked, tapping 5 gives {5} in life-story mode and {2, 5}
                // otherwise.
                if (!adapter.checkedStates.get(position)) {
                    if (fromLifeStory) {
                        adapter.checkedStates.clear();
                    }
                    adapter.checkedStates.put(position, true);
                } else {
                    if (!fromLifeStory) {
                        adapter.checkedStates.delete(position);
                    }
                }
                // Redraws so that getView shows or hides each cell's check overlay according to
                // checkedStates.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Columns are set once, on the first layout where the result is positive.
                        // Integer division happens before floor; a width of 1080 and 349 + 8 = 357
                        // give 3. A zero width gives 0, which leaves numColumns unset so a later
                        // layout tries again.
                        if (adapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(gridView.getWidth()
                                    / (thumbnailSize + thumbnailSpacing));
                            if (numColumns > 0) {
                                adapter.setNumColumns(numColumns);
                            }
                        }
                    }
                }
        );
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnail work pauses during a fling and resumes on touch scrolling or idle.
                if (scrollState == SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // SparseBooleanArray keeps its keys sorted, so the images come back in ascending
                // grid position.
                ArrayList<Image> pictures = adapter.getCheckedImages();
                Intent intent = new Intent();
                Intent sourceData = getIntent();
                // Callers from details get the list under image_data and life-story callers under
                // cover_image_data. If neither extra is set, the tap does nothing and the activity
                // stays open.
                if (sourceData.getBooleanExtra("from_details", false) == true) {
                    intent.putExtra("image_data", pictures);
                    ImageGalleryActivity.this.setResult(Activity.RESULT_OK, intent);
                    ImageGalleryActivity.this.finish();

                } else if (sourceData.getBooleanExtra("key_from_Life_story", false)) {
                    intent.putParcelableArrayListExtra("cover_image_data", pictures);
                    ImageGalleryActivity.this.setResult(Activity.RESULT_OK, intent);
                    ImageGalleryActivity.this.finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes without setting a result.
                activity.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * create a thread to load the images
     */
    private void startLoadingThread() {
        // Runs the media query off the main thread; the thread ends once loadImages returns.
        new Thread("GalleryPicker Worker") {
            @Override
            public void run() {
                ImageGalleryActivity.this.loadImages();
            }
        }.start();
    }

    private void loadImages() {
        // bucketId is forwarded as read from the intent and stays null if the extra was absent.
        ImageList allImages = queryImages(1, bucketId, getContentResolver());
        final int count = allImages.getCount();
        // Images are gathered into a local list on this thread and handed over whole, so the
        // adapter's list is only touched on the main thread.
        final List<Image> loaded = new ArrayList<Image>();
        for (int i = 0; i < count; i++) {
            Image image = allImages.getImageAt(i);
            loaded.add(image);
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // addAll appends to the adapter's list, which is empty at this single load started
                // from onCreate.
                adapter.images.addAll(loaded);
                adapter.refresh();
            }
        });
        // All images are read into the list before the cursor is closed.
        allImages.getCursor().close();
    }

    private ImageList queryImages(int sort, String bucketId, ContentResolver resolver) {
        ImageList allImages;
        allImages = ImageManager.makeImageList(resolver, ImageManager.DataLocation.ALL, sort,
                2, bucketId);
        return allImages;
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent, bucketId stays null and fromLifeStory stays false.
        if (intent != null) {
            bucketId = intent.getStringExtra("bucket_id");
            fromLifeStory = intent.getBooleanExtra("key_from_Life_story", false);
        }
    }

    private void initViews() {
        gridView = (GridView) this.findViewById(R.id.glLocalImage);
        confirmButton = (ImageButton) this.findViewById(R.id.btnOK);
        backButton = (ImageButton) this.findViewById(R.id.btnBack);
        confirmButton.setVisibility(View.VISIBLE);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_title_choose_photo);
        // The adapter is created here, before setupListeners and the loading thread, both of which
        // use it.
        adapter = new LocalImageAdpater();
        gridView.setAdapter(adapter);
        // Must be set before onCreate shows its toast through this field.
        activity = this;
    }

    /**
     * Backs the grid with images, which loadImages fills. getItem returns null and getItemId
     * returns 0, so the listeners work with positions, images and checkedStates directly.
     */
    private class LocalImageAdpater extends BaseAdapter {

        /**
         * Reassigned on every getView call before it is used.
         */
        private ViewHolder holder;
        /**
         * Taken from the first inflated cell so that rows other than the first and last get the
         * layout's own padding back.
         */
        private int paddingLeft;
        private int paddingRight;
        private int paddingBottom;
        private int paddingTop;
        private List<Image> images = new ArrayList<Image>();
        /**
         * Stays 0 until a layout pass sets it; while it is 0, no position is treated as being in
         * the first or last row.
         */
        private int numColumns = 0;
        /**
         * Maps grid position to ticked. Positions stay stable because images is only appended to.
         */
        private SparseBooleanArray checkedStates = new SparseBooleanArray();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // New cells get a holder and are sized to a thumbnailSize square. Recycled cells keep
            // the holder and size from their inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGalleryActivity.this
                        .getApplicationContext()).inflate(
                        R.layout.item_local_image_gridview, null);
                holder = new ViewHolder();
                holder.thumbnail = (RecyclingImageView) convertView
                        .findViewById(R.id.ivPhoto);
                holder.checkLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rlCheck);
                convertView.setTag(holder);
                // The padding values come from the first inflated cell, since every cell uses the
                // same layout.
                if (paddingTop == 0) {
                    paddingLeft = convertView.getPaddingLeft();
                    paddingRight = convertView.getPaddingRight();
                    paddingTop = convertView.getPaddingTop();
                    paddingBottom = convertView.getPaddingBottom();
                }
                ((ViewHolder) convertView.getTag()).thumbnail.getLayoutParams().height = thumbnailSize;
                ((ViewHolder) convertView.getTag()).thumbnail.getLayoutParams().width = thumbnailSize;
                ((ViewHolder) convertView.getTag()).checkLayout.getLayoutParams().height = thumbnailSize;

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // add padding for first and last rows
            if (position < numColumns) {// first row
                // The first row gets thumbnailSpacing as its top padding; with 3 columns these are
                // positions 0 to 2.
                convertView.setPadding(paddingLeft, thumbnailSpacing,
                        paddingRight, paddingBottom);
            }
            else if (numColumns > 0 && position >= (images.size() - 1) / numColumns * numColumns) {// the last row
                // For example, with 10 images and 3 columns only position 9 gets bottom spacing;
                // with 9 images positions 6 to 8 do.
                convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                        thumbnailSpacing);
            }
            else {
                // Middle rows restore the stored padding, undoing any first- or last-row padding a
                // recycled view still carries.
                convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                        paddingBottom);
            }

            Image image = images.get(position);
            Logger.e("position = " + position);
            if (image != null) {
                // The fetcher looks the image up by id and data path and fills holder.thumbnail.
                imageFetcher.loadImage(Long.valueOf(image.id),
                        holder.thumbnail, image.getDataPath());
            }
            // Defaults to false, so positions never tapped, or deleted in multi-choice mode, show
            // no overlay.
            if (checkedStates.get(position, false)) {
                holder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.checkLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        private class ViewHolder {
            RecyclingImageView thumbnail;
            RelativeLayout checkLayout;
        }

        /**
         * Skips false entries and returns an empty list when nothing is ticked.
         */
        public ArrayList<Image> getCheckedImages() {

            ArrayList<Image> pictures = new ArrayList<Image>();
            int count = checkedStates.size();
            for (int i = 0; i < count; i++) {
                if (checkedStates.valueAt(i)) {
                    int key = checkedStates.keyAt(i);
                    pictures.add(images.get(key));
                }
            }
            return pictures;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }
    }


}
