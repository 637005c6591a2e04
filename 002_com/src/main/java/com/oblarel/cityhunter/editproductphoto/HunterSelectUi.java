/*
 * Drives a photo-picking screen: a three-column grid of selectable items fed by LifeSelectAdapter
 * and a dropdown album list fed by LifePopAdapter, both sharing one ImageFetcher and one
 * ILifeSelectUiController. The controller pushes data and state in through the ILifeSelectUi
 * methods, and taps are handed back to it from onClick. Image items, view type 0, fill one column
 * each and are spaced by SpacesItemDecoration, while other item types span a full row. The
 * complete and preview controls are enabled or disabled by setting their selected and clickable
 * states in pairs.
 */
package com.oblarel.cityhunter.editproductphoto;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.ImageCache;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.life.ILifeSelectItem;
import com.oblarel.life.ILifeSelectUi;
import com.oblarel.life.ILifeSelectUiController;
import com.oblarel.life.LifePopAdapter;
import com.oblarel.life.LifeSelectAdapter;
import com.oblarel.life.LifeSelectItemImg;
import com.oblarel.life.LifeSelectModel;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class HunterSelectUi implements View.OnClickListener, ILifeSelectUi {

    private RecyclerView photoList;
    private ImageView backButton;
    private TextView titleText;
    private View rootView;
    private Activity activity;
    private ImageFetcher imageFetcher;
    private LifeSelectAdapter adapter;
    private ListView popList;
    private LifePopAdapter popAdapter;
    private ILifeSelectUiController controller;
    /**
     * Null until the ViewStub has been inflated, because this view lives in the stub's layout;
     * setNoPhotoLayoutVisablity inflates the stub on demand.
     */
    private TextView noPhotoText;
    private ImageView titleIndicator;
    private Button completeButton;
    private ImageView takePhotoButton;
    private LinearLayout completeContainer;
    private RelativeLayout titleBar;
    private LinearLayout titleContainer;
    private TextView completeText;
    private ViewStub nullPhotoStub;
    private TextView previewButton;

    /**
     * The order matters: the image fetcher must exist before initAdapter passes it to the grid
     * adapter, and the adapter must exist before setupViews attaches it.
     */
    public HunterSelectUi(Activity activity, View view, ILifeSelectUiController controller) {
        this.activity = activity;
        rootView = view;
        this.controller = controller;
        findViews();
        initImageFetcher();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        initAdapter();
        // The lookup reads the adapter's items each time it runs, so it follows later setData and
        // addData calls.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
                    return 0;
                }
                ILifeSelectItem item = adapter.getItems().get(position);
                // A null item takes the whole row.
                if (item == null) return 3;
                // Example: items header, image, image, image, image lay out as the header alone,
                // then three images in one row and the fourth image starting the next row.
                if (item.getViewType() == 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });

        photoList.setLayoutManager(gridLayoutManager);
        photoList.setItemAnimator(new DefaultItemAnimator());
        photoList.addItemDecoration(new SpacesItemDecoration());
        setupViews();
    }

    private void findViews() {
        photoList = (RecyclerView)rootView.findViewById(R.id.life_select_list);
        backButton = (ImageView)rootView.findViewById(R.id.life_select_back);
        titleText = (TextView)rootView.findViewById(R.id.life_select_title);
        titleContainer = (LinearLayout)rootView.findViewById(R.id.life_title_container);
        titleIndicator = (ImageView)rootView.findViewById(R.id.life_title_indicator);
        completeButton = (Button)rootView.findViewById(R.id.life_select_complete);
        previewButton = (TextView)rootView.findViewById(R.id.life_preview);
        completeText = (TextView)rootView.findViewById(R.id.tv_complete);
        nullPhotoStub = (ViewStub)rootView.findViewById(R.id.null_photo_stub);
        noPhotoText = (TextView)rootView.findViewById(R.id.no_photo_layout);
        takePhotoButton = (ImageView)rootView.findViewById(R.id.iv_take_photo);
        completeContainer = (LinearLayout)rootView.findViewById(R.id.ll_complete);
        titleBar = (RelativeLayout)rootView.findViewById(R.id.life_select_titlebar);

    }

    public void setupViews() {
        photoList.setAdapter(adapter);
        // The album list is looked up here rather than in findViews, just before its adapter is
        // attached.
        popList = (ListView)rootView.findViewById(R.id.life_pop_list);
        popAdapter = new LifePopAdapter(activity, imageFetcher, controller, true);
        popList.setAdapter(popAdapter);

        backButton.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        completeContainer.setOnClickListener(this);
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动停止后刷新列表
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The complete container and the preview button start selected and not clickable, with a
        // count of "0"; hideSelectList and hideEmptyView make them clickable later.
        completeContainer.setSelected(true);
        completeContainer.setClickable(false);
        completeButton.setText("0");
        previewButton.setOnClickListener(this);
        previewButton.setSelected(true);
        previewButton.setClickable(false);
        takePhotoButton.setOnClickListener(this);
    }

    private void initAdapter() {
        adapter = new LifeSelectAdapter(activity, imageFetcher, controller, true);
    }

    private void initImageFetcher() {
        int mImageThumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        // Thumbnails are cached under the name "thumbs", with 0.15 passed as the memory cache
        // share.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, "thumbs");
        cacheParams.setMemCacheSizePercent(0.15f);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A quarter of the screen width sets both the fetch size and the cache size; on a 1080 px
        // wide screen that is 270 px.
        int viewSize = dm.widthPixels / 4;
        imageFetcher = new ImageFetcher(activity, viewSize);
        imageFetcher.setLoadingImage(R.drawable.photo_placeholder);
        imageFetcher.initCache(viewSize, viewSize, cacheParams);
    }

    @Override
    public void setPickerListData(List<LifeSelectModel.Item> mPickerList) {
        popAdapter.setData(mPickerList);
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public void addPickerListData(LifeSelectModel.Item item) {
        popAdapter.addData(item);
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public List<LifeSelectModel.Item> getPickerListData() {
        // Returns null when there is no album adapter, otherwise the adapter's data.
        if (popAdapter == null) {
            return null;
        }
        return popAdapter.getData();
    }

    /**
     * Makes the album list visible, switches the indicator to hunter_picker and plays pop_top_in;
     * afterwards isPickerShowing returns true.
     */
    @Override
    public void hidePickerList() {
        popList.setVisibility(View.VISIBLE);
        titleIndicator.setImageResource(R.drawable.hunter_picker);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pop_top_in);
        popList.startAnimation(animation);
    }

    @Override
    public boolean isPickerShowing() {
        return popList.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the album list, switches the indicator to hunter_picker_all and plays pop_top_out.
     */
    @Override
    public void resetUi() {
        popList.setVisibility(View.GONE);
        titleIndicator.setImageResource(R.drawable.hunter_picker_all);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pop_top_out);
        popList.startAnimation(animation);
    }

    @Override
    public void addSelectUiData(List<ILifeSelectItem> items) {
        // A null or empty batch is ignored; otherwise the items are appended and the grid scrolls
        // to its last item.
        if (items == null || items.isEmpty()) return;
        adapter.addData(items);
        adapter.notifyDataSetChanged();
        photoList.invalidate();
        photoList.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each control maps to one controller call: complete to loadImages, preview to
        // onBackPressed, back to initView, the camera icon to onComplete and the title to
        // bindEvents.
        switch (view.getId()) {
            case R.id.ll_complete:
                controller.loadImages();
                break;
            case R.id.life_preview:
                controller.onBackPressed();
                break;
            case R.id.life_select_back:
                controller.initView();
                break;
            case R.id.iv_take_photo:
                controller.onComplete();
                break;
            case R.id.life_title_container:
                controller.bindEvents();
                break;
            default:
                break;
        }
    }

    @Override
    public void setSelectUiData(List<ILifeSelectItem> mList) {
        // Replaces the grid's contents and scrolls to the last item; unlike addSelectUiData, it
        // does not check for null or empty input.
        adapter.setData(mList);
        adapter.notifyDataSetChanged();
        photoList.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void updateCompleteButton(boolean selected, int position) {
        ((LifeSelectItemImg)adapter.getItems().get(position)).setChecked(selected);
        adapter.notifyItemChanged(position);
    }

    @Override
    public List<ILifeSelectItem> getSelectUiData() {
        return adapter.getItems();
    }

    @Override
    public void alertMaxNum(int mImageSize) {
        // The limit is formatted into the life_max_num_alert string and shown as a toast.
        Utility.showToastMessage(activity, activity.getString(R.string.life_max_num_alert, mImageSize));
    }

    @Override
    public void setCompleteCount(int mUpdateImgList) {
        // The count is shown as plain text, so 5 displays as "5".
        completeButton.setText(mUpdateImgList + "");
    }

    @Override
    public void changeTitle(@Nullable String albumName) {
        // Null and empty album names both clear the title.
        titleText.setText(TextUtils.isEmpty(albumName) ? "" : albumName);
    }

    @Override
    public void setNoPhotoLayoutVisablity(boolean show) {
        if (show) {
            // A ViewStub can be inflated only once, so it is inflated the first time the layout is
            // needed and the view is then looked up again.
            if (noPhotoText == null) {
                nullPhotoStub.inflate();
                noPhotoText = (TextView) rootView.findViewById(R.id.no_photo_layout);
            }
            noPhotoText.setVisibility(View.VISIBLE);
        } else {
            // Hiding before the stub has been inflated does nothing.
            if (noPhotoText == null) return;
            noPhotoText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Only refreshes the album list.
        popAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // Puts the preview button back into its disabled pairing, the state it starts in.
        previewButton.setSelected(true);
        previewButton.setClickable(false);
    }

    @Override
    public void showEmptyView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyView() {
        // The counterpart of hideLoading: it makes the preview button clickable and clears its
        // selected state.
        previewButton.setClickable(true);
        previewButton.setSelected(false);

    }

    @Override
    public void showPickerList() {
        // Disables the complete container, the same state setupViews sets at the start.
        completeContainer.setSelected(true);
        completeContainer.setClickable(false);
    }

    @Override
    public void hideSelectList() {
        // Enables the complete container by making it clickable and clearing its selected state.
        completeContainer.setSelected(false);
        completeContainer.setClickable(true);

    }


    @Override
    public View getPickerView() {
        // The title bar serves as the picker view.
        return titleBar;
    }

    /**
     * Spaces image cells so that the three columns end up the same width. If dipToPx turns 3 dp
     * into 6 px and 6 dp into 12 px, then imagePadding is 6 and cutPadding 4: the left column gets
     * right 4, the middle one 2 on each side and the right column left 4, so each cell loses 4 px
     * in width and each gap between columns is 6 px.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        int imagePadding;
        int cutPadding;

        public SpacesItemDecoration() {
            imagePadding = Utility.dipToPx(activity, 3.0F);
            int totalPadding = Utility.dipToPx(activity, 6.0F);
            // Splitting the total over three columns keeps every column's combined left and right
            // inset equal.
            cutPadding = totalPadding / 3;
            Logger.log("padding", "totalPadding = " + totalPadding + " , cutPadding = " + cutPadding + " , image padding = " + imagePadding );
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Assumes that the view's adapter position indexes the adapter's items.
            ILifeSelectItem item = adapter.getItems().get(parent.getChildAdapterPosition(view));
            // Items that are not images get no offsets.
            if (item.getViewType() == 0) {
                switch(((LifeSelectItemImg) item).getSpaceType()) {
                    case 0 :
                        outRect.left = 0;
                        outRect.right = cutPadding;
                        // Half the padding above and half below gives a full imagePadding gap
                        // between rows.
                        outRect.bottom = imagePadding / 2;
                        outRect.top = imagePadding / 2;
                        break;
                    case 1 :
                        outRect.left = cutPadding / 2;
                        outRect.right = cutPadding / 2;
                        outRect.bottom = imagePadding / 2;
                        outRect.top = imagePadding / 2;
                        break;
                    case 2 :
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
    }
}
