/*
 * Builds the home feed for a selected city. It loads the city's home data over the API, flattens
 * it into an ordered list of typed UI items, and routes the user's taps to other screens together
 * with analytics events. The hosting activity, reached through FragmentCallback, supplies the city
 * name, the coordinates, the selected tags and popup control. Without it, initData does nothing. A
 * bus subscription reloads the feed on login or logout and forwards like updates to the UI. Shared
 * preferences hold the once-only city guide flag and the became-hunter URL. The nested BtsUtil
 * builds the tracking ids that are passed along to the screens opened from here.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.map.MapUtil;
import com.oblarel.net.bean.HunterHomeBannerItem;
import com.oblarel.net.bean.HunterHomeData;
import com.oblarel.net.bean.HunterHomeHunterInfo;
import com.oblarel.net.bean.HunterHomeHunters;
import com.oblarel.net.bean.HunterHomeModule;
import com.oblarel.net.bean.HunterHomeModuleProduct;
import com.oblarel.net.bean.HunterHomeProductList;
import com.oblarel.net.bean.HunterHomeResult;
import com.oblarel.net.bean.HunterHomeTag;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.CityHunterHomeUi.BannerItem;
import com.oblarel.view.CityHunterHomeUi.HunterItemAllProduct;
import com.oblarel.view.CityHunterHomeUi.HunterItemModule;
import com.oblarel.view.CityHunterHomeUi.HunterItemModuleItem;
import com.oblarel.view.CityHunterHomeUi.HunterItemProduct;
import com.oblarel.view.CityHunterHomeUi.HunterItemSearch;
import com.oblarel.view.CityHunterHomeUi.HunterItemSpots;
import com.oblarel.view.CityHunterHomeUi.HunterItemStar;
import com.oblarel.view.CityHunterHomeUi.HunterItemStarItem;
import com.oblarel.view.CityHunterHomeUi.HunterItemTag;
import com.oblarel.view.CityHunterHomeUi.HunterItemTitle;
import com.oblarel.view.CityHunterHomeUi.IHunterHomeItem;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@Instrumented
public class CityHunterHomeFragment extends Fragment implements CityHunterHomeUiController {
    private FragmentCallback callback;
    private CityHunterHomeUi ui;
    private CityHunterApi api;
    private HunterHomeData homeData;
    /**
     * Recreated on each onActivityCreated and unsubscribed in onDestroy, so the bus listener does
     * not outlive the fragment.
     */
    CompositeSubscription subscriptions;
    private SharedPreferences preferences;
    private View rootView;

    public static CityHunterHomeFragment newInstance() {
        return new CityHunterHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cityhunter_home, container, false);
        return rootView;
    }

    /**
     * Needs onAttach to have set callback and onCreateView to have set rootView, because both are
     * used here to build the UI and decide whether to load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initApi();

        preferences = getActivity().getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);

        ui = new CityHunterHomeUi(getActivity(), rootView, this);

        // A real city loads at once with a forced refresh. For the all-cities label the fragment
        // only shows the spinner and leaves loading to a later initData call.
        if (!"全部城市".equals(callback.getCityName())) {
            initData(true);
        } else {
            showLoading();
        }

        Utility.hideStatusUnderSDK21(rootView);

        // Cancels any earlier subscription first, so running this method again does not register a
        // second bus listener.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof CityHunterProductFragment.UpdateLickeEvent) {
                    if (ui != null) {
                        ui.updateLike((CityHunterProductFragment.UpdateLickeEvent) event);
                    }
                }

                // Login state changes reload the whole feed with a forced refresh. Like events
                // only patch the existing UI.
                if (event instanceof LoginActivity.UserLoginEvent || event instanceof LoginActivity.UserLogoutEvent) {
                    initData(true);
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // callback stays null when the activity does not implement FragmentCallback; initData and
        // several handlers then skip their work.
        if (activity instanceof FragmentCallback) {
            callback = (FragmentCallback) activity;
        }
    }

    /**
     * forceRefresh only decides whether the full loading indicator shows. The request is sent in
     * both cases.
     */
    public void initData(boolean forceRefresh) {
        if (callback != null) {
            ui.setCityTitle(callback.getCityName());
            loadHomeData(callback.getCityName(), forceRefresh);
        }
    }

    private void initApi() {
        api = ApiService.create(CityHunterApi.class);
    }

    @Override
    public void onSearchClicked() {
        trackEvent("CHIndex-Search");

        // An empty city, or any name containing the all-cities label, is sent to search as "". The
        // tracking id is still built from the raw name, which cityOrDefault turns into the
        // all-cities label when empty.
        String cityName = TextUtils.isEmpty(callback.getCityName()) || callback.getCityName().contains("全部城市") ? "" : callback.getCityName();

        CityHunterSearchActivity.start(getActivity(), cityName, callback.getLatitude(), callback.getLongitude(), BtsUtil.buildSearchId(callback.getCityName()));
    }

    @Override
    public void onSelectCityClicked() {
        if ((callback == null || !callback.isPopupShowing()) && !ui.isLoading()) {
            trackEvent("CHIndex-SelectCity");

            callback.openCityFilter();
        }
    }

    /**
     * A full loading indicator shows when the list is empty or forceRefresh is true. For example,
     * onRefresh passes false, so a pull-to-refresh over an existing list keeps the list visible
     * instead of the loading view.
     */
    private void loadHomeData(String cityName, boolean forceRefresh) {
        final Call<HunterHomeResult> call = api.getHomeData(cityName, callback.getLatitude(), callback.getLongitude());

        if (ui.getListData() != null && !ui.getListData().isEmpty() && !forceRefresh) {
            ui.showLoading(false);
        } else {
            ui.showLoading(true);
        }

        call.enqueue(new Callback<HunterHomeResult>() {
            @Override
            public void onResponse(Call<HunterHomeResult> call, Response<HunterHomeResult> response) {
                // The response may arrive after the fragment is detached or its activity is
                // finishing; in that case it is dropped before any UI call.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
                ui.stopRefresh();
                ui.showLoading(false);
                // Three outcomes. A body with data rebuilds the list. A body whose data is null
                // shows the error view. A null body or a non-success HTTP status clears the list
                // and shows the empty view through showLoadFailed.
                if (response.isSuccessful()) {
                    HunterHomeResult result = response.body();
                    if ((result != null) && (result.getData() != null)) {
                        homeData = response.body().getData();
                        if (homeData != null)
                            ui.setListData(buildListItems(homeData));

                        // The city guide appears only on the all-cities feed, and only the first
                        // time: the preference flag is set right after it is shown.
                        if ("全部城市".equals(callback.getCityName()) && !isCityGuideShown()) {
                            ui.showCityGuide();
                            markCityGuideShown();
                        }
                    } else if ((result != null) && (result.getData() == null)) {
                        ui.showErrorView();
                    } else {
                        showLoadFailed();
                    }
                } else {
                    showLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<HunterHomeResult> call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;

                showLoadFailed();
            }
        });
    }

    private void showLoadFailed() {
        ui.clearData();
        ui.showEmptyView();
    }

    /**
     * Opens the tag panel only once data has loaded and nothing is loading. With no data and no
     * load running it shows the network toast. While a load runs, the tap is ignored.
     */
    @Override
    public void onLabelClicked() {
        if (callback != null && !ui.isLoading() && homeData != null) {
            trackEvent("CHIndex-Label");

            callback.hidePopup();
            callback.showTagPanel();
        } else if (homeData == null && !ui.isLoading()){
            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
        }
    }

    /**
     * Items are added in a fixed order: banner (if any), search header, product modules with tags,
     * star hunters, spots, then the other-products section. The UI list order follows this method
     * exactly.
     */
    private List<IHunterHomeItem> buildListItems(@NonNull HunterHomeData data) {
        List<IHunterHomeItem> list = new ArrayList<>();

        // 第一个元素：banner
        if (data.getBanners() != null && !data.getBanners().isEmpty()) {
            list.add(buildBannerItem(data.getBanners()));
        }

        // 头部的搜索框
        list.add(new HunterItemSearch("全部城市".equals(callback.getCityName())));

        // 拼装推荐产品
        List<HunterHomeModule> productModules = data.getProductModules();
        for (int i = 0; i < productModules.size(); i++) {
            HunterHomeModule moduleItem = productModules.get(i);
            // Modules with no products are left out, but their index still counts for
            // modulePosition and for where the tag item goes.
            if (!moduleItem.getProductList().isEmpty()) list.add(buildModuleItem(moduleItem, i));

            // The tag item goes right after the first module slot, even when that first module was
            // skipped as empty. For example, with modules [A empty, B] and some tags, the result
            // is search, tags, B.
            if (i == 0 && !data.getTags().isEmpty()) {
                list.add(buildTagItem(data.getTags()));
            }
        }

        // With no product modules at all, the tags follow the search header directly.
        if (productModules.isEmpty() && !data.getTags().isEmpty()) {
            list.add(buildTagItem(data.getTags()));
        }

        // 拼装明星猎人
        if (data.getHunters() != null) {
            HunterItemStar starItem = buildStarItem(data.getHunters());
            // buildStarItem returns an item even for an empty hunter list, so empty ones are
            // dropped here.
            if (!starItem.getItems().isEmpty()) {
                list.add(starItem);
            }
        }

        // 拼装推荐亮点
        HunterItemSpots hunterItemSpots = new HunterItemSpots();

        if (data.getSpots() != null) {
            hunterItemSpots.setSpots(data.getSpots());
            if (hunterItemSpots.getSpots() != null && !hunterItemSpots.getSpots().getSpotList().isEmpty())
                list.add(hunterItemSpots);
        }

        // Only a non-empty became-hunter URL is saved; an empty one leaves the last saved value in
        // place.
        if (!TextUtils.isEmpty(data.getBecameHunterUrl())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("became_hunter_url", data.getBecameHunterUrl());
            editor.commit();
        }

        // 拼装城市列表数据
        HunterHomeProductList otherProducts = data.getOtherProducts();
        // Inside this section the title is added only when there are products. The all-products
        // footer is added whenever otherProducts is non-null, even with an empty list.
        if (otherProducts != null) {
            List<NetCityHunterProduct> products = otherProducts.getProductList();
            if (products.size() > 0) {
                list.add(buildTitleItem(otherProducts.getTitle()));
            }

            for (int i = 0; i < products.size(); i++) {
                list.add(buildProductItem(products.get(i)));
            }

            list.add(new HunterItemAllProduct());
        }

        return list;
    }

    /**
     * Puts an "all" tag with an empty id ahead of the server tags. onThemeClicked treats that
     * empty id as the all-themes case.
     */
    private HunterItemTag buildTagItem(List<HunterHomeTag> list) {
        HunterItemTag items = new HunterItemTag();
        List<HunterHomeTag> infos = new ArrayList<>();
        HunterHomeTag tag = new HunterHomeTag();
        tag.setId("");
        tag.setName("全部");
        infos.add(tag);
        infos.addAll(list);
        items.setTags(infos);
        items.setTitle("精选主题");
        return items;
    }


    private BannerItem buildBannerItem(List<HunterHomeBannerItem> list) {
        BannerItem items = new BannerItem(list);
        return items;
    }

    /**
     * position is the module's index in the server list, not its place in the UI list, because
     * skipped modules still use up an index.
     */
    private HunterItemModule buildModuleItem(HunterHomeModule info, int position) {
        HunterItemModule module = new HunterItemModule();
        module.setModulePosition(position);
        module.setTitle(info.getTitle());
        module.setMoreUrl(info.getMoreUrl());
        List<HunterHomeModuleProduct> modules = info.getProductList();

        List<HunterItemModuleItem> moduleList = new ArrayList<>();

        // A product id that fails to parse with Long.valueOf aborts the loop. The stack trace is
        // printed and the module is returned without its data list set.
        try {
            for (int i = 0; i < modules.size(); i++) {
                HunterHomeModuleProduct item = modules.get(i);
                HunterItemModuleItem temp = new HunterItemModuleItem();
                temp.setPrice(item.getPrice());
                temp.setDiscountPrice(item.getDiscountPrice());
                temp.setImgUrl(item.getTitlePage());
                temp.setProductId(Long.valueOf(item.getProductId()));
                temp.setTitle(item.getTitle());
                temp.setCanSell(item.isCanSell());
                moduleList.add(temp);
            }
            module.setDataList(moduleList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return module;
    }

    /**
     * The title is set only when the hunter list is non-empty; an empty or null list gives an item
     * with no entries.
     */
    private HunterItemStar buildStarItem(@NonNull HunterHomeHunters hunters) {
        List<HunterHomeHunterInfo> starList = hunters.getHunterList();
        HunterItemStar starItem = new HunterItemStar();

        if (starList != null && starList.size() > 0) {
            for (int i=0; i<starList.size(); i++) {
                HunterHomeHunterInfo item = starList.get(i);
                HunterItemStarItem temp = new HunterItemStarItem();
                temp.setCoverUrl(item.getCoverImage());
                temp.setName(item.getName());
                temp.setImgUrl(item.getAvatarL());
                temp.setComment(item.getCommentText());
                temp.setUserId(item.getId());
                starItem.getItems().add(temp);
            }
            starItem.setTitle(hunters.getTitle());
        }
        return starItem;
    }

    private HunterItemProduct buildProductItem(NetCityHunterProduct product) {
        HunterItemProduct productItem = new HunterItemProduct();
        productItem.setProduct(product);
        return productItem;
    }

    private HunterItemTitle buildTitleItem(String title) {
        HunterItemTitle titleItem = new HunterItemTitle();
        titleItem.setTitle(title);
        return titleItem;
    }

    /**
     * The analytics label is the module name plus a 1-based position; for example, itemPosition 0
     * in module "Picks" gives "Picks-1". Request code 3 links this screen to the stock update in
     * onActivityResult.
     */
    @Override
    public void onProductClicked(long productId,String moduleId, String moduleName, int itemPosition, int modulePosition) {
        trackEvent(moduleId, moduleName + "-" + (itemPosition + 1));

        WebViewActivity.startProductForResult(getActivity(), productId, BtsUtil.buildProductId(callback.getCityName(), moduleId, modulePosition, itemPosition), 3, modulePosition, itemPosition);
    }

    @Override
    public void onModuleMoreClicked(String moreUrl, String moduleId, int modulePosition) {
        trackEvent(moduleId, "More");

        CityHunterMoreProductActivity.start(getActivity(), moreUrl, moduleId, true, BtsUtil.buildMoreId(callback.getCityName(), moduleId, modulePosition));
    }

    /**
     * tabId is appended as tab_list to a URL built from the city and coordinates. That URL is used
     * only for a non-empty tabId; the empty "all" tag opens the single-city filter with the "all"
     * theme id instead.
     */
    @Override
    public void onThemeClicked(String tabId, String themeName) {
        trackEvent("CHIndex-FeaturedTheme", themeName);

        String baseUrl = "http://api.tripservice.example/hunter/products/more/?city_name=" + callback.getCityName() + "&lat=" + callback.getLatitude() + "&lng=" + callback.getLongitude();
        String url = baseUrl + "&tab_list=" + tabId;
        if (TextUtils.isEmpty(tabId)) {
            CityHunterFragmentActivity.startSingleCityFilter(getActivity(), callback.getCityName(), null, "", callback.getLatitude(), callback.getLongitude(), BtsUtil.buildThemeId(callback.getCityName(), "全部"), 1);
        } else {
            CityHunterMoreProductActivity.start(getActivity(), url, themeName, false, BtsUtil.buildThemeId(callback.getCityName(), themeName));
        }
    }

    @Override
    public void onHunterClicked(long userId, int position) {
        trackEvent("CHIndex-Hunter", userId + "-" + position);

        UserInfoActivity.start(getActivity(), userId);
    }

    @Override
    public void onSpotHunterPhotoClicked(long leaderId) {
        UserInfoActivity.start(getActivity(), leaderId);
    }

    @Override
    public void onFeaturedSpotClicked(long spotId, String spotName, int position) {
        trackEvent("CHIndex-FeaturedSpot", spotName);

        WebViewActivity.startProduct(getActivity(), spotId, BtsUtil.buildRecommendId(callback.getCityName(), position));
    }

    @Override
    public void onProductMoreClicked() {
        trackEvent("CHIndex-ProductList", "More");

        CityHunterFragmentActivity.startAllCityFilter(getActivity(), callback.getCityName(), callback.getSelectedTagIds(), "", callback.getLatitude(), callback.getLongitude(), BtsUtil.buildListAllId(callback.getCityName()), 1);
    }

    @Override
    public void onBannerClicked(String href) {
        WebViewActivity.startUrl(getActivity(), href);
    }

   @Override
    public void onSpotClicked(String spotId, int position) {
        trackEvent("CHIndex-FeaturedSpot", spotId + "-" + position);

        SpotDisplaysDetailsActivity.launch(getActivity(), spotId);
    }

    /**
     * Reloads this feed and also asks the host to reload its current city, when a host is
     * attached.
     */
    @Override
    public void onRetryClicked() {
        initData(true);

        if (callback != null)
            callback.reloadCurrentCity();
    }

    /**
     * Not forced, so an existing list stays on screen during a pull-to-refresh.
     */
    @Override
    public void onRefresh() {
        initData(false);
    }

    @Override
    public void onSpotsMoreClicked(String productListUrl) {
        trackEvent("CHIndex-FeaturedSpot", "More");

        SpotListActivity.startWithUrl(getActivity(), productListUrl, null);
    }

    /**
     * The GoogleMap-mode screen opens only when MapUtil reports GoogleMap mode and the saved
     * SwitchMapModeConfig flag is also true. Any other combination opens the AMap-mode screen.
     */
    @Override
    public void onMapModeClicked() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("SwitchMapModeConfig", Context.MODE_PRIVATE);

            boolean isGoogleMapMode = preferences.getBoolean("GoogleMapMode",false);

            if (MapUtil.isGoogleMapMode() && isGoogleMapMode) {
                HunterProductMapModeGoogleMapActivity.start(getActivity(), callback.getCityName(), BtsUtil.buildMapId(callback.getCityName()));
            } else {
                HunterProductMapModeAMapActivity.start(getActivity(), callback.getCityName(), BtsUtil.buildMapId(callback.getCityName()));
            }
        }
    }

    /**
     * With no host attached it returns the short "all" label, not the all-cities label used
     * elsewhere in this class.
     */
    @Override
    public String getCityName() {
        return callback != null ? callback.getCityName() : "全部";
    }

    /**
     * Shares the show_city_guide key with isCityGuideShown. Once set, the guide is never shown
     * again on this install unless the preference is cleared.
     */
    public void markCityGuideShown() {
        preferences.edit().putBoolean("show_city_guide", true).commit();
    }

    public boolean isCityGuideShown() {
        return preferences.getBoolean("show_city_guide", false);
    }

    /**
     * Sends the event to the analytics agent and logs the same id and label under the tcagent tag.
     */
    private void trackEvent(String id, String label) {
        TCAgent.onEvent(getActivity(), id, label);
        Logger.d("tcagent", "id = " + id + " , label = " + label);
    }

    private void trackEvent(String id) {
        TCAgent.onEvent(getActivity(), id);
        Logger.d("tcagent", "id = " + id);
    }

    /**
     * Returns true only when it actually hid the city guide, so a caller can tell whether the
     * guide used up the event.
     */
    public boolean dismissDialogIfShown() {
        if (ui.isCityGuideVisible()) {
            ui.hideCityGuide();
            return true;
        } else {
            return false;
        }
    }

    public void showLoading() {
        ui.showLoading(true);
    }

    public static class UpdataStockEvent {
        private int modulePosition;
        private int itemPosition;
        private int stock;

        public void setModulePosition(int position) {
            modulePosition = position;
        }

        public void setItemPosition(int position) {
            itemPosition = position;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }
    }

    /**
     * Only request code 3 with RESULT_OK is handled, and both positions must be present. The stock
     * count defaults to 1 when absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            int modulePosition = data.getIntExtra("module_position", -1);
            int itemPosition = data.getIntExtra("item_position", -1);
            int stockCount = data.getIntExtra("stock_count", 1);

            if (modulePosition != -1 && itemPosition != -1) {
                ui.updateSellState(modulePosition, itemPosition, stockCount);
            }
        }
    }

    /**
     * Every id has the form "apphome_" + city (or the all-cities label when empty) + a suffix, and
     * each builder logs the id under the bts tag before returning it.
     */
    public static class BtsUtil {
        public static String idPrefix = "apphome_";
        public static String otherListAllId = idPrefix + "other_listall";
        public static String otherSearchId = idPrefix + "other_search";

        public static String buildSearchId(String cityName) {
            String bts = idPrefix + cityOrDefault(cityName) + "_search";
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildMapId(String cityName) {
            String bts = idPrefix + cityOrDefault(cityName) + "_map";
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildTypeId(String cityName) {
            String bts = idPrefix + cityOrDefault(cityName) + "_type";
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildThemeId(String cityName, String tabId) {
            String bts = idPrefix + cityOrDefault(cityName) + "_theme_" + tabId;
            Logger.d("bts", bts);

            return bts;
        }

        /**
         * For example, buildProductId("Tokyo", "m1", 1, 0) gives "apphome_Tokyo_m1_B_1": the
         * module index becomes a letter and the item index becomes 1-based.
         */
        public static String buildProductId(String cityName, String moduleId, int modulePosition, int itemPosition) {
            String bts = idPrefix + cityOrDefault(cityName) + "_" + moduleId + "_" + letterForIndex(modulePosition) + "_" + (itemPosition + 1);
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildMoreId(String cityName, String moduleId, int modulePosition) {
            String bts = idPrefix + cityOrDefault(cityName) + "_" + moduleId + "_" + letterForIndex(modulePosition) + "_more";
            Logger.d("bts", bts);

            return bts;
        }

        /**
         * The position is 1-based in the id; for example, position 2 gives "..._recom3".
         */
        public static String buildRecommendId(String cityName, int position) {
            String bts = idPrefix + cityOrDefault(cityName) + "_recom" + (position + 1);
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildListTopId(String cityName) {
            String bts = idPrefix + cityOrDefault(cityName) + "_listtop";
            Logger.d("bts", bts);

            return bts;
        }

        public static String buildListAllId(String cityName) {
            String bts = idPrefix + cityOrDefault(cityName) + "_listall";
            Logger.d("bts", bts);

            return bts;
        }

        /**
         * Maps indexes 0 to 9 onto A to J. Any other index gives "", so module 12 produces two
         * adjacent underscores in a product id.
         */
        public static String letterForIndex(int index) {
            String letter = "";

            switch (index) {
                case 0: letter = "A"; break;
                case 1: letter = "B"; break;
                case 2: letter = "C"; break;
                case 3: letter = "D"; break;
                case 4: letter = "E"; break;
                case 5: letter = "F"; break;
                case 6: letter = "G"; break;
                case 7: letter = "H"; break;
                case 8: letter = "I"; break;
                case 9: letter = "J"; break;
            }

            return letter;
        }

        public static String cityOrDefault(String cityName) {
            return TextUtils.isEmpty(cityName) ? "全部城市" : cityName;
        }
    }

    /**
     * The visibility, hidden, pause and resume overrides each call the superclass first and then
     * report the same lifecycle event to the analytics agent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }
}
