/*
 * Callbacks for a screen listing sub-products, with an empty state, a loading indicator and short
 * messages.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityhunterSubProducts;

public interface CityHunterCalendarTypeView {
    public void showTypeList(NetCityhunterSubProducts subProducts);
    public void showEmptyView();
    public void hideEmptyView();
    public void showLoading(boolean show);
    public void toastMsg(String msg);
}
