/*
 * What a detail screen must offer: receive the detail data and show or hide loading.
 */
package com.oblarel.cityhunter.evaluate;

import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;

public interface IEvaluateDetailUi {
    void setData(NetCityHunterBase<EvaluateDetail> data);

    void showLoading();

    void hideLoading();
}
