/*
 * Wraps a hot-cities section around a nested RecyclerView that scrolls horizontally. Its
 * AdapterHotCity is built with the screen's controller.
 */
package com.oblarel.view.home.holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.adapters.AdapterHotCity;

public class HolderElementHotCity extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    /**
     * Public so that HomeDataAdapter can pass each bound section to it with setData; it is created
     * once per holder and reused across binds.
     */
    public AdapterHotCity hotCityAdapter;

    public HolderElementHotCity(Context context, CityHunterNewHomeUiController controller, View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        hotCityAdapter = new AdapterHotCity(context,controller);
        recyclerView.setAdapter(hotCityAdapter);
    }
}
