/*
 * Relays the outcome of a Retrofit spot-list call to a SpotListModelCallback: a successful
 * response passes on the body's data, an unsuccessful one reports code 2 with the body's message
 * or an empty string, and a transport failure reports code 1; requestId is passed back each time.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.SpotList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SpotListCallback implements Callback<NetCityHunterBase<SpotList>> {
    /**
     * Both fields must be assigned before the call finishes, since the constructor leaves them
     * unset.
     */
    ISpotListModel.SpotListModelCallback callback;
    int requestId;

    SpotListCallback() {
    }

    @Override
    public void onResponse(Call<NetCityHunterBase<SpotList>> call, Response<NetCityHunterBase<SpotList>> response) {
        if (response.isSuccessful()) {
            this.callback.onSuccess(response.body().data, this.requestId);
        } else {
            // error responses usually carry no parsed body
            NetCityHunterBase<SpotList> body = response.body();
            this.callback.onError(2, body != null ? body.message : "", this.requestId);
        }
    }

    @Override
    public void onFailure(Call<NetCityHunterBase<SpotList>> call, Throwable t) {
        this.callback.onError(1, "网络错误", this.requestId);
    }
}
