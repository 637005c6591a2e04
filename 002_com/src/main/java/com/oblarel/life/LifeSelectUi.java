/*
 * Drives the photo-selection screen: a three-column RecyclerView of album items, a drop-down
 * ListView of albums under the title bar, and buttons for back, complete, preview and taking a
 * photo. The constructor binds views, builds the thumbnail ImageFetcher, then builds both adapters
 * on top of it, so that order must hold. User clicks go straight to the ILifeSelectUiController,
 * and the controller pushes data and state back through the ILifeSelectUi methods. Both adapters
 * receive the same ImageFetcher and controller.
 */
package com.oblarel.life;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.ImageCache;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class LifeSelectUi implements View.OnClickListener, ILifeSelectUi {
    private LifeSelectAdapter selectAdapter;
    private ListView popList;
    private LifePopAdapter popAdapter;
    private RecyclerView photoList;
    private ImageView backView;
    private TextView titleView;
    private RelativeLayout titleBar;
    private RelativeLayout titleContainer;
    private ImageView titleIndicator;
    private Button completeButton;
    private TextView previewView;

    private ViewStub noPhotoStub;
    private TextView noPhotoView;
    private ImageView takePhotoView;

    private Activity activity;
    private View rootView;
    private ILifeSelectUiController controller;
    private ImageFetcher imageFetcher;

    @Override
    public View getPickerView() {
        return titleBar;
    }

    @Override
    public void showPickerList() {}

    @Override
    public void hideSelectList() {
    }

    /**
     * Spaces grid cells so each of the three columns loses the same total width. Items that are
     * not images get no offsets. If 6dp converts to 12px, cutPadding is 4: the left column gets
     * 0+4, the middle 2+2 and the right 4+0, so each cell is 4px narrower.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        int cutPadding;
        int imagePadding = Utility.dipToPx(activity, 3.0f);

        public SpacesItemDecoration() {
            int totalPadding = Utility.dipToPx(activity, 6.0f);
            cutPadding = totalPadding / 3;
            Logger.log("padding", "totalPadding = " + totalPadding + " , cutPadding = " + cutPadding + " , image padding = " + imagePadding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position indexes straight into the adapter's item list, so that list
            // must match what the RecyclerView shows.
            ILifeSelectItem selectItem = selectAdapter.getItems().get(parent.getChildAdapterPosition(view));
            if (selectItem.getViewType() != 0){
                return;
            }
            // Only view type 0 reaches this cast, so every item of that type must be a
            // LifeSelectItemImg.
            LifeSelectItemImg item = (LifeSelectItemImg) selectItem;
            switch (item.getSpaceType()) {
                // left column
                case 0:
                    outRect.left = 0;
                    outRect.right = cutPadding;
                    outRect.bottom = imagePadding / 2;
                    // Half of imagePadding above and half below, so neighbouring rows end up a
                    // full imagePadding apart.
                    outRect.top = imagePadding / 2;
                    break;
                // middle column
                case 1:
                    outRect.left = cutPadding / 2;
                    outRect.right = cutPadding / 2;
                    outRect.bottom = imagePadding / 2;
                    outRect.top = imagePadding / 2;
                    break;
                // right column
                case 2:
                    outRect.left = cutPadding;
                    outRect.right = 0;
                    outRect.bottom = imagePadding / 2;
                    outRect.top = imagePadding / 2;
                    break;
                default:
                    break;
            }
        }
    }

    public LifeSelectUi(Activity activity, View rootView, ILifeSelectUiController controller) {
        this.activity = activity;
        this.rootView = rootView;
        this.controller = controller;
        bindViews();
        // The fetcher must exist before createSelectAdapter and setupViews, because both adapters
        // receive it in their constructors.
        initImageFetcher();
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        createSelectAdapter();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Returns 0 while the adapter has no items.
                if (LifeSelectUi.this.selectAdapter == null || selectAdapter.getItems() == null
                        || selectAdapter.getItems().isEmpty()) {
                    return 0;
                }
                ILifeSelectItem item = selectAdapter.getItems().get(position);
                if (item == null) {
                    return 3;
                }
                // Image items (view type 0) take one of the three spans, so three fit in a row.
                // Null entries and every other type span the whole row.
                if (item.getViewType() == 0) {
                    return 1;
                }
                return 3;
            }
        });
        photoList.setLayoutManager(layoutManager);
        photoList.setItemAnimator(new DefaultItemAnimator());
        // The decoration is an inner class that reads activity and selectAdapter, so it is created
        // only after both are set.
        photoList.addItemDecoration(new SpacesItemDecoration());
        setupViews();
    }

    private void bindViews() {
        photoList = (RecyclerView) rootView.findViewById(R.id.life_select_list);
        backView = (ImageView) rootView.findViewById(R.id.life_select_back);
        titleView = (TextView) rootView.findViewById(R.id.life_select_title);
        titleContainer = (RelativeLayout) rootView.findViewById(R.id.life_title_container);
        titleIndicator = (ImageView) rootView.findViewById(R.id.life_title_indicator);
        completeButton = (Button) rootView.findViewById(R.id.life_select_complete);
        previewView = (TextView) rootView.findViewById(R.id.life_preview);
        noPhotoStub = (ViewStub) rootView.findViewById(R.id.null_photo_stub);
        noPhotoView = (TextView) rootView.findViewById(R.id.no_photo_layout);
        takePhotoView = (ImageView) rootView.findViewById(R.id.iv_take_photo);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.life_select_titlebar);
    }

    public void setupViews() {
        photoList.setAdapter(selectAdapter);
        popList = (ListView) rootView.findViewById(R.id.life_pop_list);
        popAdapter = new LifePopAdapter(activity, imageFetcher, controller);
        // The header is inflated with no parent and added before setAdapter, so it sits above the
        // first album row.
        popList.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.list_header_holder, null));
        popList.setAdapter(popAdapter);
        backView.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Rebinds every visible cell once scrolling stops.
                    selectAdapter.notifyDataSetChanged();
                }
            }
        });
        completeButton.setOnClickListener(this);
        // The complete button starts with a count of 0, and setCompleteCount updates it later.
        completeButton.setText(activity.getString(R.string.finish_num, 0));
        previewView.setOnClickListener(this);
        // Preview starts selected and not clickable. hideEmptyView switches it to clickable and
        // unselected, and hideLoading switches it back.
        previewView.setSelected(true);
        previewView.setClickable(false);
        takePhotoView.setOnClickListener(this);
    }

    private void createSelectAdapter() {
        selectAdapter = new LifeSelectAdapter(activity, imageFetcher, controller);
    }

    private void initImageFetcher() {
        // A thumbnail size is read here, but the fetcher and cache below are sized from the screen
        // width instead.
        int longsize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, "thumbs");
        cacheParams.setMemCacheSizePercent(0.15f);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Thumbnails are a quarter of the screen width, so a 1080px-wide display gives 270px
        // square entries.
        int tagImageHeight = metrics.widthPixels / 4;
        imageFetcher = new ImageFetcher(activity, tagImageHeight);
        imageFetcher.setLoadingImage(R.drawable.photo_placeholder);
        imageFetcher.initCache(tagImageHeight, tagImageHeight, cacheParams);
    }

    @Override
    public void setPickerListData(List<LifeSelectModel.Item> data) {
        popAdapter.setData(data);
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public void addPickerListData(LifeSelectModel.Item data) {
        popAdapter.addData(data);
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public List<LifeSelectModel.Item> getPickerListData() {
        // Returns null only when popAdapter was never created; it is created in setupViews, which
        // the constructor calls.
        if (popAdapter == null) {
            return null;
        }
        return popAdapter.getData();
    }

    @Override
    public void hidePickerList() {
        // Makes the album list visible, sets the indicator to life_story_picker and plays
        // pop_top_in. isPickerShowing reports true afterwards.
        popList.setVisibility(View.VISIBLE);
        titleIndicator.setImageResource(R.drawable.life_story_picker);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pop_top_in);
        popList.startAnimation(animation);
    }

    @Override
    public boolean isPickerShowing() {
        return popList.getVisibility() == View.VISIBLE;
    }

    @Override
    public void resetUi() {
        // Hides the album list with GONE, so isPickerShowing turns false, then restores the
        // indicator and plays pop_top_out.
        popList.setVisibility(View.GONE);
        titleIndicator.setImageResource(R.drawable.life_story_picker_all);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pop_top_out);
        popList.startAnimation(animation);
    }

    @Override
    public void addSelectUiData(List<ILifeSelectItem> itemList) {
        // A null or empty list returns early, so nothing is refreshed or scrolled.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        selectAdapter.addData(itemList);
        selectAdapter.notifyDataSetChanged();
        photoList.invalidate();
        // Appends to the existing items and jumps to the last one.
        photoList.scrollToPosition(selectAdapter.getItemCount() - 1);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is first passed to VdsAgent, then dispatched by view id to the controller.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.life_select_back:
                controller.initView();
                break;
            case R.id.life_title_container:
                controller.bindEvents();
                break;
            case R.id.life_select_complete:
                controller.loadImages();
                break;
            case R.id.life_preview:
                controller.onBackPressed();
                break;
            case R.id.iv_take_photo:
                controller.onComplete();
                break;
        }
    }

    @Override
    public void setSelectUiData(List<ILifeSelectItem> itemList) {
        // Replaces all items, unlike addSelectUiData, which appends.
        selectAdapter.setData(itemList);
        selectAdapter.notifyDataSetChanged();
        photoList.scrollToPosition(selectAdapter.getItemCount() - 1);
    }

    @Override
    public void updateCompleteButton(boolean checked, int position) {
        // The item at position is cast to LifeSelectItemImg, so position must point at an image
        // item. Only that one row is rebound.
        LifeSelectItemImg selectItemImg = (LifeSelectItemImg) selectAdapter.getItems().get(position);
        selectItemImg.setChecked(checked);
        selectAdapter.notifyItemChanged(position);
    }

    @Override
    public List<ILifeSelectItem> getSelectUiData() {
        return selectAdapter.getItems();
    }

    @Override
    public void alertMaxNum(int maxNum) {
        Utility.showToastMessage(activity, activity.getString(R.string.life_max_num_alert, maxNum));
    }

    @Override
    public void setCompleteCount(int count) {
        completeButton.setText(activity.getString(R.string.finish_num, count));
    }

    @Override
    public void changeTitle(@Nullable String title) {
        // A null or empty title is shown as an empty string.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    @Override
    public void setNoPhotoLayoutVisablity(boolean visablity) {
        // The stub is inflated only the first time the layout is shown; after that the looked-up
        // view is reused. Hiding before it was ever shown does nothing, so the stub is never
        // inflated just to hide it.
        if (visablity) {
            if (noPhotoView == null) {
                noPhotoStub.inflate();
                // Before inflation the lookup in bindViews can find nothing, so the view is looked
                // up again once the stub is replaced.
                noPhotoView = (TextView) rootView.findViewById(R.id.no_photo_layout);
            }
            noPhotoView.setVisibility(View.VISIBLE);
        } else {
            if (noPhotoView == null) {
                return;
            }
            noPhotoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Only refreshes the album list adapter.
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        previewView.setSelected(true);
        previewView.setClickable(false);
    }

    @Override
    public void showEmptyView() {
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyView() {
        previewView.setClickable(true);
        previewView.setSelected(false);
    }
}
