/*
 * Builds one save request from a product id, a list of dates and a single price, and sends it
 * asynchronously through a Retrofit service. Results go back through CityHunterCalendarPriceView.
 * Loading is shown before the call and hidden on every response and failure path. Only an HTTP
 * success with a body status of 0 and a data status of "success" shows the apply dialog; other
 * outcomes show an error toast.
 */
package com.oblarel.cityhunter.calendarprice;

import com.alibaba.fastjson.JSON;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityHunterPriceDate;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.net.retrofit.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 日历管理费用设置业务层
 */
public class CityHunterCalendarPricePresenter {

    private HunterPriceDateApi priceDateApi;
    private CityHunterCalendarPriceView view;

    public CityHunterCalendarPricePresenter(CityHunterCalendarPriceView v) {
        // ApiService.create gives the Retrofit implementation of HunterPriceDateApi.
        priceDateApi = ApiService.create(HunterPriceDateApi.class);
        this.view = v;
    }

    public void savePrice(long productId, ArrayList<NetCityHunterCalendarDates> dates, double price) {
        view.showLoading(true);

        // Every selected date gets this single label, which carries only the price; its other
        // fields keep their defaults.
        NetCityHunterCalendarPriceLable priceLable = new NetCityHunterCalendarPriceLable();
        priceLable.price = price;

        NetCityHunterPriceDate netCityHunterPriceDate = new NetCityHunterPriceDate();
        netCityHunterPriceDate.dates.addAll(dates);
        netCityHunterPriceDate.price_labels.add(priceLable);

        // fastjson serialises the dates and labels into one JSON string, sent alongside the
        // product id.
        String param = JSON.toJSONString(netCityHunterPriceDate);
        Call<NetCityHunterBase<NetPostReturn>> call = priceDateApi.saveSubProducts(productId, param);
        call.enqueue(new Callback<NetCityHunterBase<NetPostReturn>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetPostReturn>> call,
                                   Response<NetCityHunterBase<NetPostReturn>> response) {
                // A missing or non-2xx response, or one with no body, is reported as a network
                // error.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    view.showNetworkError();
                    view.showLoading(false);
                    return;
                }

                // A body status of 0 means the server handled the request, but data.status must
                // still be "success".
                if (response.body().status == 0) {
                    if (response.body().data.status.equals("success")) {
                        view.showLoading(false);
                        view.showApplyDialog();

                    } else {
                        view.toastMsg("活动价格保存失败");
                        view.showLoading(false);
                    }

                } else {
                    // A non-zero status shows the server's own message.
                    view.toastMsg(response.body().message);
                    view.showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<NetPostReturn>> call, Throwable t) {
                // Transport errors such as no connection end up here.
                view.showNetworkError();
                view.showLoading(false);
            }
        });
    }
}
