/*
 * Binds a list of Wish items to RecyclerView rows in one of two layouts. A wish with at least
 * three covers gets a row showing its first three images, and any other wish gets a single-cover
 * row. getItemViewType picks the layout for each position, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder casts to that holder and fills in the title and covers.
 * Each holder receives the click listener from setItemClick when it is created, and it reports
 * clicks with the adapter position.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.Wish;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class ChooseWishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The same list object the caller passed in; every callback indexes it by position.
     */
    private List<Wish> wishes;

    /**
     * Each holder receives this when it is constructed, so call setItemClick before rows are
     * created; holders built earlier keep the value they were given.
     */
    private IRecycleViewItemClick itemClickListener;

    public ChooseWishAdapter(Context context, List<Wish> wishes) {
        this.context = context;
        this.wishes = wishes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for wishes with three or more covers; every other type gets
        // the single-cover layout.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new WishChooseMoreHolder(inflater.inflate(R.layout.item_choose_more_product,
                    parent, false), itemClickListener);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new WishListHolder(inflater.inflate(R.layout.item_choose_wish, parent,
                    false), itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 1 means the list has at least three covers, so indexes 0, 1 and 2 below are in
        // range.
        if (ChooseWishAdapter.this.getItemViewType(position) == 1) {
            WishChooseMoreHolder wishChooseMoreHolder = (WishChooseMoreHolder) holder;
            Wish wish = wishes.get(position);
            wishChooseMoreHolder.wishNameView.setText(wish.getTitle());
            if (wish.getCovers() != null && !wish.getCovers().isEmpty()) {
                // All three slots use one target size, computed from 209 by 139 dp through
                // Utility.dpToPx.
                FrescoManager.loadUrl(wish.getCovers().get(0)).resize(Utility.dpToPx(context, 209),

                                Utility.dpToPx(context, 139)).into(wishChooseMoreHolder.coverLeftView);
                FrescoManager.loadUrl(wish.getCovers().get(1)).resize(Utility.dpToPx(context, 209),

                                Utility.dpToPx(context, 139)).into(wishChooseMoreHolder.coverRightTopView);
                FrescoManager.loadUrl(wish.getCovers().get(2)).resize(Utility.dpToPx(context, 209),

                                Utility.dpToPx(context, 139)).into(wishChooseMoreHolder.coverRightBottomView);

            }
        } else {
            // Reached for type 0: covers null, empty, or with one or two entries; only the first
            // cover is shown.
            Wish wish = wishes.get(position);
            WishListHolder wishListHolder = (WishListHolder) holder;
            wishListHolder.nameView.setText(wish.getTitle());
            if (wish.getCovers() != null && !wish.getCovers().isEmpty()) {
                FrescoManager.loadUrl(wish.getCovers().get(0)).resize(Utility.dpToPx(context, 209),

                                Utility.dpToPx(context, 139)).into(wishListHolder.cover);
            } else {
                FrescoManager.loadUrl("").resize(Utility.dpToPx(context, 209), Utility.dpToPx(context, 139))

                        .into(wishListHolder.cover);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wishes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: null covers give 0, a list of 2 gives 0, and a list of 3 or 5 gives 1; the null
        // check has to come first, or size() would throw.
        if (wishes.get(position).getCovers() == null) {
            return 0;
        }
        if (wishes.get(position).getCovers().size() >= 3) {
            return 1;
        }
        return 0;
    }

    public class WishChooseMoreHolder extends RecyclerView.ViewHolder {

        public TextView wishNameView;

        public SimpleDraweeView coverLeftView;
        public SimpleDraweeView coverRightTopView;
        public SimpleDraweeView coverRightBottomView;

        /**
         * Looks up the four views of item_choose_more_product and forwards row clicks with
         * getAdapterPosition, so the index follows the current list after rows move.
         */
        public WishChooseMoreHolder(View itemView, final IRecycleViewItemClick listener) {
            super(itemView);
            coverLeftView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_left);
            coverRightTopView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_right_top);
            coverRightBottomView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_right_bottom);
            wishNameView = (TextView) itemView.findViewById(R.id.tv_wish_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // The click goes to VdsAgent before the listener runs.
                    VdsAgent.onClick(this, v);
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Affects only holders created after this call.
     */
    public void setItemClick(IRecycleViewItemClick itemClick) {
        itemClickListener = itemClick;

    }
}
