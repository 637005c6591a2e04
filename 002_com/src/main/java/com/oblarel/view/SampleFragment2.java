/*
 * Shows a paged list of city hunter products for one fixed city. The request appends a city_name
 * parameter to the product endpoint, names NetCityHunterProducts as the response class, and passes
 * "start" to setNextStartKey2. DataParser turns that bean into ProductItem rows plus a cursor, and
 * ProductAdapter binds every row with CityHunterProductViewHolder.
 */
package com.oblarel.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.utility.UrlUtils;
import com.oblarel.view.commens.CityHunterProductViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SampleFragment2 extends BaseRecyclerFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseJson casts what it receives to NetCityHunterProducts, so the class passed here must
        // match that cast.
        requestData(RecyclerRequest.Builder.createWithJsonParser(
                UrlUtils.appendParam("http://api.travelapp.example/hunter/products/v2/",
                        "city_name", "北京"),
                new DataParser(),
                NetCityHunterProducts.class
        ).setNextStartKey2("start").build());
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new ProductAdapter(getActivity());
    }

    class DataParser implements IRecyclerJsonParser {

        @Override
        public RecyclerData parseJson(Object netEntity) {
            NetCityHunterProducts data = (NetCityHunterProducts) netEntity;
            List<BaseRecyclerAdapter.IItemDataType> itemDatas = new ArrayList<>();
            String nextStart = "";
            boolean hasMore = false;
            // A null entity yields an empty list, an empty cursor and hasMore false.
            if (netEntity != null) {
                // next_start becomes text, and more pages exist only when that text is neither
                // "-1" nor empty. For example, a next_start of 40 gives "40" and true.
                nextStart = String.valueOf(data.next_start);
                hasMore = !("-1".equals(nextStart)) && !TextUtils.isEmpty(nextStart);
                if (data.product_list != null) {
                    for (int i = 0; i < data.product_list.size(); i++) {
                        // Each product becomes one row, in response order. A null product_list
                        // adds no rows.
                        ProductItem productItem = new ProductItem(data.product_list.get(i));
                        itemDatas.add(productItem);
                    }
                }
            }
            return new RecyclerData(itemDatas, nextStart, hasMore);
        }
    }


    class ProductAdapter extends BaseRecyclerAdapter {

        public ProductAdapter(Context context) {
            super(context);
        }


        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout and holder, so viewType is not consulted.
            View view = LayoutInflater.from(mContext).inflate(R.layout.cityhunter_product_item_listview, parent, false);
            return new CityHunterProductViewHolder(view);
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CityHunterProductViewHolder holder1 = (CityHunterProductViewHolder) holder;
            ProductItem item1 = (ProductItem) datas.get(position);
            NetCityHunterProduct product = item1.product;
            // Filling the row is left to CityHunterProductViewHolder.bind, with the fixed tag
            // "test_bts".
            CityHunterProductViewHolder.bind(mContext, holder1, product, "test_bts");
        }
    }

}
