/*
 * Binds spot cards from an ElementSpots, each showing a cover image, description text and the
 * posting user's avatar and name. Tapping the card reports the spot id to the home UI controller.
 * Tapping the avatar reports the user's id. Both reports include the element title and a one-based
 * position.
 */
package com.oblarel.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.ElementSpotItem;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.holders.HolderItemSpot;
import com.oblarel.view.home.items.ElementSpots;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public final class AdapterSpots extends RecyclerView.Adapter {
    /**
     * Copy of the element's spot list, replaced only by a setData call whose element and list are
     * both non-null.
     */
    private List<ElementSpotItem> spots = new ArrayList<>();
    private ElementSpots spotElement;
    private Context context;
    private CityHunterNewHomeUiController uiController;

    public AdapterSpots(Context context, CityHunterNewHomeUiController uiController) {
        this.context = context;
        this.uiController = uiController;
    }

    public void setData(ElementSpots spotElement) {
        if (spotElement != null) {
            if (spotElement != null) {
                if (spotElement.getSpotList() != null) {
                    this.spotElement = spotElement;
                    this.spots.clear();
                    this.spots.addAll(spotElement.getSpotList());
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderItemSpot(LayoutInflater.from(context).inflate(R.layout.hunter_home_spots_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HolderItemSpot spot = (HolderItemSpot) holder;
        final ElementSpotItem item = spots.get(position);
        // A null entry returns before any listener or view is set, so the holder's views stay as
        // they were.
        if (item == null) {
            return;
        }

        spot.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The title is read from spotElement when the tap happens; position + 1 gives a
                // one-based rank.
                uiController.onItemShared(item.getSpotId(), spotElement.getTitle(), position + 1);
            }
        });

        spot.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the avatar of a spot that has no user reports nothing.
                if (item.getUser() != null) {
                    uiController.onItemLiked(item.getUser().getId(), spotElement.getTitle(), position + 1);
                }
            }
        });


        if (item.getTarget() != null) {
            item.getTarget().getTitle();
        }
        if (!TextUtils.isEmpty(item.getCoverImage())) {
            FrescoManager.load(item.getCoverImage()).into(spot.cover);
        }

        if (item.getUser() != null ) {
            if (!TextUtils.isEmpty(item.getUser().getAvatar_l())) {
                FrescoManager.load(item.getUser().getAvatar_l()).into(spot.userAvatar);
            }
        }

        String description = TextUtils.isEmpty(item.getText()) ? "" : item.getText();
        spot.description.setText(description);

        // A missing user or an empty name leaves userName empty, which hides the name view;
        // setText still runs, so a reused holder has its name cleared.
        String userName = "";
        if (item.getUser() != null) {
            userName = item.getUser().getName();
        }
        spot.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        ((HolderItemSpot) holder).userName.setText(userName);
    }

    @Override
    public int getItemCount() {
        return spots.size();
    }
}
