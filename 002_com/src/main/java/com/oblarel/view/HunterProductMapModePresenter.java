/*
 * Owns a CompositeSubscription for product requests and a location receiver tied to the visible
 * phase. loadProducts runs the request on the io scheduler, unwraps it with HttpResultFunc and
 * updates the view on the main thread. On success the old products are cleared and the new list,
 * adapter data and count are shown; on error they are cleared and a message is shown. resume
 * registers the receiver and starts locating, and pause undoes both, so the two must come in
 * pairs. destroy cancels pending loads.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblarel.R;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.ApiException;
import com.oblarel.net.HttpResultFunc;
import com.oblarel.net.bean.NetCityHunterProductsMapMode;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the hunters' products of the map mode, by city or around a point, and hands the user's
 * location fixes to the view while it is showing.
 */
public class HunterProductMapModePresenter implements HunterProductMapModeContract.Presenter {
    private final Context context;
    private final HunterProductMapModeContract.View view;
    private final CityHunterApi api = ApiService.create(CityHunterApi.class);
    /**
     * Every load is added here so that destroy cancels them all at once. After unsubscribe, a
     * CompositeSubscription unsubscribes anything added later right away, so loads started after
     * destroy never reach the view.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final LocationCenter locationCenter;

    /**
     * The intent's content is ignored; each broadcast reads the latest fix from the shared
     * LocationCenter.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.markCurrentLocation(locationCenter.getLocation());
        }
    };

    public HunterProductMapModePresenter(Context context, HunterProductMapModeContract.View view) {
        this.context = context;
        this.view = view;
        // Passing the application context keeps the shared instance from referencing the screen's
        // context.
        locationCenter = LocationCenter.getInstance(context.getApplicationContext());
    }

    /**
     * A city name searches that city; otherwise the products within distance (m) of lat, lng.
     */
    public void loadProducts(String cityName, Double lat, Double lng, Integer distance, final boolean isFirstLoad) {
        subscriptions.add(api.getProductsMap(cityName, lat, lng, distance)
                .map(new HttpResultFunc<NetCityHunterProductsMapMode>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NetCityHunterProductsMapMode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.clearProducts();
                        // An ApiException's own message is shown. Any other failure, such as a
                        // network or parse error, shows the generic network text.
                        view.showErrorMessage(e instanceof ApiException ? e.getMessage()
                                : context.getString(R.string.toast_error_network));
                    }

                    @Override
                    public void onNext(NetCityHunterProductsMapMode data) {
                        // Clearing first makes each load replace the shown products rather than
                        // add to them. isFirstLoad reaches only showHunterProducts.
                        view.clearProducts();
                        view.showHunterProducts(data.hunterProducts, isFirstLoad);
                        view.addDataToAdapter(data.hunterProducts);
                        view.showHunterProductCount(data.getTotalProductCount());
                    }
                }));
    }

    public void resume() {
        // Updates arrive only between resume and pause. unregisterReceiver throws
        // IllegalArgumentException if pause runs without a prior resume.
        context.registerReceiver(locationReceiver, new IntentFilter("action_location_change"));
        locationCenter.startLocating();
        // Marks the last known location at once instead of waiting for the next broadcast.
        view.markCurrentLocation(locationCenter.getLocation());
    }

    public void pause() {
        context.unregisterReceiver(locationReceiver);
        locationCenter.stopLocating();
    }

    public void destroy() {
        // Leaves the receiver alone; it must already have been unregistered by pause.
        subscriptions.unsubscribe();
    }
}
