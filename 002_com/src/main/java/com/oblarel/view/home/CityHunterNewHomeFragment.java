/*
 * Runs the city home screen: it picks a city, loads that city's home sections and filter metadata,
 * and hands them to CityHunterNewHomeUi, which calls back through CityHunterNewHomeUiController.
 * The city starts as the one saved in shared preferences and is replaced by the device's located
 * city once a coordinate lookup succeeds, or by the user's pick from CityFilterActivity. Locating
 * takes a cached fix if one exists; otherwise it listens for a location broadcast under a 10
 * second timeout, and success, failure and timeout all end in initData. Metadata is cached per
 * city name, and bus events from other screens patch the list in place. BtsUtil builds the source
 * tags passed to the screens this one opens.
 */
package com.oblarel.view.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.oblarel.R;
import com.oblarel.im.base.BaseFragment;
import com.oblarel.im.base.RxBus;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.CityHunterMetaDatas;
import com.oblarel.net.bean.ElementSpotItem;
import com.oblarel.net.bean.HunterHomeBannerItem;
import com.oblarel.net.bean.HunterHomeData;
import com.oblarel.net.bean.HunterHomeElement;
import com.oblarel.net.bean.HunterHomeElementItem;
import com.oblarel.net.bean.HunterHomeHotCity;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.bean.NetCityName;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.CityFilterActivity;
import com.oblarel.view.CityHunterMoreProductActivity;
import com.oblarel.view.LoginActivity;
import com.oblarel.view.SearchHomeActivity;
import com.oblarel.view.SpotDisplaysDetailsActivity;
import com.oblarel.view.SpotListActivity;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.ViewHolderOtherHeader;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.home.items.ElementBanner;
import com.oblarel.view.home.items.ElementHotCity;
import com.oblarel.view.home.items.ElementHunter;
import com.oblarel.view.home.items.ElementHunterItem;
import com.oblarel.view.home.items.ElementProduct;
import com.oblarel.view.home.items.ElementSpots;
import com.oblarel.view.home.items.IHunterHomeItem;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CityHunterNewHomeFragment extends BaseFragment implements CityHunterNewHomeUiController {
    /**
     * Created in onViewCreated, so it is only usable from onActivityCreated on; every UI call
     * below relies on that order.
     */
    CityHunterNewHomeUi ui;
    /**
     * Metadata of the current city; it is set to null while a fresh request is in flight, and
     * openCityFilter uses that null to fetch the data before opening the filter.
     */
    private CityHunterMetaDatas metaDatas;
    private String locatedCityName;
    private Timer locationTimer;
    /**
     * Location state shared with CityFilterActivity and the state broadcast: -1 means failed or
     * unknown, 0 means a fix is being waited for, 1 means a city was located or chosen as located.
     */
    private int locState = -1;
    private ILocationCenter locationCenter = null;
    /**
     * True only between registering the location receiver and handling its first broadcast or the
     * timeout; it keeps startLocating from starting a second wait.
     */
    private boolean locating = false;
    /**
     * Tab last chosen in the city filter, sent back to it so it reopens on the same tab.
     */
    private int selectedTab = 0;
    /**
     * Created with the fragment, so it handles messages on the thread that built the fragment,
     * while the timeout TimerTask posts to it from the Timer's own thread.
     */
    private final MyHandler handler = new MyHandler(this);
    CompositeSubscription subscriptions;
    /**
     * Tracks registration so the receiver is unregistered at most once, whether locating ends by
     * broadcast, timeout or onDestroy.
     */
    boolean receiverRegistered;

    private MetaDataCache metaDataCache;
    private SharedPreferences preferences;
    private double latitude;
    private double longitude;
    /**
     * Current city name; it is also the value getCityId returns and the key for metadata and tags.
     */
    private String cityName;
    private CityHunterApi cityHunterApi;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_home;
    }

    public static CityHunterNewHomeFragment newInstance() {
        CityHunterNewHomeFragment fragment = new CityHunterNewHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the saved city must be read before initApi and before any data load,
        // since initData and the tag helpers all read cityName.
        locationCenter = LocationCenter.getInstance(getActivity());
        cityName = loadHistoryCity();
        initApi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ui = new CityHunterNewHomeUi(getActivity(), view, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner stays on until a home request finishes; locating may take up to the 10
        // second timeout before initData runs.
        ui.showLoading(true);
        startLocating();
        subscriptions = new CompositeSubscription();
        // Each bus event type is handled independently, so one object matching several checks
        // would trigger each matching branch.
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof LoginActivity.UserLoginEvent || o instanceof LoginActivity.UserLogoutEvent){
                    // A login change reloads the whole list, since per-user fields such as liked
                    // and followed come from the server.
                    initData(true);
                }
                if (o instanceof WishDetailActivity.DeleteProductEvent) {
                    WishDetailActivity.DeleteProductEvent event = (WishDetailActivity.DeleteProductEvent) o;
                    // A single deleted product is wrapped in a one-item list so the same UI call
                    // serves single and bulk deletions.
                    ArrayList<Long> ids = new ArrayList<>();
                    ids.add(event.getProductId());
                    ui.updateDeleteWishes(ids);
                }
                if (o instanceof WishDetailActivity.DeleteWishEvent) {
                    WishDetailActivity.DeleteWishEvent event = (WishDetailActivity.DeleteWishEvent) o;
                    ArrayList<Long> ids = new ArrayList<>();
                    ids.addAll(event.getProductIds());
                    ui.updateDeleteWishes(ids);
                }
                if (o instanceof CreateWishActivity.CreateWishEvent) {
                    ui.updateAddWish((CreateWishActivity.CreateWishEvent) o);
                }
                if (o instanceof ViewHolderOtherHeader.FollowEvent) {
                    ViewHolderOtherHeader.FollowEvent event = (ViewHolderOtherHeader.FollowEvent) o;
                    ui.setWishState(event.getUserId(), event.getFollowed());
                }
            }
        }));
    }

    public void initData(boolean refresh) {
        // Both requests use the same city name; the metadata load uses type 2, which only stores
        // the result and opens nothing.
        ui.setCityTitle(cityName);
        loadHomeData(cityName, refresh);
        loadMetaDatas(cityName, 2);
    }

    @Override
    public void onCityTitleClicked() {
        // Clicks are ignored while loading, so the filter cannot be opened against a city whose
        // data is still arriving.
        if (ui.isLoading()) {
            return;
        }
        openCityFilter();
    }

    @Override
    public void onSearchClicked() {
        SearchHomeActivity.start(getActivity(), cityName, BtsUtil.searchTag(cityName));
    }

    @Override
    public void onItemAction(String title, int elementIndex) {
        switchCity(title);
    }

    @Override
    public void onItemClicked(String moreUrl, String elementTitle, int elementIndex) {
        CityHunterMoreProductActivity.start(getActivity(), moreUrl, elementTitle, true, BtsUtil.cityMoreTag(cityName, elementTitle));
    }

    /**
     * The target string must be a numeric user id, since Long.valueOf throws NumberFormatException
     * otherwise; empty strings return early.
     */
    @Override
    public void onItemLiked(String targteUrl, String elementTitle, int elementIndex) {
        if (TextUtils.isEmpty(targteUrl)) {
            return;
        }
        UserInfoActivity.startWithSource(getActivity(), Long.valueOf(targteUrl), BtsUtil.baseTag(cityName, elementTitle));
    }

    @Override
    public void onWishChanged(long userId, String elementTitle, int index) {
        UserInfoActivity.startWithSource(getActivity(), userId, BtsUtil.indexedBaseTag(cityName, elementTitle, index));
    }

    @Override
    public void onBannerClicked(String target) {
        WebViewActivity.start(getActivity(), target);
    }

    @Override
    public void onItemShared(String poi, String elementTitle, int index) {
        SpotDisplaysDetailsActivity.launchWithSpot(getActivity(), poi,BtsUtil.itemTag(cityName,elementTitle,index));
    }

    @Override
    public void reloadList() {
        // Reload and pull-to-refresh differ only in the refresh flag, which decides whether the
        // loading spinner is shown when the request starts.
        initData(true);
    }

    @Override
    public void onRefresh() {
        initData(false);
    }

    @Override
    public void onItemSelected(String moreUrl, String elementTitle) {
        SpotListActivity.startWithUrl(getActivity(), moreUrl, BtsUtil.moreTag(cityName, elementTitle));
    }

    @Override
    public String getCityId() {
        return cityName;
    }

    private void initApi() {
        cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    private void broadcastLocationState(int state, String cityname) {
        // Skips the broadcast when the fragment is no longer active, because getActivity() could
        // then be null.
        if (!Utility.isFragmentActive(this)) {
            return;
        }
        Intent intent = new Intent();
        // Keys match those openCityFilter puts into the filter intent, so listeners get the same
        // state and city as the filter screen.
        intent.setAction("action_location_state_change");
        intent.putExtra("key_loc_state", state);
        intent.putExtra("key_loc_cityname", cityname);
        getActivity().sendBroadcast(intent);
    }

    private void requestCityByLocation(double latitude, double longitude) {
        // Coordinates are sent as one "lat,lng" string, for example 31.2 and 121.5 become
        // "31.2,121.5".
        cityHunterApi.getCityByLatLng(latitude + "," + longitude).enqueue(new Callback<NetCityName>() {
            @Override
            public void onResponse(Call<NetCityName> call, Response<NetCityName> response) {
                // Network callbacks may arrive after the fragment is gone; returning here keeps UI
                // and getActivity() calls off a detached fragment.
                if (!Utility.isFragmentActive(CityHunterNewHomeFragment.this)) {
                    return;
                }
                if (response == null || response.body() == null) {
                    onLocationFailed();
                } else {
                    // This local cityName shadows the field, so the comparison below checks the
                    // name returned by the server.
                    String cityName = response.body().getCityName();
                    if (response.isSuccessful()) {
                        onLocateCitySuccess(cityName);
                    } else {
                        // When the server names the default city that loadHistoryCity falls back
                        // to, the home is loaded at once; onLocationFailed then runs as well.
                        if ("全部城市".equals(cityName)) {
                            initData(true);
                        } else {
                            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
                        }
                        onLocationFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<NetCityName> call, Throwable t) {
                if (!Utility.isFragmentActive(CityHunterNewHomeFragment.this)) {
                    return;
                }
                onLocationFailed();
                // Here cityName is the fragment's field, since onFailure has no response; so the
                // toast is skipped only while the current city is still the default.
                if ("全部城市".equals(cityName)) {
                    initData(true);
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
                }
            }
        });
    }

    /**
     * Sets state 1 before either branch so the broadcast below reports the located city. A
     * different city is saved and loaded through switchCity; the same city just reloads.
     */
    public void onLocateCitySuccess(String cityName) {
        locatedCityName = cityName;
        locState = 1;
        // this.cityName is never null here, because loadHistoryCity supplies a default when
        // nothing is saved.
        if (!this.cityName.equals(locatedCityName)) {
            switchCity(locatedCityName);
        } else {
            initData(true);
        }
        broadcastLocationState(locState, locatedCityName);
    }

    private void switchCity(String cityName) {
        // Saving before loading means the next launch starts from this city even if the load
        // fails.
        this.cityName = cityName;
        saveHistoryCity(this.cityName);
        initData(true);
    }


    private void onLocationFailed() {
        // The home still loads on failure, using whatever city is current, usually the saved one.
        initData(true);
        locationCenter.stopLocating();
        // The receiver is unregistered only if a wait was started; a failure from a cached fix or
        // from no network never registered it.
        if (locating) {
            unregisterLocationReceiver();
            locating = false;
        }

        locState = -1;
        locatedCityName = "";
        broadcastLocationState(locState, locatedCityName);
    }

    private String loadHistoryCity() {
        // The same preference file and key are used by saveHistoryCity, so the two stay in step.
        preferences = getActivity().getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);
        // The default city name applies on first launch or when nothing has been saved yet.
        String historyCity = preferences.getString("cityhunter_history_city", "全部城市");
        return historyCity;
    }

    private void saveHistoryCity(String city) {
        preferences = getActivity().getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);
        // commit writes synchronously, so the saved city is on disk before initData starts the
        // next request.
        preferences.edit().putString("cityhunter_history_city", city).commit();
    }

    public void openCityFilter() {
        // Without metadata the filter has no city lists, so type 10 is requested and
        // onMetaDatasLoaded calls this method again once the data arrives.
        if (metaDatas == null) {
            loadMetaDatas(cityName, 10);
            return;
        }
        Intent intent = new Intent(getActivity(), CityFilterActivity.class);
        intent.putExtra("meta_datas_home", metaDatas.city_data.getDomesticCity());
        intent.putExtra("meta_datas_oversea", metaDatas.city_data.getOverseaCity());
        intent.putExtra("key_loc_state", locState);
        // An empty string is sent rather than null when no city has been located yet.
        intent.putExtra("key_loc_cityname", locatedCityName == null ? "" : locatedCityName);
        intent.putExtra("key_which_tab", selectedTab);
        // Request code 0 is the one onActivityResult matches to read the chosen city.
        getActivity().startActivityForResult(intent, 0);
        getActivity().getParent().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void startLocating() {
        // A cached fix skips the receiver and the timer and goes straight to the coordinate
        // lookup.
        Location location = locationCenter.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            requestCityByLocation(latitude, longitude);
        } else if (!locating && Utility.isNetworkConnected(getActivity())) {
            registerLocationReceiver();
            locating = true;
            locationCenter.startLocating();
            locationTimer = new Timer();
            // State 0 marks an open wait; it is what CityFilterActivity receives if the filter is
            // opened before the wait ends.
            locState = 0;
            // Gives up on locating if no location arrives within 10 seconds
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    // arg1 8 is the value MyHandler maps to onLocationFailed.
                    message.arg1 = 8;
                    handler.sendMessage(message);
                }
            };
            locationTimer.schedule(task, 10 * 1000);
        } else {
            onLocationFailed();
        }
    }

    private void reloadData() {
        // Uses type 2, so the metadata is only cached and stored, with no filter opened.
        loadMetaDatas(cityName, 2);
    }

    private void loadMetaDatas(final String cityName, final int type) {
        // Created lazily, so the cache lives as long as the fragment and holds every city loaded
        // so far, with no eviction in this class.
        if (metaDataCache == null) {
            metaDataCache = new MetaDataCache();
        }
        if (metaDataCache.get(cityName) != null) {
            // A cache hit calls back synchronously, so type 10 reopens the filter before this
            // method returns.
            onMetaDatasLoaded(type, metaDataCache.get(cityName));
            logStep("meta data has cache");
        } else {
            Call<CityHunterMetaDatas> call = cityHunterApi.getMetaDatas(cityName);
            // Cleared before the request so that, until the response arrives, openCityFilter
            // fetches again instead of showing another city's lists.
            metaDatas = null;
            logStep("requestAllMetaDatas");
            call.enqueue(new Callback<CityHunterMetaDatas>() {
                @Override
                public void onResponse(Call<CityHunterMetaDatas> call, Response<CityHunterMetaDatas> response) {
                    if (!Utility.isFragmentActive(CityHunterNewHomeFragment.this)) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // The result is cached under the city name captured when the request
                        // began, not under the current city, so a late reply still lands under the
                        // right key.
                        metaDataCache.put(cityName, response.body());
                        onMetaDatasLoaded(type, response.body());
                    } else {
                        Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
                    }
                }

                @Override
                public void onFailure(Call<CityHunterMetaDatas> call, Throwable t) {
                    if (Utility.isFragmentActive(CityHunterNewHomeFragment.this)) {
                        Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
                    }
                    logStep("requestAllMetaDatas onFailure");
                }
            });
        }
    }

    /**
     * Type picks the follow-up: 10 opens the city filter, while any other value, such as 2, only
     * stores the data.
     */
    private void onMetaDatasLoaded(int type, CityHunterMetaDatas metaDatas) {
        this.metaDatas = metaDatas;
        switch (type) {
            case 10:
                openCityFilter();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("home", getClass().getSimpleName() + " onActivityResult ");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The extra must be present: equals is called on it below, and cityName is
                    // only replaced when the name differs.
                    String chooseCityName = data.getStringExtra("key_choose_cityname");
                    selectedTab = data.getIntExtra("key_which_tab", selectedTab);
                    // When the filter reports it refreshed the location, the chosen city is also
                    // kept as the located city with state 1.
                    if (data.getBooleanExtra("key_is_refresh_location", false)) {
                        locState = 1;
                        locatedCityName = chooseCityName;
                    }

                    if (!chooseCityName.equals(cityName)) {
                        switchCity(chooseCityName);
                        // switchCity has already reloaded the home and metadata; reloadData asks
                        // for the metadata once more, which is a cache hit if the first request
                        // finished.
                        reloadData();
                    }
                    break;
            }
        }
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a pending timeout message exist without keeping a destroyed
         * fragment in memory.
         */
        private final WeakReference<CityHunterNewHomeFragment> fragmentRef;

        public MyHandler(CityHunterNewHomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CityHunterNewHomeFragment fragment = fragmentRef.get();
            // The timeout is dropped if the fragment was collected, detached or its activity is
            // finishing, since onLocationFailed touches the UI and the activity.
            if (fragment == null || fragment.getActivity() == null || !fragment.isAdded()
                    || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.arg1) {
                case 8:
                    fragment.onLocationFailed();
                    break;
            }
        }
    }

    private void unregisterLocationReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag guards against a second call from onDestroy.
        if (receiverRegistered && getActivity() != null && locationReceiver != null) {
            getActivity().unregisterReceiver(locationReceiver);
        }
        receiverRegistered = false;
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        // Registered with the activity rather than the fragment, so unregistering also needs
        // getActivity() to be non-null.
        getActivity().registerReceiver(locationReceiver, filter);
        receiverRegistered = true;
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the wait ended, by timeout or failure, are ignored.
            if (!locating) {
                return;
            }
            Location location = locationCenter.getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                requestCityByLocation(latitude, longitude);

                // Cancelling the timer stops the timeout from later calling onLocationFailed after
                // a lookup has started.
                if (locationTimer != null) {
                    locationTimer.cancel();
                    locationTimer = null;
                }
            } else {
                // The timer is not cancelled on this path, so the timeout still fires and
                // onLocationFailed loads the home.
                locState = -1;
                broadcastLocationState(locState, "");
            }
            // Any broadcast ends the wait: locating stops and the receiver is removed whether or
            // not a fix was found.
            locationCenter.stopLocating();
            unregisterLocationReceiver();
            locating = false;
        }
    };


    private void loadHomeData(String cityName, boolean refresh) {
        logStep("request data");
        // The request runs on the IO scheduler and results come back on the main thread; map drops
        // the wrapper and keeps only its data.
        cityHunterApi.getHunterHome(cityName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<NetCityHunterBase<HunterHomeData>, HunterHomeData>() {
            @Override
            public HunterHomeData call(NetCityHunterBase<HunterHomeData> hunterHomeDataNetCityHunterBase) {
                return hunterHomeDataNetCityHunterBase.data;
            }
        }).subscribe(new Subscriber<HunterHomeData>() {
            @Override
            public void onStart() {
                super.onStart();
                logStep("request data onStart");
                // Only refresh loads show the spinner; pull-to-refresh passes false and relies on
                // the refresh indicator.
                if (refresh) {
                    if (ui.getDatas() == null || ui.getDatas().isEmpty() || refresh) {
                        ui.showLoading(true);
                    } else {
                        ui.showLoading(false);
                    }
                }
            }

            @Override
            public void onCompleted() {
                logStep("request data onCompleted");
                // Only the completion path checks the fragment is still attached before touching
                // the UI.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                ui.stopRefresh();
                ui.showLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                logStep("request data onError");
                e.printStackTrace();
                ui.stopRefresh();
                ui.showLoading(false);
                // On error the list is emptied and redrawn, so stale sections from a previous city
                // are not left on screen.
                showErrorState();
            }

            @Override
            public void onNext(HunterHomeData hunterHomeData) {
                List<HunterHomeElement> elements = hunterHomeData.getElements();
                List<IHunterHomeItem> iElements = new ArrayList<>();
                ui.stopRefresh();

                // The index j is the element's place in the server list, not in the shown list.
                // For types [1, 3, 0], the banner keeps index 0, type 3 is dropped, and the
                // product section gets index 2.
                for (int j = 0; j < elements.size(); j++) {
                    HunterHomeElement element = elements.get(j);
                    IHunterHomeItem iElement = createElementItem(element, j);
                    if (iElement != null) {
                        iElements.add(iElement);
                    }
                }
                ui.setListData(iElements);
            }
        });
    }

    private IHunterHomeItem createElementItem(HunterHomeElement element, int j) {
        IHunterHomeItem iElement = null;
        // Types 0, 1, 2, 4 and 5 are supported; any other type, or a supported type with no items,
        // returns null and the caller drops it.
        switch (element.getType()) {
            case 0:
                ElementProduct subElement = new ElementProduct();
                subElement.setMoreUrl(element.getMoreUrl());
                subElement.setTitle(element.getTitle());
                subElement.setElementIndex(j);
                for (HunterHomeElementItem item : element.getItems()) {
                    subElement.getProduct().add(toProduct(item));
                }
                iElement = element.getItems().isEmpty() ? null : subElement;
                break;
            case 1:
                // Banner elements get no title, unlike the other section types.
                ElementBanner bannerSubElement = new ElementBanner();
                bannerSubElement.setMoreUrl(element.getMoreUrl());
                bannerSubElement.setElementIndex(j);
                for (HunterHomeElementItem item : element.getItems()) {
                    bannerSubElement.getBanners().add(toBannerItem(item));
                }
                iElement = element.getItems().isEmpty() ? null : bannerSubElement;
                break;
            case 2:
                ElementHotCity hotCitySubElement = new ElementHotCity();
                hotCitySubElement.setMoreUrl(element.getMoreUrl());
                hotCitySubElement.setTitle(element.getTitle());
                hotCitySubElement.setElementIndex(j);
                for (HunterHomeElementItem item : element.getItems()) {
                    hotCitySubElement.getCitys().add(toHotCityItem(item));
                }
                iElement = element.getItems().isEmpty() ? null : hotCitySubElement;
                break;
            case 4:
                ElementHunter hunterSubElement = new ElementHunter();
                hunterSubElement.setMoreUrl(element.getMoreUrl());
                hunterSubElement.setTitle(element.getTitle());
                hunterSubElement.setElementIndex(j);
                for (HunterHomeElementItem item : element.getItems()) {
                    hunterSubElement.getItems().add(toHunterItem(item));
                }
                iElement = element.getItems().isEmpty() ? null : hunterSubElement;
                break;
            case 5:
                ElementSpots spotSubElement = new ElementSpots();
                spotSubElement.setMoreUrl(element.getMoreUrl());
                spotSubElement.setTitle(element.getTitle());
                spotSubElement.setElementIndex(j);
                for (HunterHomeElementItem item : element.getItems()) {
                    spotSubElement.getSpotList().add(toSpotItem(item));
                }
                iElement = element.getItems().isEmpty() ? null : spotSubElement;
                break;
        }
        return iElement;
    }

    /**
     * Copies each hunter field one by one into the display item; followed state is later changed
     * in place by setWishState on follow events.
     */
    private ElementHunterItem toHunterItem(HunterHomeElementItem item) {
        ElementHunterItem displayItem = new ElementHunterItem();
        displayItem.setAvatar_l(item.getAvatar_l());
        displayItem.setAvatar_m(item.getAvatar_m());
        displayItem.setAvatar_s(item.getAvatar_s());
        displayItem.setDescription(item.getDescription());
        displayItem.setFollowed(item.isFollowed());
        displayItem.setProduct_image(item.getProduct_image());
        displayItem.setProfession(item.getProfession());
        displayItem.setUser_id(item.getUser_id());
        displayItem.setUsername(item.getUsername());
        return displayItem;
    }

    /**
     * Only the cover and name are kept; the name is what onItemAction later passes to switchCity.
     */
    private HunterHomeHotCity toHotCityItem(HunterHomeElementItem item) {
        HunterHomeHotCity homeHotCity = new HunterHomeHotCity();
        homeHotCity.setCover(item.getCover());
        homeHotCity.setName(item.getName());
        return homeHotCity;
    }

    private HunterHomeBannerItem toBannerItem(HunterHomeElementItem item) {
        HunterHomeBannerItem bannerItem = new HunterHomeBannerItem();
        bannerItem.setImg_url(item.getImgUrl());
        bannerItem.setUrl(item.getUrl());
        return bannerItem;
    }

    /**
     * Copies product fields, including the wish flag and id that the delete and add wish events
     * later match on.
     */
    private NetCityHunterProduct toProduct(HunterHomeElementItem item) {
        NetCityHunterProduct product = new NetCityHunterProduct();
        product.product_id = item.getProduct_id();
        product.title = item.getTitle();
        product.isLiked = item.isLiked();
        product.title_page = item.getTitlePage();
        product.canSell = item.isCanSell();
        product.price = item.getPrice();
        product.score = item.getScore();
        product.isWishProduct = item.isWishProduct();
        return product;
    }

    /**
     * The poi kept here is what onItemShared passes to the spot detail screen.
     */
    private ElementSpotItem toSpotItem(HunterHomeElementItem hunterHomeElementItem) {
        ElementSpotItem item = new ElementSpotItem();
        item.setCoverImage(hunterHomeElementItem.getCoverImage());
        item.setPoi(hunterHomeElementItem.getPoi());
        item.setSpotId(hunterHomeElementItem.getSpotId());
        item.setTarget(hunterHomeElementItem.getTarget());
        item.setText(hunterHomeElementItem.getText());
        item.setUser(hunterHomeElementItem.getUser());
        return item;
    }

    private void showErrorState() {
        ui.clearData();
        ui.refreshData();
    }

    public boolean handleBackPress() {
        // Returns true when the back press was used to close the city guide, so the caller should
        // not handle it further.
        if (ui.isCityGuideShown()) {
            ui.hideCityGuide();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // subscriptions is created in onActivityCreated, so this relies on that callback having
        // run.
        subscriptions.unsubscribe();
        // Cancelling the timer stops a pending timeout; the handler also ignores it once the
        // fragment is detached.
        if (locationTimer != null) {
            locationTimer.cancel();
        }
        unregisterLocationReceiver();
    }

    private class MetaDataCache {
        /**
         * Keyed by city name; null bodies are never stored, so get returning null always means a
         * network request is needed.
         */
        HashMap<String, CityHunterMetaDatas> cache = new HashMap<>();

        public CityHunterMetaDatas get(String cityName) {
            if (cache.containsKey(cityName)) {
                return cache.get(cityName);
            }
            return null;
        }

        public void put(String cityName, CityHunterMetaDatas data) {
            if (data == null) {
                return;
            }
            cache.put(cityName, data);
        }
    }

    private void logStep(String step) {
        Log.e("home", "-------" + step);
    }

    public static class BtsUtil {
        public static String prefix = "apphome_";
        /**
         * Fixed tags for the list-all and search entries, without a city part.
         */
        public static String listAllKey = prefix + "other_listall";
        public static String searchKey = prefix + "other_search";

        /**
         * An empty or null city becomes the default city name, so searchTag("") gives prefix,
         * default city, then "_search".
         */
        public static String searchTag(String cityName) {
            String tag = prefix + orDefaultCity(cityName) + "_search";
            Logger.log("bts", tag);
            return tag;
        }

        /**
         * Joins the given prefix and URL with one underscore, for example "a" and "u" give "a_u".
         */
        public static String pairTag(String preffix, String moreUrl) {
            String tag = preffix + "_" + moreUrl;
            Logger.log("bts", tag);
            return tag;
        }

        public static String cityPrefixTag(String cityName) {
            return prefix + orDefaultCity(cityName);
        }

        public static String buildTag(String preffix, String elementTitle, String cityName) {
            // The title is left out when empty: ("x", "", "Lima") gives "x_Lima", and ("x", "Top",
            // "Lima") gives "x_Top_Lima".
            String tag = preffix + "_" + (TextUtils.isEmpty(elementTitle)?cityName:elementTitle+"_"+cityName);
            Logger.log("bts", tag);
            return tag;
        }

        public static String elementTag(String cityName, String elementTitle, int elementIndex) {
            // Unlike searchTag, the city is used as given, with no default; ("Lima", "Top", 3)
            // gives "apphome_Lima_Top_3".
            String tag = prefix + cityName + "_"+ elementTitle + "_" + elementIndex;
            Logger.log("bts",tag);
            return tag;
        }

        public static String itemTag(String cityName, String elementTitle, int index) {
            String tag = prefix + cityName + "_" + elementTitle + "_" + index;
            Logger.log("bts", tag);
            return tag;
        }

        public static String moreTag(String cityName, String elementTitle) {
            // Uses a double underscore before "more": ("Lima", "Top") gives
            // "apphome_Lima_Top__more", unlike cityMoreTag's single underscore.
            String tag = prefix + cityName + "_" + elementTitle + "__more";
            Logger.log("bts", tag);
            return tag;
        }

        public static String baseTag(String cityName, String elementTitle) {
            // Same as indexedBaseTag without the index: ("Lima", "Top") gives "apphome_Lima_Top".
            String tag = prefix + cityName + "_" + elementTitle;
            Logger.log("bts",tag);
            return tag;
        }

        public static String indexedBaseTag(String cityName, String elementTitle, int index) {
            String tag = prefix + cityName + "_" + elementTitle + "_" + index;
            Logger.log("bts",tag);
            return tag;
        }

        public static String cityMoreTag(String cityName, String elementTitle) {
            // The city is defaulted when empty and only one underscore precedes "more": ("Lima",
            // "Top") gives "apphome_Lima_Top_more".
            String tag =prefix + orDefaultCity(cityName) + "_" + elementTitle + "_more";
            Logger.log("bts",tag);
            return tag;
        }

        public static String orDefaultCity(String cityName) {
            // Matches the fallback loadHistoryCity uses, so an empty name reads the same as a
            // first launch.
            if (TextUtils.isEmpty(cityName)) {
                return "全部城市";
            } else {
                return cityName;
            }
        }

    }
}
