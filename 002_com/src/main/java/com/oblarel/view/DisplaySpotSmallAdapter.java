/*
 * Renders a flat list of display items as ListView rows, choosing one of six layouts from each
 * item's type: day header (0), spot (1), description (2), image strip (3), function bar (4) and
 * location (5). setData installs the list, and getView inflates or recycles a row, binds it and
 * tags each clickable child with its position. One shared AdapterOnClickListener reads those tags
 * back and forwards them to the DisplaySmallAdapterCallback set through setAdapterCallback. An
 * editMode flag, toggled by enterEditMode and exitEditMode, swaps browse controls for edit and
 * delete controls. deleteSpot removes a spot row together with rows that precede it, in the same
 * list the caller passed to setData.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotDetail;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LinkTextView;
import com.oblarel.view.display.BaseDisplayItem;
import com.oblarel.view.display.DisplayItemDay;
import com.oblarel.view.display.DisplayItemDesc;
import com.oblarel.view.display.DisplayItemFunc;
import com.oblarel.view.display.DisplayItemImgs;
import com.oblarel.view.display.DisplayItemLocation;
import com.oblarel.view.display.DisplayItemSpot;
import com.oblarel.view.display.IDisplaySpotItem;
import com.oblarel.view.display.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be constructed with an Activity context, because the constructor casts it to read the
 * window's display width.
 */
public class DisplaySpotSmallAdapter extends BaseAdapter {
    /**
     * Returned by getViewTypeCount; every type that getItemViewType returns must be below it, so
     * it has to cover the six cases 0 to 5 handled in getView.
     */
    public static int viewTypeCount = 6;
    /**
     * Held by reference, not copied, so deleteSpot removes entries from the very list object the
     * caller passed to setData.
     */
    private List<IDisplaySpotItem> spotItems;
    private DisplaySmallAdapterCallback callback;
    private boolean editMode;
    /**
     * Scratch lists that getView refills each time it binds an image row; they only hold the three
     * slots of the row bound most recently and carry no state between calls.
     */
    private List<RelativeLayout> imageLayouts = new ArrayList<RelativeLayout>();
    private List<SimpleDraweeView> imageViews = new ArrayList<SimpleDraweeView>();
    private List<ImageView> overlayImageViews = new ArrayList<ImageView>();
    private AdapterOnClickListener clickListener;
    /**
     * Square tile size in pixels, computed once in the constructor; bindImage applies it both to
     * each image view's layout params and to the decode size.
     */
    private float imageWidth;
    private float imageHeight;
    private int itemPadding;
    private Context context;
    /**
     * Sets the divisor for the tile width and the loop bound in the image row; the layout supplies
     * exactly three slots, so a value above 3 would make imageLayouts.get(i) throw.
     */
    public static int maxImagesPerItem = 3;
    /**
     * Half the screen width, used as the decode size for the placeholder drawable instead of the
     * tile size.
     */
    private int defaultImageSize;

    public DisplaySpotSmallAdapter(Context context) {
        this.context = context;
        // Gap per tile: the value Utility.dipToPx returns for 10 dip.
        itemPadding = Utility.dipToPx(context, 10.0F);
        int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        // Three gaps are subtracted and the rest is split evenly with integer division; for a 1080
        // px screen and a 30 px gap this gives (1080 - 90) / 3 = 330 px per tile.
        int imageWidth = (screenWidth - itemPadding*maxImagesPerItem)/maxImagesPerItem;
        this.imageWidth = imageWidth;
        // Height equals width, so every tile is square.
        this.imageHeight = imageWidth;
        // A single listener instance serves every row and tells clicks apart by view id and tag.
        clickListener = new AdapterOnClickListener();
        defaultImageSize = DisplayUtils.getScreenWidth(this.context) / 2;
    }

    public void setData(List<IDisplaySpotItem> displaySpots) {
        spotItems = displaySpots;
        // Redraws the whole list; a null list shows no rows because getCount then returns 0.
        notifyDataSetChanged();
    }

    public void setAdapterCallback(DisplaySmallAdapterCallback callback) {
        // May be left null, in which case AdapterOnClickListener ignores all clicks.
        this.callback = callback;
    }

