/*
 * Callbacks the presenter drives: show a loaded date list, toggle loading, confirm a deletion, and
 * report network or server messages.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityHunterPriceDateList;

public interface CityHunterCalendarDateView {

    void showDateList(NetCityHunterPriceDateList dateList);

    void showLoading(boolean isShow);

    void onDeleteSuccess();

    void showNetworkError();

    void toastMsg(String msg);
}
