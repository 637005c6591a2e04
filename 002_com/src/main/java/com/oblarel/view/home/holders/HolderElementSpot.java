/*
 * Wraps a spots section around a nested RecyclerView that scrolls vertically. Unlike the other
 * sections it stacks its entries, and its AdapterSpots is built with the screen's controller.
 */
package com.oblarel.view.home.holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.adapters.AdapterSpots;

public class HolderElementSpot extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    /**
     * Public so that HomeDataAdapter can pass each ElementSpots to it through setData on every
     * bind.
     */
    public AdapterSpots spotAdapter;
    public HolderElementSpot(Context context, CityHunterNewHomeUiController controller, View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        spotAdapter = new AdapterSpots(context,controller);
        recyclerView.setAdapter(spotAdapter);
    }
}
