/*
 * Callbacks that a booking detail screen implements to receive the results of booking operations:
 * loaded info, rescheduling, order updates tagged with an operation code, travel-edit documents
 * and travel date changes, plus toast messages and hiding the loading indicator.
 */
package com.oblarel.cityhunter.bookintdetail;

import com.oblarel.net.bean.NetAppDocument;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.net.bean.NetPostReturn;

import java.util.List;

public interface IBookingDetailView {
    void showRescheduleResult(boolean result);
    void showBookingInfo(NetCityHunterBase<NetCityHunterOrderInfo> hunterBookingInfo);
    void showOrderUpdate(NetCityHunterBase<NetCityHunterOrderInfo> response,int operationCode);
    void showEditTravelAlertMsg(NetCityHunterBase<List<NetAppDocument>> documentList);
    void showChangeTravelDateSuccessAlert(NetCityHunterBase<NetPostReturn> result);
    void toastMsg(String msg);
    void hideLoading();
}
