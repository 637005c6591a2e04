/*
 * Callbacks ConfirmReschedulePresenter drives with a parsed list or a network error; unlike its
 * sibling views, it has no spinner method.
 */
package com.oblarel.cityhunter.pending;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrder;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;

public interface IConfirmRescheduleView {
    void showList(NetCityHunterBase<NetCityHunterPendingOrderList> orderList);

    void showNetworkError();

    void openDetail(NetCityHunterPendingOrder pendingOrder);
}
