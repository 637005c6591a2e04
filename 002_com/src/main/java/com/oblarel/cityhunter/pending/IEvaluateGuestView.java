/*
 * Callbacks EvaluateGuestPresenter drives; openDetail takes only the order id, which the fragment
 * forwards to the evaluation screen.
 */
package com.oblarel.cityhunter.pending;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterPendingOrderList;

/**
 * Description：待评价房客
 */

public interface IEvaluateGuestView {
    void showList(NetCityHunterBase<NetCityHunterPendingOrderList> orderList);

    void showNetworkError();

    void showRefreshing(boolean refreshing);

    void openDetail(long orderId);
}
