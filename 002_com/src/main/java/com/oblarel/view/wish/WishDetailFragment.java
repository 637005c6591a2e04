/*
 * Shows the products saved in one wish list and keeps that list in step with events from elsewhere
 * in the app. The wish id travels in the fragment arguments from newInstance, and both
 * createAdapter and onActivityCreated read it back before it is used. showError clears the
 * collected product ids and requests the wish's products. DataParser then fills shareUrl,
 * wishTitle, firstPageTitle and productIds, hands the ids to the callback, and returns product
 * rows behind a title row. Events on the shared RxBus remove a deleted product, refresh counts or
 * trigger a reload, and the subscription is dropped in onDestroy.
 */
package com.oblarel.view.wish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.view.BaseRecyclerAdapter;
import com.oblarel.view.BaseRecyclerFragment;
import com.oblarel.view.IParser;
import com.oblarel.view.ProductItem;
import com.oblarel.view.RecyclerRequest;
import com.oblarel.view.home.ProductListActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class WishDetailFragment extends BaseRecyclerFragment {
    private String shareUrl;
    private long wishId;
    private WishProductAdapter productAdapter;
    private String firstPageTitle;
    private CompositeSubscription subscriptions;
    private ProductiCallback callback;
    private String wishTitle;
    /**
     * Created in onActivityCreated before the first request is made, because DataParser appends to
     * it without a null check. showError empties it before each new request.
     */
    private List<Long> productIds;

    public interface ProductiCallback{
        void shareUrl(String shareUrl);
        void productsId(List<Long> ids);
    }

    /**
     * The id goes into the arguments bundle rather than a field, so it is still available if the
     * framework re-creates the fragment.
     */
    public static WishDetailFragment newInstance(long wishId) {
        WishDetailFragment fragment = new WishDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(WishDetailActivity.WISH_ID_KEY, wishId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(ProductiCallback callback){
        this.callback = callback;
    }

    /**
     * The argument is read here rather than taken from the field, so the adapter's wish id does
     * not depend on onActivityCreated having run first. The source string given to the adapter is
     * later passed on to ProductHolder.bind for each product row.
     */
    @Override
    public BaseRecyclerAdapter createAdapter() {
        productAdapter = new WishProductAdapter(getActivity(), "appsaved");
        readWishIdArgument();
        productAdapter.setmWishId(wishId);
        return productAdapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        productIds = new ArrayList<>();
        readWishIdArgument();
        showError();
        setEnable(false);
        subscribeEvents();
    }

    /**
     * The empty layout has a button that opens the product list for the city last stored in
     * preferences. Its header shows wishTitle, or an empty string before any response has set it.
     */
    @Override
    protected void onEmptyShown() {
        super.onEmptyShown();
        rootView.findViewById(R.id.btn_found_wish).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ProductListActivity.startWithModule(getActivity(), getHistoryCity(), "", "");
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.tv_list_name);
        textView.setText(TextUtils.isEmpty(wishTitle) ? "" : wishTitle);
    }

    /**
     * Turns one response into rows by reading the same data object twice: with org.json for
     * share_url and title, and with fastjson to map its products onto NetCityHunterProducts. For
     * three products the result has four rows, the first holding a null product. If the data
     * object is missing, the JSONException is caught, the rows collected so far are returned, and
     * the callback still runs.
     */
    class DataParser implements IParser {
        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String json) {
            List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
            try {
                JSONObject dataObj = new JSONObject(json).getJSONObject("data");
                shareUrl = dataObj.optString("share_url");
                wishTitle = dataObj.optString("title");
                productAdapter.setmWishName(wishTitle);
                NetCityHunterProducts body = JSON.parseObject(dataObj.toString(), new TypeReference<NetCityHunterProducts>() {});
                if (body != null && body.products != null) {
                    for (int i = 0; i < body.products.size(); i++) {
                        final NetCityHunterProduct product = body.products.get(i);
                        // Only the first product supplies firstPageTitle, so a response without
                        // products leaves the previous value in place.
                        if (i == 0){
                            firstPageTitle = product.title_page;
                        }
                        productIds.add(product.getProduct_id());
                        items.add(new ProductItem(product));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The callback gets the same list instance every time. Ids from every parse since the
            // last reload are appended to it.
            if(callback != null){
                callback.productsId(productIds);
            }

            // an item without a product is the title row
            if (!items.isEmpty()){
                items.add(0, new ProductItem(null));
            }

            return items;

        }
    }

    /**
     * Bundle.getLong returns 0 when the key is absent.
     */
    private void readWishIdArgument() {
        wishId = getArguments().getLong(WishDetailActivity.WISH_ID_KEY);
    }

    /**
     * Requests the products of wishId, which is formatted into the request path, and DataParser
     * handles the response. productIds is null before onActivityCreated, hence the check.
     */
    public void showError() {
        if (productIds != null) {
            productIds.clear();
        }
        RecyclerRequest request = RecyclerRequest.Builder
                .createWithParser(String.format("http://api.travel.example/hunter/products/wish/%s/products/", String.valueOf(wishId)), new DataParser())
                .build();
        requestData(request);
    }

    /**
     * Any earlier subscription is dropped first, so a second call does not handle each event
     * twice.
     */
    private void subscribeEvents() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // Only the first row whose product id matches is removed, and returning right
                // after it stops the for-each loop from carrying on over the list it just changed.
                // For example, with a title row plus one product, deleting that product leaves one
                // row with a null product, so the adapter is cleared and the empty view is shown.
                if (event instanceof WishDetailActivity.DeleteProductEvent) {
                    WishDetailActivity.DeleteProductEvent e = (WishDetailActivity.DeleteProductEvent) event;
                    List<BaseRecyclerAdapter.IItemDataType> datas = productAdapter.getDatas();
                    for (BaseRecyclerAdapter.IItemDataType data : datas) {
                        if (data instanceof ProductItem) {
                            ProductItem item = (ProductItem) data;
                            if (item.product != null) {
                                long productId = item.product.getProduct_id();
                                if (e.getProductId() == productId) {
                                    productAdapter.getDatas().remove(data);
                                    productAdapter.notifyDataSetChanged();

                                    if (productAdapter.getDatas().isEmpty()) {
                                        showEmpty();
                                    } else if (productAdapter.getDatas().size() == 1 && ((ProductItem) productAdapter.getDatas().get(0)).product == null) {
                                        productAdapter.clear();
                                        showEmpty();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                } else if (event instanceof WishDetailActivity.ProductCountEvent) {
                    productAdapter.notifyDataSetChanged();
                    if (productAdapter.getDatas().isEmpty()) {
                        showEmpty();
                    }
                } else if (event instanceof CreateWishActivity.CreateWishEvent) {
                    showError();
                }
            }
        }));
    }

    /**
     * Stops this fragment from receiving further RxBus events once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Reads the stored history city and falls back to the fixed default string when none was
     * saved. cityPrefs is looked up again on every call.
     */
    private String getHistoryCity() {
        cityPrefs = getActivity().getSharedPreferences("cityhuner_info", Context.MODE_PRIVATE);
        String city = cityPrefs.getString("cityhunter_history_city", "全部城市");
        return city;
    }

    /**
     * Returns the share URL from the latest parse, or null before any response has been parsed.
     */
    public String reloadFromStart() {
        return shareUrl;
    }

    /**
     * Null until a response containing at least one product has been parsed.
     */
    public String getFirstPageTitle() {
        return firstPageTitle;
    }

    private SharedPreferences cityPrefs;

    /**
     * These two overrides supply the empty-state layout and the id of its text view.
     */
    @Override
    protected int getCustomEmptyImageId() {
        return R.layout.layout_wish_product_empty;
    }

    @Override
    protected int getCustomEmptyTextId2() {
        return R.id.tv_wish_empty_content;
    }
}
