/*
 * Lists product search results in a recycler fragment. reloadFromStart builds a paged request
 * whose query parameters come from the search callback. DataParser turns each
 * NetCityHunterProducts response into ProductItem rows and a next-start key, and ProductAdapter
 * binds each row's image, title, price and rating and opens the product page on tap. The callback
 * must be set, through setCallback or onAttach, before onActivityCreated runs, because the first
 * load reads it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.home.CityHunterNewHomeFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchProductFragment extends BaseRecyclerFragment {

    private SearchFragment.SearchFragmentCallback callback;

    /**
     * Returns a plain new instance with no arguments; the caller must supply the callback
     * separately.
     */
    public static SearchProductFragment showError() {
        SearchProductFragment fragment = new SearchProductFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCallback(SearchFragment.SearchFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity implements the callback, it replaces any callback set earlier
        // through setCallback.
        if (activity instanceof SearchFragment.SearchFragmentCallback) {
            callback = (SearchFragment.SearchFragmentCallback) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEnable(false);
        reloadFromStart();
    }

    /**
     * Reads the city name and keyword from callback, so callback must be non-null. Responses are
     * parsed as NetCityHunterProducts by DataParser.
     */
    public void reloadFromStart() {
        requestData(
                RecyclerRequest.Builder.createWithJsonParser("http://api.travel.example/hunter/products/v2/search/_product/", new DataParser(), NetCityHunterProducts.class)
                        .addParam("q", callback.getCityName())
                        .addParam("city_name", callback.getKeyword())
                        .setNextStartKey2("start")
                        .build());
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new ProductAdapter(getActivity());
    }

    @Override
    protected int getCustomEmptyImageId() {
        return R.layout.empty_search_product;
    }

    @Override
    protected int getCustomEmptyTextId2() {
        return R.id.empty_text;
    }

    class SearchProductViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public TextView nameView;
        public TextView priceView;
        public OblaRelRatingBar ratingBar;

        public SearchProductViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.search_product_img);
            nameView = (TextView) itemView.findViewById(R.id.search_product_name);
            priceView = (TextView) itemView.findViewById(R.id.price);
            ratingBar = (OblaRelRatingBar) itemView.findViewById(R.id.tv_star);
        }
    }

    class ProductAdapter extends BaseRecyclerAdapter {

        Context context;

        public ProductAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchProductViewHolder(LayoutInflater.from(context).inflate(R.layout.search_product_item, parent, false));
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchProductViewHolder productViewHolder = (SearchProductViewHolder) holder;
            // The adapter's data holds the ProductItem rows created by DataParser, so this cast
            // matches what the parser produces.
            final ProductItem item = (ProductItem) datas.get(position);
            productViewHolder.nameView.setText(item.product.getTitle());
            // If the image URL is empty, no image load is started and the previous image is cleared.
            if (!TextUtils.isEmpty(item.product.getTitle_page())) {
                FrescoManager.loadUrl(item.product.getTitle_page()).into(productViewHolder.imageView);
            } else {
                productViewHolder.imageView.setController(null);
            }
            productViewHolder.priceView.setText(item.product.price);

            // Rating rules: an empty score, a score of 0, or a score that fails to parse hides the
            // bar. For example, "4.5" shows 4.5 stars, "0" hides the bar, and "abc" throws, is
            // caught, and hides the bar.
            String score = item.product.getScore();
            if (TextUtils.isEmpty(score)) {
                productViewHolder.ratingBar.setVisibility(View.GONE);
            } else {
                try {
                    float grade = Float.valueOf(score);
                    if (grade != 0) {
                        productViewHolder.ratingBar.setVisibility(View.VISIBLE);
                        // Products that cannot be sold still show the rating bar, but with zero
                        // stars.
                        if (item.product.canSell) {
                            productViewHolder.ratingBar.setCurrentStarToMiddle(Float.valueOf(score));
                        } else {
                            productViewHolder.ratingBar.setCurrentStarToMiddle(0);
                        }
                    } else {
                        productViewHolder.ratingBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    productViewHolder.ratingBar.setVisibility(View.GONE);
                }

            }


            // A new listener is set on every bind so the captured item is the row's current
            // product. The tracking tag is paired with the callback's city name.
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    WebViewActivity.launchProduct(context, item.product.getProduct_id(), CityHunterNewHomeFragment.BtsUtil.pairTag(callback.getTrackTag(), callback.getCityName()));
                }
            });
        }
    }

    /**
     * hasMore is true only when next_start, as a string, is neither "-1" nor empty. For example,
     * next_start 20 gives key "20" and more pages, while -1 ends paging. Null data gives no items,
     * an empty key, and false.
     */
    class DataParser implements IRecyclerJsonParser {

        @Override
        public RecyclerData parseJson(Object data) {
            String nextKey = "";
            NetCityHunterProducts productData = (NetCityHunterProducts) data;
            List<BaseRecyclerAdapter.IItemDataType> items = new ArrayList<BaseRecyclerAdapter.IItemDataType>();
            boolean hasMore = false;
            if (data != null) {
                nextKey = String.valueOf(productData.next_start);
                hasMore = !"-1".equals(nextKey) && !TextUtils.isEmpty(nextKey);
                if (productData.product_list != null) {
                    for (int i = 0; i < productData.product_list.size(); i++) {
                        items.add(new ProductItem(productData.product_list.get(i)));
                    }
                }
            }

            return new RecyclerData(items, nextKey, hasMore);
        }
    }
}
