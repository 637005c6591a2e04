/*
 * Shows a paged list of products loaded from a URL passed in the arguments, and keeps wish markers
 * current through bus events. onCreate copies the arguments into fields and subscribes to RxBus.
 * onActivityCreated requests the first page with DataParser. DataParser reads the JSON either
 * wrapped in NetCityHunterBase or bare, depending on the status flag, records next_start for
 * paging and turns product_list into ProductItem rows. parseNextStart returns whatever parseItems
 * stored last, so it relies on the items being parsed first for the same response.
 */
package com.oblarel.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.view.home.ProductMoreListAdapter;
import com.oblarel.view.wish.CreateWishActivity;
import com.oblarel.view.wish.WishDetailActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CityHunterHomeMoreProductFragment extends BaseRecyclerFragment {
    private String dataUrl;
    private String bts;
    private boolean hasStatus;
    /**
     * Starts at "-1" and becomes "-1" again whenever the server's next_start is 0. DataParser
     * writes it and parseNextStart reads it.
     */
    String parsedNextStart = "-1";
    CompositeSubscription subscriptions;
    ProductMoreListAdapter productAdapter;

    /**
     * The keys here must match the ones read in showError.
     */
    public static CityHunterHomeMoreProductFragment newInstance(String url, boolean status, String bts) {
        CityHunterHomeMoreProductFragment fragment = new CityHunterHomeMoreProductFragment();
        Bundle args = new Bundle();
        args.putString("data_url", url);
        args.putString("bts", bts);
        args.putBoolean("has_status", status);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reports item type 0 and carries no data.
     */
    class NetProductItem implements IProductItem {

        @Override
        public int getType() {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only copies the arguments into fields, so dataUrl, bts and hasStatus are set before the
        // request in onActivityCreated uses them.
        showError();
        subscriptions = new CompositeSubscription();
        // Updates the adapter for created or deleted wishes and reloads after a login. The
        // subscription is kept so that onDestroy can end it.
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof CreateWishActivity.CreateWishEvent) {
                    productAdapter.updateAddWish((CreateWishActivity.CreateWishEvent) event);
                }
                if (event instanceof LoginActivity.UserLoginEvent) {
                    reload();
                }
                if (event instanceof WishDetailActivity.DeleteProductEvent) {
                    // A single deleted product id is wrapped in a list, so both delete events
                    // share updateDeleteWishes.
                    ArrayList<Long> list = new ArrayList<>();
                    WishDetailActivity.DeleteProductEvent deleteProductEvent = (WishDetailActivity.DeleteProductEvent) event;
                    list.add(deleteProductEvent.getProductId());
                    productAdapter.updateDeleteWishes(list);
                }
                if (event instanceof WishDetailActivity.DeleteWishEvent) {
                    ArrayList<Long> list = new ArrayList<>();
                    WishDetailActivity.DeleteWishEvent deleteWishEvent = (WishDetailActivity.DeleteWishEvent) event;
                    list.addAll(deleteWishEvent.getProductIds());
                    productAdapter.updateDeleteWishes(list);
                }
            }
        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses DataParser for the response and passes "start" as the key for the next-start value.
        RecyclerRequest reqest = RecyclerRequest.Builder.createWithParser(dataUrl, new DataParser()).setNextStartKey2("start").build();
        requestData(reqest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutUi.setEmptyText(getResources().getString(R.string.loading_no_data));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so that events stop reaching a destroyed fragment's adapter.
        subscriptions.unsubscribe();
    }

    private void showError() {
        if (getArguments() != null) {
            dataUrl = getArguments().getString("data_url");
            bts = getArguments().getString("bts");
            hasStatus = getArguments().getBoolean("has_status");
        }
    }


    @Override
    public BaseRecyclerAdapter createAdapter() {
        productAdapter = new ProductMoreListAdapter(getActivity(), bts);
        return productAdapter;
    }

    @Override
    protected String parseNextStart(RecyclerRequest request, String responseString) {

        return parsedNextStart;
    }


    /**
     * For example, with hasStatus true and data.next_start 20, parsedNextStart becomes "20"; with
     * 0 it becomes "-1". If parsing yields null, or null data in the wrapped form, the previous
     * value is kept.
     */
    class DataParser implements IParser {
        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String responseString) {
            Object recData = null;
            if (hasStatus) {
                NetCityHunterBase<NetCityHunterProducts> netProducts = JSON.parseObject(responseString, new TypeReference<NetCityHunterBase<NetCityHunterProducts>>() {
                });
                if (netProducts != null && netProducts.getData() != null) {
                    parsedNextStart = netProducts.getData().next_start == 0 ? "-1" : String.valueOf(netProducts.getData().next_start);
                }
                recData = netProducts;
            } else {
                NetCityHunterProducts netProducts = JSON.parseObject(responseString, NetCityHunterProducts.class);
                if (netProducts != null) {
                    parsedNextStart = netProducts.next_start == 0 ? "-1" : String.valueOf(netProducts.next_start);
                }
                recData = netProducts;
            }
            return parseProducts(recData, hasStatus);
        }
    }

    /**
     * Casts obj according to the same status flag used to parse it, so the two must match. It
     * returns an empty list for null input, null data or an empty product_list.
     */
    private List<BaseRecyclerAdapter.IItemDataType> parseProducts(Object obj, boolean status) {
        List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<>();
        if (status) {
            NetCityHunterBase<NetCityHunterProducts> productLists = (NetCityHunterBase<NetCityHunterProducts>) obj;
            if (productLists != null && productLists.getData() != null) {
                NetCityHunterProducts data = productLists.getData();
                if (data.product_list == null || data.product_list.isEmpty()) {
                    return items;
                }
                for (int i = 0; i < productLists.getData().product_list.size(); i++) {
                    items.add(new ProductItem(productLists.getData().product_list.get(i)));
                }
            }
        } else {
            NetCityHunterProducts data = (NetCityHunterProducts) obj;
            if (data == null || data.product_list == null || data.product_list.isEmpty()) {
                return items;
            }
            for (int i = 0; i < data.product_list.size(); i++) {
                items.add(new ProductItem(data.product_list.get(i)));
            }
        }
        return items;
    }


    /**
     * Adds the spacing above the items at adapter positions 0 and 1 only. The other items get no
     * offset from this decoration.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * A marker type for product rows that adds no members to IItemDataType.
     */
    interface IProductItem extends BaseRecyclerAdapter.IItemDataType {

    }
}
