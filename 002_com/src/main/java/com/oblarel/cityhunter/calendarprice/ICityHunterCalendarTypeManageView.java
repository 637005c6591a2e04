/*
 * Callbacks for managing a list of sub-products: loading state, filling the list from a result,
 * refreshing it, messages and removing one price label.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityhunterSubProducts;

public interface ICityHunterCalendarTypeManageView {
    public void showLoading(boolean loading);
    public void initTypeList(NetCityhunterSubProducts subProducts);
    public void refreshTypeList();
    public void toastMsg(String msg);
    public void deleteType(NetCityHunterCalendarPriceLable priceLable);
}
