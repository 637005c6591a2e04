/*
 * Actions a detail screen asks of its controller: load, avatar tap, share and retry.
 */
package com.oblarel.cityhunter.evaluate;

import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;

public interface IEvaluateDetailController {
    void loadDetail();

    void onAvatarClicked(long hunterId);

    void onEvaluateShare(NetCityHunterBase<EvaluateDetail> data);

    void onRetry();
}
