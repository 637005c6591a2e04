/*
 * Wraps a hunters section around a nested RecyclerView that scrolls horizontally. The hunter cards
 * come from an AdapterHunters built with the screen's controller.
 */
package com.oblarel.view.home.holders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.adapters.AdapterHunters;

public class HolderElementHunter extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    /**
     * Public so that HomeDataAdapter can call setData with each ElementHunter it binds; it is
     * created once per holder and reused across binds.
     */
    public AdapterHunters hunterAdapter;
    public HolderElementHunter(Context context, CityHunterNewHomeUiController controller, View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        hunterAdapter = new AdapterHunters(context,controller);
        recyclerView.setAdapter(hunterAdapter);
    }
}
