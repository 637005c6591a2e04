/*
 * Declares what a map-mode product view must support: showing, appending and clearing products,
 * marking the user's location, and showing a count or an error; Presenter declares nothing.
 */
package com.oblarel.view;

import android.location.Location;

import com.oblarel.net.bean.NetCityHunterProduct;

import java.util.List;

public interface HunterProductMapModeContract {
    interface View {
        void showHunterProducts(List<NetCityHunterProduct> data, boolean isFirstLoad);

        void addDataToAdapter(List<NetCityHunterProduct> data);

        void clearProducts();

        void markCurrentLocation(Location location);

        void showHunterProductCount(int size);

        void showErrorMessage(String message);
    }

    interface Presenter {
    }
}
