/*
 * Handles the reply to a label delete request and reports it through the view of a
 * CityHunterCalendarTypePresenter. Every outcome turns loading off; a status 0 body whose data
 * status is "success" shows the empty view, other replies toast a message, and HTTP or transport
 * failures hide the empty view instead.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetPostReturn;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CityHunterCalendarTypeDeleteCallback implements Callback<NetCityHunterBase<NetPostReturn>> {

    /**
     * Must be assigned before the request completes, because every branch below reaches the view
     * through this presenter's view field.
     */
    CityHunterCalendarTypePresenter presenter;

    @Override
    public void onResponse(Call<NetCityHunterBase<NetPostReturn>> call, Response<NetCityHunterBase<NetPostReturn>> response) {
        if (response == null || !response.isSuccessful() || response.body() == null) {
            // error
            presenter.view.hideEmptyView();
            presenter.view.showLoading(false);
        } else {
            if (response.body().status == 0) {
                // success
                if (response.body().data.status.equals("success")) {
                    presenter.view.showLoading(false);
                    presenter.view.showEmptyView();
                } else {
                    presenter.view.toastMsg("删除活动档期失败");
                    presenter.view.showLoading(false);
                }
            } else {
                // fail
                presenter.view.toastMsg(response.body().message);
                presenter.view.showLoading(false);
            }
        }
    }

    @Override
    public void onFailure(Call<NetCityHunterBase<NetPostReturn>> call, Throwable t) {
        // error
        presenter.view.hideEmptyView();
        presenter.view.showLoading(false);
    }
}
