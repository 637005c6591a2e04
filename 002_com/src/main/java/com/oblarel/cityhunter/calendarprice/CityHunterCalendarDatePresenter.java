/*
 * Fetches and deletes a product's priced calendar dates through a Retrofit service and reports
 * each outcome to a CityHunterCalendarDateView. Each public method turns loading on, enqueues an
 * asynchronous call, and turns loading off again in every callback branch. A call counts as
 * successful only when HTTP succeeded, a body exists and the body's status is 0. A body with
 * another status passes its message to toastMsg, while a missing body or a transport failure calls
 * showNetworkError.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterPriceDateList;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityHunterCalendarDatePresenter {
    private CityHunterCalendarDateView mView;

    /**
     * The API proxy is created once per presenter, and both requests go through it.
     */
    private HunterPriceDateApi mApi = ApiService.create(HunterPriceDateApi.class);

    public CityHunterCalendarDatePresenter(CityHunterCalendarDateView view) {
        mView = view;
    }

    /**
     * Loading is hidden on every outcome; the list is shown only when the call succeeds, has a body
     * and that body's status is 0.
     */
    public void getPriceDates(long productId) {
        mView.showLoading(true);
        mApi.getPriceDates(productId)
                .enqueue(new Callback<NetCityHunterBase<NetCityHunterPriceDateList>>() {
                    @Override
                    public void onResponse(Call<NetCityHunterBase<NetCityHunterPriceDateList>> call, Response<NetCityHunterBase<NetCityHunterPriceDateList>> response) {
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().status == 0) {
                            mView.showLoading(false);
                            mView.showDateList(response.body().data);
                        } else {
                            // Retrofit leaves the body null for non-2xx responses, so this mainly
                            // separates a server status error that carries a message from a
                            // response with no body, which is reported as a network error.
                            if (response != null && response.body() != null) {
                                mView.toastMsg(response.body().message);
                            } else {
                                mView.showNetworkError();
                            }
                            mView.showLoading(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<NetCityHunterBase<NetCityHunterPriceDateList>> call, Throwable t) {
                        mView.showNetworkError();
                        mView.showLoading(false);
                    }
                });
    }

    public void deleteDates(long productId, ArrayList<NetCityHunterCalendarDates> selectedDates) {
        mView.showLoading(true);

        // Each selected range is expanded into single-day strings by Utility.getDateRange and
        // joined with commas. For example, ranges of two days and one day produce three
        // comma-separated days.
        StringBuilder builder = new StringBuilder();
        for (NetCityHunterCalendarDates date : selectedDates) {
            for (String dateStr : Utility.getDateRange(date.start, date.end)) {
                builder.append(dateStr);
                builder.append(",");
            }
        }

        // An empty selection sends no request and only clears loading; otherwise the trailing
        // comma is removed by cutting the string at length minus one.
        if (builder.length() > 0) {
            mApi.deletePriceDates(productId, builder.toString().substring(0, builder.length() - 1))
                    .enqueue(new Callback<NetCityHunterBase<NetPostReturn>>() {
                        @Override
                        public void onResponse(Call<NetCityHunterBase<NetPostReturn>> call, Response<NetCityHunterBase<NetPostReturn>> response) {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                // Deletion needs two checks: the envelope status must be 0 and the
                                // payload's own status must equal "success". Only then is
                                // onDeleteSuccess called, which lets the view reload.
                                if (response.body().status == 0) {
                                    if (response.body().data.status.equals("success")) {
                                        mView.showLoading(false);
                                        mView.onDeleteSuccess();
                                    } else {
                                        // A payload status other than "success" shows this fixed
                                        // message instead of the server's text.
                                        mView.toastMsg("删除活动档期失败");
                                        mView.showLoading(false);
                                    }
                                } else {
                                    mView.toastMsg(response.body().message);
                                    mView.showLoading(false);
                                }
                            } else {
                                mView.showNetworkError();
                                mView.showLoading(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<NetCityHunterBase<NetPostReturn>> call, Throwable t) {
                            mView.showNetworkError();
                            mView.showLoading(false);
                        }
                    });
        } else {
            mView.showLoading(false);
        }
    }
}
