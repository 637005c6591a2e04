/*
 * Handles the network side of price label editing for an ICityHunterCalendarTypeManageView. It
 * loads a product's labels, sends creates and renames as separate concurrent requests, and deletes
 * single labels. saveTypes records each request in flight in pendingCalls, and the callback that
 * empties the set triggers a fresh getSubProducts, which replaces the view's lists and hides
 * loading. HTTP or transport errors call refreshTypeList, while a body status other than 0 toasts
 * the server's message.
 */
package com.oblarel.cityhunter.calendarprice;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.net.bean.NetCityhunterSubProduct;
import com.oblarel.net.bean.NetCityhunterSubProducts;
import com.oblarel.net.bean.NetPostReturn;
import com.oblarel.net.retrofit.ApiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityHunterCalendarTypeManagePresenter {

    private ICityHunterCalendarTypeManageView view;
    /**
     * Created once per presenter through ApiService; every request below goes through it.
     */
    private HunterPriceDateApi api;
    // 保存正在进行中的call
    private Set<Call> pendingCalls = Collections.synchronizedSet(new HashSet<Call>());

    public CityHunterCalendarTypeManagePresenter(ICityHunterCalendarTypeManageView view) {
        this.view = view;
        this.api = ApiService.create(HunterPriceDateApi.class);
    }

    public void getSubProducts(long productId) {
        // Loading is turned off only in the callbacks, so every branch below ends with
        // showLoading(false).
        view.showLoading(true);
        api.getSubProducts(productId).enqueue(new Callback<NetCityHunterBase<NetCityhunterSubProducts>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetCityhunterSubProducts>> call, Response<NetCityHunterBase<NetCityhunterSubProducts>> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    // error
                    view.refreshTypeList();
                    view.showLoading(false);
                } else {
                    if (response.body().status == 0) {
                        // success
                        view.showLoading(false);
                        // Status 0 means success; the returned price_labels become the view's new
                        // saved and editable lists.
                        view.initTypeList(response.body().data);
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
                view.refreshTypeList();
                view.showLoading(false);
            }
        });
    }

    // 一次性保存所有变更过的Label
    public void saveTypes(final long productId, final ArrayList<NetCityHunterCalendarPriceLable> labels) {
        // Loading stays on across the whole batch. These callbacks never hide it, so only the
        // final getSubProducts turns it off.
        view.showLoading(true);
        for (NetCityHunterCalendarPriceLable label: labels) {
            Call<NetCityHunterBase<NetCityhunterSubProduct>> call;
            // 新建label
            if (label.isNewAdd) {
                call = api.createPriceLabel(productId, label.name);
                // Registered before enqueue. Each callback removes its own call, and the removal
                // that empties the set starts the single refetch. Example: with a create and a
                // rename pending, the first reply leaves one call and the second empties the set
                // and reloads.
                pendingCalls.add(call);
                call.enqueue(new Callback<NetCityHunterBase<NetCityhunterSubProduct>>() {
                    @Override
                    public void onResponse(Call<NetCityHunterBase<NetCityhunterSubProduct>> call, Response<NetCityHunterBase<NetCityhunterSubProduct>> response) {
                        // Errors and non-zero statuses are reported but do not stop the batch; the
                        // call still leaves pendingCalls below.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            // error
                            view.refreshTypeList();
                        } else {
                            if (response.body().status != 0) {
                                // fail
                                view.toastMsg(response.body().message);
                            }
                        }
                        // Retrofit hands back the enqueued Call, so this removes the entry added
                        // before enqueue.
                        pendingCalls.remove(call);
                        if (pendingCalls.isEmpty()) {
                            getSubProducts(productId);
                        }
                    }

                    @Override
                    public void onFailure(Call<NetCityHunterBase<NetCityhunterSubProduct>> call, Throwable t) {
                        view.refreshTypeList();
                        pendingCalls.remove(call);
                        if (pendingCalls.isEmpty()) {
                            getSubProducts(productId);
                        }
                    }
                });
            } else {
                // 更新label
                call = api.renamePriceLabel(productId, label.name, label.id);
                pendingCalls.add(call);
                call.enqueue(new Callback<NetCityHunterBase<NetCityhunterSubProduct>>() {
                    @Override
                    public void onResponse(Call<NetCityHunterBase<NetCityhunterSubProduct>> call, Response<NetCityHunterBase<NetCityhunterSubProduct>> response) {
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            // error
                            view.refreshTypeList();
                        } else {
                            if (response.body().status != 0) {
                                // fail
                                view.toastMsg(response.body().message);
                            }
                        }
                        pendingCalls.remove(call);
                        if (pendingCalls.isEmpty()) {
                            getSubProducts(productId);
                        }
                    }

                    @Override
                    public void onFailure(Call<NetCityHunterBase<NetCityhunterSubProduct>> call, Throwable t) {
                        view.refreshTypeList();
                        pendingCalls.remove(call);
                        if (pendingCalls.isEmpty()) {
                            getSubProducts(productId);
                        }
                    }
                });
            }
        }
    }

    public void deleteLabel(long productId, final NetCityHunterCalendarPriceLable label) {
        view.showLoading(true);
        // Only the label's id is sent, but the whole label object is kept for the success path.
        api.deletePriceLabel(productId, label.id).enqueue(new Callback<NetCityHunterBase<NetPostReturn>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetPostReturn>> call, Response<NetCityHunterBase<NetPostReturn>> response) {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    // error
                    view.refreshTypeList();
                    view.showLoading(false);
                } else {
                    if (response.body().status == 0) {
                        // success
                        view.showLoading(false);
                        // On status 0 the view removes the label locally through deleteType
                        // instead of refetching.
                        view.deleteType(label);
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
                view.refreshTypeList();
                view.showLoading(false);
            }
        });
    }
}
