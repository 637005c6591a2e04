/*
 * Callbacks the check-in presenter uses for the loading state, network errors, the loaded order
 * list and the submit result.
 */
package com.oblarel.cityhunter.checkin;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCheckInOrder;

public interface ICheckInView {
    void showNetworkError();

    void checkInReturn(NetCityHunterBase<NetCityHunterCheckInOrder> response);

    void showCheckInList(NetCityHunterBase<NetCityHunterCheckInOrder> response);

    void showLoading(boolean show);
}
