/*
 * Loads a product's price labels and saves calendar dates together with labels, reporting through
 * a CityHunterCalendarTypeView. Both requests turn loading on before sending and off in every
 * callback branch. HTTP or transport errors hide the empty view, and a body status other than 0
 * toasts the server's message. A save counts as done only when the status is 0 and the data status
 * is "success", which shows the empty view.
 */
package com.oblarel.cityhunter.calendarprice;

import com.alibaba.fastjson.JSON;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityHunterPriceDate;
import com.oblarel.net.bean.NetCityhunterSubProducts;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.net.retrofit.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityHunterCalendarTypePresenter {

    /**
     * Package-visible; CityHunterCalendarTypeDeleteCallback reports through this field as well.
     */
    CityHunterCalendarTypeView view;

    private HunterPriceDateApi api;

    public CityHunterCalendarTypePresenter(CityHunterCalendarTypeView view) {
        this.view = view;
        api = ApiService.create(HunterPriceDateApi.class);
    }

    public void getSubProducts(long productId) {
        this.view.showLoading(true);
        api.getSubProducts(productId).enqueue(new Callback<NetCityHunterBase<NetCityhunterSubProducts>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetCityhunterSubProducts>> call, Response<NetCityHunterBase<NetCityhunterSubProducts>> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    // error
                    view.hideEmptyView();
                    view.showLoading(false);
                } else {
                    if (response.body().status == 0) {
                        // success
                        view.showLoading(false);
                        // showTypeList receives the whole sub-products payload, after loading has
                        // been hidden.
                        view.showTypeList(response.body().data);
                    } else {
                        // fail
                        view.toastMsg(response.body().message);
                        view.showLoading(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<NetCityhunterSubProducts>> call, Throwable t) {
                // error
                view.hideEmptyView();
                view.showLoading(false);
            }
        });
    }

    public void saveCalendarPrices(long productId, ArrayList<NetCityHunterCalendarDates> dates, ArrayList<NetCityHunterCalendarPriceLable> labels) {
        view.showLoading(true);
        // Dates and labels are copied into one NetCityHunterPriceDate, which must already provide
        // both lists. Fastjson then serializes it into the single JSON string argument of the
        // request.
        NetCityHunterPriceDate urlParam = new NetCityHunterPriceDate();
        urlParam.dates.addAll(dates);
        urlParam.price_labels.addAll(labels);
        api.saveSubProducts(productId, JSON.toJSONString(urlParam)).enqueue(new Callback<NetCityHunterBase<NetPostReturn>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetPostReturn>> call, Response<NetCityHunterBase<NetPostReturn>> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    // error
                    view.hideEmptyView();
                    view.showLoading(false);
                } else {
                    if (response.body().status == 0) {
                        // success
                        if (response.body().data.status.equals("success")) {
                            view.showLoading(false);
                            view.showEmptyView();
                        } else {
                            view.toastMsg("活动价格保存失败");
                            view.showLoading(false);
                        }
                    } else {
                        // fail
                        view.toastMsg(response.body().message);
                        view.showLoading(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<NetPostReturn>> call, Throwable t) {
                // error
                view.hideEmptyView();
                view.showLoading(false);
            }
        });
    }
}
