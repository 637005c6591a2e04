/*
 * Declares the screen operations used in this feature. HuntersProductPresenter calls
 * showProductList, showRefreshing and showNetworkError, while the fragment's adapter calls
 * openProductDetail.
 */
package com.oblarel.cityhunter.hunterproduct;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterHunterProduct;
import com.oblarel.net.bean.NetCityHunterListBase;

public interface IHuntersProductView {
    void showProductList(NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>> response);

    void showRefreshing(boolean refreshing);

    void openProductDetail(long product_id);

    void showNetworkError();
}
