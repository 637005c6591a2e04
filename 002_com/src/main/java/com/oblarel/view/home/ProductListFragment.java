/*
 * Shows a paged list of products for a city, tab and module, and keeps each item's wish flag in
 * step with wish events posted elsewhere in the app. Arguments from newInstance are read into
 * fields and turned into the first-page URL. That URL is sent through the base class's request
 * with a DataParser, which turns the JSON into ProductItem rows. The parser also stores the paging
 * cursor in a field that parseNextStart later hands back. A ProductListCallback, taken from the
 * host activity or from setCallback, supplies query values and the adapter tag, and is told to
 * refresh when data, an empty state or an error appears.
 */
package com.oblarel.view.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.utility.UrlUtils;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.BaseRecyclerFragment;
import com.oblarel.view.IParser;
import com.oblarel.view.ProductItem;
import com.oblarel.view.RecyclerRequest;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishDetailActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ProductListFragment extends BaseRecyclerFragment implements ProductListAdapter.DataStateCallback {

    /**
     * Filled from the fragment arguments by showError; each of these three becomes a query
     * parameter only when it is non-empty.
     */
    private String cityName;
    private String tabList;
    private String moduleName;

    private ProductListAdapter productAdapter;
    /**
     * Created in onActivityCreated and unsubscribed in onDestroy, so it holds the RxBus
     * subscription only for that span.
     */
    CompositeSubscription subscriptions;// 管理订阅者

    public interface ProductListCallback {
        void refreshData(); // 刷新数据

        String getExperienceType();

        String getSortedId();

        String getCityId();
        String getTabId();
        String getSourceId();
    }

    /**
     * Must be set, by onAttach or setCallback, before onActivityCreated and createAdapter, because
     * both dereference it without a null check; the empty and error hooks do check it.
     */
    private ProductListCallback callback;

    /**
     * Paging cursor written by DataParser.parseItems and read back by parseNextStart; it keeps its
     * last value when a response parses to null.
     */
    private String parsedNextStart;

    /**
     * Stores the three values under ProductListActivity's extra keys; showError reads them back
     * with the same keys.
     */
    public static ProductListFragment newInstance(String cityName, String tabId, String module) {

        Bundle args = new Bundle();

        ProductListFragment fragment = new ProductListFragment();
        args.putString(ProductListActivity.EXTRA_CITY_NAME, cityName);
        args.putString(ProductListActivity.EXTRA_TAG_ID, tabId);
        args.putString(ProductListActivity.EXTRA_MODULE, module);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showError must run first: it copies the arguments into cityName, tabList and moduleName,
        // which reloadFromStart reads to build the URL.
        showError();
        requestProducts(reloadFromStart());

        subscriptions = new CompositeSubscription();
        // Each bus event is checked against all three types; a single deleted product is wrapped
        // in a one-element list so that both delete events go through updateDeleteWishes.
        subscriptions.add(RxBus.getInstance().toObservable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof WishDetailActivity.DeleteProductEvent) {
                            WishDetailActivity.DeleteProductEvent deleteEvent = (WishDetailActivity.DeleteProductEvent) o;

                            ArrayList<Long> productIds = new ArrayList<>();
                            productIds.add(deleteEvent.getProductId());
                            productAdapter.updateDeleteWishes(productIds);
                        }

                        if (o instanceof WishDetailActivity.DeleteWishEvent) {
                            WishDetailActivity.DeleteWishEvent deleteEvent = (WishDetailActivity.DeleteWishEvent) o;

                            ArrayList<Long> productIds = new ArrayList<>();
                            productIds.addAll(deleteEvent.getProductIds());
                            productAdapter.updateDeleteWishes(productIds);
                        }

                        if (o instanceof CreateWishActivity.CreateWishEvent) {
                            CreateWishActivity.CreateWishEvent createEvent = (CreateWishActivity.CreateWishEvent) o;

                            productAdapter.updateAddWish(createEvent);
                        }
                    }
                }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the interface becomes the callback; otherwise
        // setCallback must supply one before the first request.
        if (activity instanceof ProductListCallback) {
            callback = (ProductListCallback) activity;
        }
    }

    private void showError() {
        Bundle arg = getArguments();
        cityName = arg.getString(ProductListActivity.EXTRA_CITY_NAME);
        tabList = arg.getString(ProductListActivity.EXTRA_TAG_ID);
        moduleName = arg.getString(ProductListActivity.EXTRA_MODULE);
    }

    /**
     * Adds the callback's experience type and sort id to the given URL and names next_start as the
     * key the base class pages by; a new parser is made for each request, but all of them write
     * the fragment's shared cursor field.
     */
    public void requestProducts(String reloadUrl) {
        RecyclerRequest request = RecyclerRequest.Builder.createWithParser(reloadUrl, new DataParser())
                .addParam("experience_type", callback.getExperienceType())
                .addParam("sorted_id", callback.getSortedId())
                .setNextStartKey2("next_start")
                .build();
        requestData(request);

    }

    /**
     * Appends only non-empty fields, in the order city, tab, module; for example, a city name A,
     * an empty tab list and a module m give the base URL with city_name=A and module=m, and
     * tab_list is left out.
     */
    private String reloadFromStart() {

        String url = "http://api.journey.example/hunter/products/v2/";

        if (!TextUtils.isEmpty(cityName)) {
            url = UrlUtils.appendParam(url, "city_name", cityName);
        }

        if (!TextUtils.isEmpty(tabList)) {
            url = UrlUtils.appendParam(url, "tab_list", tabList);
        }

        if (!TextUtils.isEmpty(moduleName)) {
            url = UrlUtils.appendParam(url, "module", moduleName);
        }
        return url;
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // The tag built from the callback's city, source and tab ids is passed to the adapter;
        // this is also where productAdapter is assigned, which the RxBus handler relies on.
        productAdapter = new ProductListAdapter(getActivity(), this,
                CityHunterNewHomeFragment.BtsUtil.buildTag(callback.getCityId(), callback.getSourceId(), callback.getTabId()));
        return productAdapter;
    }

    @Override
    protected String parseNextStart(RecyclerRequest request, String response) {
        return parsedNextStart;
    }

    @Override
    public void onDataReady() {
        // Unlike onEmptyShown and onErrorShown, this calls the callback without a null check.
        callback.refreshData();
    }

    /**
     * Non-static inner class, so it can write parsedNextStart on the enclosing fragment.
     */
    class DataParser implements IParser {

        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String jsonString) {
            NetCityHunterProducts products = JSON.parseObject(jsonString, new TypeReference<NetCityHunterProducts>() {
            });
            List<BaseRecyclerAdapter.IItemDataType> list = new ArrayList<>();
            // A null parse result leaves the list empty and the cursor unchanged; a null
            // product_list still updates the cursor.
            if (products != null) {
                parsedNextStart = String.valueOf(products.next_start);
                if (products.product_list != null) {
                    for (int i = 0; i < products.product_list.size(); i++) {
                        list.add(new ProductItem(products.product_list.get(i)));
                    }
                }
            }
            return list;
        }
    }

    public void setCallback(ProductListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    protected void onEmptyShown() {
        super.onEmptyShown();
        if (callback != null) {
            callback.refreshData();
        }
    }

    @Override
    protected void onErrorShown() {
        super.onErrorShown();
        if (callback != null) {
            callback.refreshData();
        }
    }
}