    @Override
    public int getCount() {
        if (spotItems == null) {
            return 0;
        }
        return spotItems.size();
    }

    @Override
    public Object getItem(int position) {
        return spotItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when deleteSpot removes rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions are returned unchanged; positions past the end, an empty or null list
        // and null items all fall back to type 0, the day-header layout.
        if (position < 0)
            return position;
        if (spotItems != null && !spotItems.isEmpty() && position < spotItems.size() && spotItems.get(position) != null)
            return spotItems.get(position).getType();
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 根据自定义的Item布局加载布局
        IDisplaySpotItem displayItem = spotItems.get(position);
        // Each case except 4 checks the item's class with instanceof before reading it; case 4
        // casts directly, so a type-4 item must be a DisplayItemFunc.
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                // A recycled convertView already has this layout, because ListView only hands back
                // views of the same view type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_day, parent, false);
                }
                TextView textView = (TextView) ViewHolder.get(convertView,
                        R.id.display_text_day);
                if (displayItem instanceof DisplayItemDay) {
                    textView.setText(((DisplayItemDay) displayItem).getDayText());
                }
                break;
            }

            case 1: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_spot, parent, false);
                }
                TextView textView = (TextView) ViewHolder.get(convertView,
                        R.id.display_spot_text);
                ImageView img = (ImageView) ViewHolder.get(convertView, R.id.display_arrow);
                TextView time = (TextView) ViewHolder.get(convertView,
                        R.id.tv_display_spot_time);
                TextView delete = (TextView) ViewHolder.get(convertView,
                        R.id.display_spot_delete);
                TextView edit = (TextView) ViewHolder.get(convertView,
                        R.id.display_spot_edit);
                // In edit mode the arrow is hidden and delete and edit are shown; outside it the
                // reverse holds.
                img.setVisibility(editMode ? View.GONE : View.VISIBLE);

                delete.setVisibility(editMode ? View.VISIBLE : View.GONE);

                edit.setVisibility(editMode ? View.VISIBLE : View.GONE);

                if (displayItem instanceof DisplayItemSpot) {
                    DisplayItemSpot displaySpot = (DisplayItemSpot) displayItem;
                    textView.setText(displaySpot.getName());
                    time.setText(displaySpot.getTime());
                    // A text color of 0 counts as unset, so the default color resource is used
                    // instead.
                    textView.setTextColor(displaySpot.getTextColor() == 0 ? context.getResources().getColor(R.color.tempt_text_default_color) : displaySpot.getTextColor());
                    // onClick reads this tag back as an Integer to report which row's spot name
                    // was tapped.
                    textView.setTag(position);
                    textView.setOnClickListener(clickListener);
                }
                // Delete and edit only get listeners in edit mode; outside it they are hidden.
                if (editMode) {
                    delete.setTag(position);
                    delete.setOnClickListener(clickListener);
                    edit.setTag(position);
                    edit.setOnClickListener(clickListener);
                }
                break;
            }
            case 2: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_desc, parent, false);
                }
                LinkTextView textView = (LinkTextView) ViewHolder.get(convertView,
                        R.id.display_desc_content);
                // The link movement method makes the spans produced by Utility.linkifyOblaRelUrls
                // respond to taps.
                textView.setMovementMethod(LinkTextView.LocalLinkMovementMethod
                        .getInstance());

                if (displayItem instanceof DisplayItemDesc) {
                    DisplayItemDesc displayItemDesc = (DisplayItemDesc) displayItem;
                    textView.setText(Utility.linkifyOblaRelUrls(
                            displayItemDesc.getDesc(), context));
                }
                break;
            }
            case 3: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_imgs, parent, false);
                }
                // The shared lists are cleared and refilled from this row's views, so index i
                // addresses slot i of the current row.
                imageLayouts.clear();
                imageViews.clear();
                overlayImageViews.clear();
                imageLayouts.add((RelativeLayout)ViewHolder.get(convertView, R.id.rl_iamge1));
                imageLayouts.add((RelativeLayout)ViewHolder.get(convertView, R.id.rl_iamge2));
                imageLayouts.add((RelativeLayout)ViewHolder.get(convertView, R.id.rl_iamge3));
                imageViews.add((SimpleDraweeView)ViewHolder.get(convertView, R.id.iv_iamge));
                imageViews.add((SimpleDraweeView)ViewHolder.get(convertView, R.id.iv_iamge2));
                imageViews.add((SimpleDraweeView)ViewHolder.get(convertView, R.id.iv_iamge3));
                overlayImageViews.add((ImageView)ViewHolder.get(convertView, R.id.iv_image_tuzhu));
                overlayImageViews.add((ImageView)ViewHolder.get(convertView, R.id.iv_image_tuzhu2));
                overlayImageViews.add((ImageView)ViewHolder.get(convertView, R.id.iv_image_tuzhu3));

                if(displayItem instanceof DisplayItemImgs)
                {
                    DisplayItemImgs displayItemImgs = (DisplayItemImgs)displayItem;

                    if(displayItemImgs.getImages() != null)
                    {
                        int imageCount = displayItemImgs.getImages() == null ? 0 : displayItemImgs.getImages().size();
                        // Slots beyond the image count are hidden; for example, two images show
                        // slots 0 and 1 and hide slot 2, while more than three images show only
                        // the first three.
                        for(int i = 0; i < maxImagesPerItem; i++)
                        {
                            if(i < imageCount)
                            {
                                if(i == 0)
                                {
                                    // The first image's URL is stored on the item, where a later
                                    // function row reads it through getFirstImg.
                                    displayItemImgs.setFirstImg(displayItemImgs.getImages().get(0).getUrl());
                                }
                                bindImage(imageLayouts.get(i), imageViews.get(i), overlayImageViews.get(i), displayItemImgs.getImages().get(i));
                                imageViews.get(i).setTag(position);
                                // The slot index is stored under the view's own id as key, and
                                // onClick reads it back with the same id to pass the image index
                                // alongside the row position.
                                imageViews.get(i).setTag(imageViews.get(i).getId(), i + 0);
                                imageViews.get(i).setOnClickListener(clickListener);
                                imageLayouts.get(i).setVisibility(View.VISIBLE);
                            }else
                            {
                                imageLayouts.get(i).setVisibility(View.GONE);
                            }
                        }
                    }

                }
                break;
            }

            case 4: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_function, parent, false);
                }
                View functionLayout = ViewHolder.get(convertView,
                        R.id.lay_function);
                View editLayout = ViewHolder.get(convertView, R.id.lay_edit);
                TextView commCountTv = (TextView) ViewHolder.get(convertView,
                        R.id.tv_comment_count);
                TextView collectCountTv = (TextView) ViewHolder.get(convertView,
                        R.id.tv_collection_count);
                TextView delete = (TextView) ViewHolder.get(convertView,
                        R.id.display_spot_delete);
                TextView edit = (TextView) ViewHolder.get(convertView,
                        R.id.display_spot_edit);
                LinearLayout shareContainer = (LinearLayout) ViewHolder.get(convertView,
                        R.id.dis_share_container);
                LinearLayout commentContainer = (LinearLayout) ViewHolder.get(convertView,
                        R.id.dis_comment_container);
                LinearLayout favoriteContainer = (LinearLayout) ViewHolder.get(convertView,
                        R.id.dis_favorite_container);
                ImageView ivFavorite = (ImageView) ViewHolder.get(convertView,
                        R.id.iv_collection);

                // The three action containers carry the row position so onClick can report which
                // row's share, comment or favorite was tapped.
                shareContainer.setTag(position);
                commentContainer.setTag(position);
                favoriteContainer.setTag(position);
                shareContainer.setOnClickListener(clickListener);
                commentContainer.setOnClickListener(clickListener);
                favoriteContainer.setOnClickListener(clickListener);

                // Edit and delete use the same ids as the spot row's buttons, so onClick routes
                // both kinds of row to the same callbacks.
                if (editMode) {
                    edit.setTag(position);
                    edit.setOnClickListener(clickListener);
                    delete.setTag(position);
                    delete.setOnClickListener(clickListener);

                }

                functionLayout.setVisibility(editMode ? View.GONE
                        : View.VISIBLE);
                editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
                DisplayItemFunc displayItemFunc = (DisplayItemFunc) displayItem;

                // The collected state picks both the heart icon and the color of the collection
                // count.
                if (displayItemFunc.getSpotDetail().isCollected()) {
                    ivFavorite
                            .setImageResource(R.drawable.im_spot_display_liked_pressed);
                    collectCountTv.setTextColor(context.getResources().getColor(R.color.color_FC5D7B));
                } else {
                    ivFavorite
                            .setImageResource(R.drawable.im_spot_display_liked_normal);
                    collectCountTv.setTextColor(context.getResources().getColor(R.color.color_b0b0b0));
                }
                // The counts are ints turned into text by string concatenation.
                commCountTv.setText(displayItemFunc.getCommentCount() + "");
                collectCountTv.setText(displayItemFunc.getCollectionCount() + "");
                // 向前查找紧邻的图片条目，取其首图
                for(int j = position - 1; j > 1; j--)
                {
                    // Scanning back from position - 1 to 2, the loop stops at the first row j
                    // whose predecessor j - 1 is not an image row, then copies j's first image if
                    // j is an image row and clears it otherwise; for example, with images at 10
                    // and 11 and a spot at 9, a function row at 12 takes the first image of row
                    // 10. For position 2 or less the loop never runs and firstImg is left
                    // unchanged.
                    BaseDisplayItem nextItem = (BaseDisplayItem) getItem(j - 1);
                    if(nextItem.getType() != 3)
                    {
                        nextItem = (BaseDisplayItem) getItem(j);
                        if(nextItem.getType() == 3)
                        {
                            displayItemFunc.setFirstImg(nextItem.getFirstImg());
                        }else
                        {
                            displayItemFunc.setFirstImg("");
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.display_item_location, parent, false);
                }
                TextView textView = (TextView) ViewHolder.get(convertView,
                        R.id.display_location_content);
                if (displayItem instanceof DisplayItemLocation) {
                    textView.setText(((DisplayItemLocation) displayItem).getLocation());
                }
                break;
            }
        }

        return convertView;
    }

    class AdapterOnClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            // The VdsAgent hook runs before the callback check, so it sees every click even when
            // no callback is set.
            VdsAgent.onClick(this, v);
            if (callback == null)
                return;
            // Dispatches on the clicked view's id; every branch unboxes the position tag set in
            // getView, and ids not listed here are ignored.
            switch (v.getId()) {
                case R.id.dis_share_container:
                    Logger.log("dis", "share is clicked");
                    callback.onShareClicked((Integer) v.getTag());
                    break;
                case R.id.dis_favorite_container:
                    Logger.log("dis", "favorite is clicked");
                    callback.onFavoriteClicked((Integer) v.getTag());
                    break;
                case R.id.dis_comment_container:
                    Logger.log("dis", "comment is clicked");
                    callback.onCommentClicked((Integer) v.getTag());
                    break;
                case R.id.display_spot_text:
                    Logger.log("dis", "poi is clicked");
                    callback.onPoiClicked((Integer) v.getTag());
                    break;
                case R.id.display_spot_edit:
                    callback.onSpotEditClicked((Integer) v.getTag());
                    break;
                case R.id.display_spot_delete:
                    callback.onSpotDeleteClicked((Integer) v.getTag());
                    break;
                case R.id.iv_iamge:
                    // Each image slot uses its own id both to match here and as the key of its
                    // index tag.
                    callback.onImageClicked((Integer)v.getTag(), (Integer)v.getTag(R.id.iv_iamge));
                    break;
                case R.id.iv_iamge2:
                    callback.onImageClicked((Integer)v.getTag(), (Integer)v.getTag(R.id.iv_iamge2));
                    break;
                case R.id.iv_iamge3:
                    callback.onImageClicked((Integer)v.getTag(), (Integer)v.getTag(R.id.iv_iamge3));
                    break;
            }
        }
    }

    /**
     * Implemented by the hosting screen; every method receives the adapter position of the tapped
     * row, and onImageClicked also receives the slot index from 0 to 2.
     */
    public interface DisplaySmallAdapterCallback {
        public void onShareClicked(int position);

        public void onFavoriteClicked(int position);

        public void onCommentClicked(int position);

        public void onSpotEditClicked(int position);

        public void onSpotDeleteClicked(int position);

        public void onPoiClicked(int position);

        public void onImageClicked(int position, int index);
    }

    private void bindImage(final RelativeLayout layout, SimpleDraweeView iamgeView, ImageView overlayView, DisplayItemImgs.DisplayImage displayImage)
    {
        // The slot is made visible here as well as in getView.
        layout.setVisibility(View.VISIBLE);
        // The overlay icon shows only for images whose hasOverlay returns true.
        overlayView.setVisibility(displayImage.hasOverlay() ? View.VISIBLE : View.GONE);
        // Width and height are written straight into the existing layout params to make the drawee
        // a square tile.
        iamgeView.getLayoutParams().width = (int)imageWidth;
        iamgeView.getLayoutParams().height = (int)imageHeight;

        // A local photo is loaded only if its file still exists. Otherwise the default image is
        // loaded into the view.
        if (displayImage.getSpotDetail().isLocalImage()) {
            SpotDetail spotDetail = displayImage.getSpotDetail();
            File file = new File(spotDetail.getPhoto());
            if (file.exists()) {
                FrescoManager.fromFile(spotDetail.getPhoto())
                        .resize((int) imageWidth, (int) imageHeight).setLocalFile(true).into(iamgeView);

            } else {
                FrescoManager.fromResource(R.drawable.ic_default_img).resize(defaultImageSize, defaultImageSize).into(iamgeView);
            }
        } else {
            // TextUtils.isEmpty treats null and empty alike, so either one falls back to the
            // placeholder drawable at defaultImageSize.
            if (!TextUtils.isEmpty(displayImage.getUrl())) {
                FrescoManager.fromUrl(displayImage.getUrl()).resize((int) imageWidth, (int) imageHeight)
                        .into(iamgeView);
            } else {
                FrescoManager.fromResource(R.drawable.ic_default_img).resize(defaultImageSize, defaultImageSize).into(iamgeView);
            }


        }
    }

    /**
     * Redraws all rows so spot and function rows switch to their edit controls.
     */
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so the browse controls return in place of edit and delete.
     */
    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    /**
     * 删除地点及其前面所属的图片、位置、描述条目
     *
     * @param position 地点条目的位置
     */
    public void deleteSpot(int position) {
        // isDayEnd decides whether the day header above the spot is removed too: it is true when
        // the row is the last one or when the next row's date falls on a different day.
        boolean isDayEnd = false;
        List<IDisplaySpotItem> items = new ArrayList<IDisplaySpotItem>();
        if (position >= spotItems.size() - 1) {
            isDayEnd = true;
        } else {
            // Both rows' date strings are parsed with ISODateUtils and compared with
            // Utility.isSameDayOfDates, so the next row must also have a spot detail.
            if (!Utility.isSameDayOfDates(
                    ISODateUtils.parseDate(spotItems.get(position).getSpotDetail().getDateTime()),
                    ISODateUtils.parseDate(spotItems.get(position + 1).getSpotDetail().getDateTime()))) {
                isDayEnd = true;
            }

        }
        // The row at position is always removed.
        items.add(spotItems.get(position));
        // Walks back collecting image (3), location (5) and description (2) rows; a function row
        // (4) ends the walk, since it closes the previous spot's group, and a day header (0) ends
        // it too.
        for (int i = position - 1; i >= 0; i--) {
            IDisplaySpotItem displayItem = spotItems.get(i);
            if (displayItem.getType() == 3) {
                items.add(displayItem);
            } else if (displayItem.getType() == 5) {
                items.add(displayItem);
            } else if (displayItem.getType() == 2) {
                items.add(displayItem);
            } else if (displayItem.getType() == 0) {
                // For example, with day, description, image and spot at 0 to 3 and nothing after
                // them, all four go; if a same-day row followed at 4, the header at 0 would stay.
                if (isDayEnd)
                    items.add(displayItem);
                break;
            } else if (displayItem.getType() == 4) {
                break;
            }
        }
        // removeAll drops every element equal to a collected item, and then the list is redrawn.
        spotItems.removeAll(items);
        notifyDataSetChanged();
    }

}
