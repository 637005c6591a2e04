/*
 * Fills a list of hot-city cards from an ElementHotCity and reports taps to the home UI
 * controller. setData copies the element's city list into cities. Binding and counting also read
 * the element's own list, so the two must stay the same length. A card's width and padding depend
 * on whether it is first, last or in the middle.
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
import com.oblarel.net.bean.HunterHomeHotCity;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.view.home.CityHunterNewHomeUiController;
import com.oblarel.view.home.holders.HolderItemHotCity;
import com.oblarel.view.home.items.ElementHotCity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class AdapterHotCity extends RecyclerView.Adapter {
    /**
     * Copy of the element's cities taken in setData; names come from here, while covers and the
     * item count come from hotCityElement.
     */
    private ArrayList<HunterHomeHotCity> cities = new ArrayList<>();
    private ElementHotCity hotCityElement;
    private Context context;
    private CityHunterNewHomeUiController uiController;

    public AdapterHotCity(Context context, CityHunterNewHomeUiController uiController) {
        this.context = context;
        this.uiController = uiController;
    }

    /**
     * The element must be non-null. Each call replaces both the stored element and the cities
     * list.
     */
    public void setData(ElementHotCity hotCityElement) {
        if (this.hotCityElement != hotCityElement) {
            this.hotCityElement = hotCityElement;
        }
        cities.clear();
        this.cities.addAll(hotCityElement.getCitys());
        notifyDataSetChanged();
        Logger.d("home", "setData = " + this.hotCityElement.getCitys().size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderItemHotCity(LayoutInflater.from(context).inflate(R.layout.hunter_home_hot_city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HolderItemHotCity itemHotCity = (HolderItemHotCity) holder;
        itemHotCity.name.setText(cities.get(position).getName());
        if (!TextUtils.isEmpty(hotCityElement.getCitys().get(position).getCover())) {
            FrescoManager.load(hotCityElement.getCitys().get(position).getCover()).into(itemHotCity.cover);
        }
        // The first card is 170dp wide with 20dp left padding. The last card, or any non-first
        // card when there are at most two, is 184dp with 18dp left and 20dp right padding. Middle
        // cards are 164dp with 14dp left padding. For example, with three cities, positions 0, 1
        // and 2 get 170, 164 and 184dp.
        if (position == 0) {
            itemHotCity.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 170.0F);
            itemHotCity.layout.setPadding(DisplayUtils.dpToPx(context, 20.0F), 0, 0, 0);
        } else if (position == getItemCount() - 1 || getItemCount() <= 2) {
            itemHotCity.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 184.0F);
            itemHotCity.layout.setPadding(DisplayUtils.dpToPx(context, 18.0F), 0, DisplayUtils.dpToPx(context, 20.0F), 0);
        } else {
            itemHotCity.layout.getLayoutParams().width = DisplayUtils.dpToPx(context, 164.0F);
            itemHotCity.layout.setPadding(DisplayUtils.dpToPx(context, 14.0F), 0, 0, 0);
        }

        // The listener captures the bound position, so the name and index passed to onItemAction
        // are those at bind time.
        itemHotCity.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                uiController.onItemAction(cities.get(position).getName(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads hotCityElement, which stays null until setData runs, so setData must be called
        // before the adapter is counted.
        Logger.d("home", "getItemCount = " + this.hotCityElement.getCitys().size());
        return this.hotCityElement.getCitys().size();
    }

}
