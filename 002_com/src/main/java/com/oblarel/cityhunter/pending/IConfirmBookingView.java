/*
 * Callbacks a presenter uses to drive a list of pending orders: show a parsed list, report a
 * network error, toggle the refresh spinner, and open one order.
 */
package com.oblarel.cityhunter.pending;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;

public interface IConfirmBookingView {
    void showList(NetCityHunterBase<NetCityHunterPendingOrderList> orderList);

    void showNetworkError();

    void showRefreshing(boolean refreshing);

    void openDetail(NetCityHunterPendingOrder pendingOrder);
}
