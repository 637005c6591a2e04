/*
 * Binds spot items into RecyclerView rows through the BaseRecyclerAdapter hooks, reading items
 * from the inherited datas list. Each row shows a title, author name, cover and avatar, with a
 * fallback field for the title and the cover. Clicks on the row pass the spot id to the
 * ISpotListController, and clicks on the avatar pass the spot's user. Margin and padding depend on
 * the position, so they are set again on every bind.
 */
package com.oblarel.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetSpot;
import com.oblarel.utility.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SpotListAdapter extends BaseRecyclerAdapter {

    /**
     * Receives row and avatar clicks; it is passed in by the owner and never replaced.
     */
    private ISpotListController controller;
    private Context context;

    public SpotListAdapter(Context context, ISpotListController controller, int reloadType) {
        super(context, reloadType);
        this.context = context;
        this.controller = controller;
    }

    @Override
    public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int
            viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.featured_spot_item, parent, false));
    }

    @Override
    public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry in datas must be a NetSpotListItem, or this cast throws.
        SpotNewListFragment.NetSpotListItem items = (SpotNewListFragment.NetSpotListItem) datas.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        bindSpot(items.getSpot(), viewHolder);
        // Rows after the first get a 12dp left margin and 20dp left, 30dp top and 20dp right
        // padding. Row 0 is set back to the layout file's values, as its holder may be recycled.
        int space = DisplayUtils.dpToPx(context, 12);
        // 非首项设置左边距与内边距
        ((ViewGroup.MarginLayoutParams)
                viewHolder.rowLayout
                        .getLayoutParams()).leftMargin = position != 0 ? space : 0;
        int lp = DisplayUtils
                .dpToPx(context, 20);
        int topP = position != 0 ? DisplayUtils
                .dpToPx(context, 30) : DisplayUtils
                .dpToPx(context, 18);
        viewHolder.rowLayout.setPadding(lp, topP, DisplayUtils
                .dpToPx(context, 20), 0);
        // Changing the layout params object in place does not trigger a layout pass by itself, so
        // one is requested here.
        viewHolder.itemView.requestLayout();

    }

    /**
     * When spot is null nothing in the holder is touched.
     */
    private void bindSpot(final NetSpot spot, ViewHolder holder) {
        if (spot != null) {
            holder.rowLayout.setVisibility(View.VISIBLE);
            // An empty index title falls back to the spot's plain text.
            if (!TextUtils.isEmpty(spot.getIndexTitle()))
                holder.titleText.setText(spot.getIndexTitle());
            else
                holder.titleText.setText(spot.getText());
            holder.userNameText.setText(spot.getNetUser().name);
            // The index cover is preferred, and the regular cover image is used when it is empty;
            // both show the default image while loading.
            if (!TextUtils.isEmpty(spot.getIndexCover())) {
                FrescoManager.load(spot.getIndexCover()).placeholder(R.drawable.ic_default_img).into(holder.coverImage);
            } else {
                FrescoManager.load(spot.getCoverImage()).placeholder(R.drawable.ic_default_img).into(holder.coverImage);
            }
            String avatarNorm = spot
                    .getNetUser().avatarNorm;
            if (!TextUtils.isEmpty(avatarNorm)) {
                FrescoManager.load(avatarNorm)
                        .into(holder.avatarImage);
            } else {
                // Clearing with a null Uri stops a recycled holder from showing the previous row's
                // avatar.
                holder.avatarImage.setImageURI((Uri) null);
            }
            // New listeners are created on each bind so they capture this spot, and a recycled row
            // reports the spot it now shows.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    controller.onSpotClicked(spot.getSpotId());
                }
            });
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    controller.onAvatarClicked(spot.getNetUser());
                }
            });

        }
    }

    /**
     * Caches the views of one featured_spot_item row so binding skips repeated lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout;
        SimpleDraweeView coverImage;
        SimpleDraweeView avatarImage;
        TextView titleText;
        TextView userNameText;

        public ViewHolder(View itemView) {
            super(itemView);

            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_left_spot);
            titleText = (TextView) itemView.findViewById(R.id.tvLeftDescription);
            userNameText = (TextView) itemView.findViewById(R.id.tvLeftUserName);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.ivLeftCover);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.ivLeftAvatar);
        }

    }
}
