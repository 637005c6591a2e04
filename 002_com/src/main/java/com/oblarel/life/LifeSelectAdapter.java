/*
 * Feeds a RecyclerView with ILifeSelectItem entries of three view types: 0 is an image cell, 1 a
 * date label and 2 a 15dp spacer. Image cells are square, a third of the screen wide, load their
 * thumbnail through ImageFetcher and show the item's checked state. The adapter itself handles
 * clicks on image cells: binding stores an Integer tag on the check and image views, and onClick
 * hands that tag to ILifeSelectUiController, which owns selection. List changes never notify
 * observers, so callers must refresh afterwards.
 */
package com.oblarel.life;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class LifeSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    private List<ILifeSelectItem> items;
    private ILifeSelectUiController uiController;
    /**
     * Side in pixels of each image cell, the screen width divided by 3 with integer truncation;
     * for example, both 1080 and 1081 give 360.
     */
    private int imageSize;
    private ImageFetcher imageFetcher;
    private boolean hunterStyle;

    public LifeSelectAdapter(Context context, ImageFetcher imageFetcher, ILifeSelectUiController uiController) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.uiController = uiController;
        imageSize = DisplayUtils.getScreenWidth(context) * 1 / 3;
    }

    public LifeSelectAdapter(Context context, ImageFetcher imageFetcher, ILifeSelectUiController uiController,
                             boolean hunterStyle) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.uiController = uiController;
        imageSize = DisplayUtils.getScreenWidth(context) * 1 / 3;
        this.hunterStyle = hunterStyle;
    }

    /**
     * The previous list object is emptied in place before the reference is replaced, so any other
     * holder of that old list sees it empty.
     */
    public void setData(List<ILifeSelectItem> list) {
        clearItems();
        this.items = list;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public List<ILifeSelectItem> getItems() {
        return items;
    }

    /**
     * New entries go ahead of the existing ones and keep their own order: items [A, B] plus list
     * [X, Y] become [X, Y, A, B]. A null or empty list only makes sure a list exists.
     */
    public void addData(List<ILifeSelectItem> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (list != null && !list.isEmpty()) {
            items.addAll(0, list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, the RecyclerView default type is returned. Otherwise the item decides,
        // and its value must be 0, 1 or 2 for onCreateViewHolder to build a holder.
        if (items == null || items.isEmpty()) {
            return super.getItemViewType(position);
        } else {
            return items.get(position).getViewType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // For any other view type, the holder stays null.
        switch (viewType) {
            // image
            case 0: {
                View view = inflater.inflate(R.layout.ls_item_type_img, parent, false);
                holder = new LSImageViewHolder(view);
            }
            break;

            // date
            case 1: {
                View view = inflater.inflate(R.layout.ls_item_type_date, parent, false);
                holder = new LSDateViewHolder(view);
            }
            break;

            // padding
            case 2: {
                View view = inflater.inflate(R.layout.ls_item_type_padding, parent, false);
                holder = new LSPaddingViewHolder(view);
            }
            break;

            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return (items == null || items.isEmpty()) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below need getViewType to match the concrete class: type 0 must be a
        // LifeSelectItemImg and type 1 a LifeSelectItemDate, or a ClassCastException is thrown.
        ILifeSelectItem item = items.get(position);
        switch (item.getViewType()) {

            // image
            case 0: {
                LSImageViewHolder ivh = (LSImageViewHolder) holder;
                LifeSelectItemImg itemImg = (LifeSelectItemImg) item;
                // The size is set on every bind so each image cell is an imageSize square whatever
                // the layout declares.
                ivh.imageView.getLayoutParams().height = imageSize;
                ivh.imageView.getLayoutParams().width = imageSize;
                imageFetcher.loadImage(itemImg.getImage().getId(), ivh.imageView, itemImg.getImage().getThumbnailPath());
                ivh.checkView.setSelected(itemImg.isChecked());
                // Only the hunter style replaces the check drawable and the overlay colour;
                // otherwise the layout's own values stay.
                if (hunterStyle) {
                    ivh.checkView.setImageResource(R.drawable.hunter_img_check_selector);
                    ivh.selectedView.setBackgroundColor(context.getResources().getColor(R.color.color_80_ec6c46));
                }
                ivh.selectedView.setVisibility(itemImg.isChecked() ? View.VISIBLE : View.GONE);
                // The two tags differ: the check view carries the adapter position and the image
                // view the item's order, and onClick passes each one unchanged.
                ivh.checkView.setTag(position);
                ivh.imageView.setTag(itemImg.getOrder());
                ivh.checkView.setOnClickListener(this);
                ivh.imageView.setOnClickListener(this);
            }
            break;

            // date
            case 1: {
                LSDateViewHolder dvh = (LSDateViewHolder) holder;
                LifeSelectItemDate itemDate = (LifeSelectItemDate) item;
                dvh.dateView.setText(itemDate.getText());
            }
            break;

            // padding
            case 2: {
                LSPaddingViewHolder pvg = (LSPaddingViewHolder) holder;
                // Spacer rows are forced to full width and a 15dp height, whatever values the
                // layout holds.
                pvg.itemView.getLayoutParams().height = Utility.dipToPx(context, 15);
                pvg.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            break;

            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatch is by view id. Both branches cast the tag to Integer, so they depend on the
        // tags set in onBindViewHolder.
        switch (v.getId()) {
            case R.id.ls_grid_check: {
                uiController.onImageChecked((Integer) v.getTag());
            }
            break;

            case R.id.ls_grid_img:
                uiController.onImageClicked((Integer) v.getTag());
                break;

            default:
                break;
        }
    }

}
