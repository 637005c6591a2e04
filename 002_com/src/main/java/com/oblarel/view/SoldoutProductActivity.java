/*
 * Shows a fixed, non-refreshable list of products parsed from the JSON string that start() puts in
 * the "data" extra. initViews parses it with fastjson into UserItemProduct objects, hands them to
 * ProductAdapter and adds SpacesItemDecoration. Each row shows the title, sold count, optional
 * address and like count, and a plain price or a discount price with the regular one struck
 * through. Rows also show tag chips, a cover image and a sold-out marker when the product cannot
 * be sold, and tapping a row opens WebViewActivity on the product's page.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.UserItemProduct;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：下架产品
 */
public class SoldoutProductActivity extends Activity {
    ProductAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected LayoutInflater inflater;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * The list travels as one JSON string extra, which initViews parses as an array of
     * UserItemProduct.
     */
    public static void start(Context context, String json) {
        Intent intent = new Intent(context, SoldoutProductActivity.class);
        intent.putExtra("data", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soldout_product_layout);
        // inflater is set before initViews, and the adapter's onCreateViewHolder uses it for every
        // row.
        inflater = LayoutInflater.from(this);
        initViews();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        String json = getIntent().getStringExtra("data");
        List<UserItemProduct> list = JSON.parseArray(json, UserItemProduct.class);
        adapter = new ProductAdapter(list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Swipe-to-refresh is turned off because the list comes only from the intent and is never
        // reloaded.
        refreshLayout.setEnabled(false);
        // 8 dp is converted to pixels for this display before being used as the spacing.
        SpacesItemDecoration decoration = new SpacesItemDecoration(Utility.dipToPx(this, 8));
        recyclerView.addItemDecoration(decoration);
    }


    /**
     * Binds each UserItemProduct to one cityhunter_product_item_listview row, and all rows share
     * one view type.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UserItemProduct> products = new ArrayList<>();

        public ProductAdapter(List<UserItemProduct> products) {
            // The caller's list reference replaces the empty initial list, so getItemCount reads
            // that list.
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cityhunter_product_item_listview,
                    parent, false);
            return new ViewHolderHunterProduct(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int p) {
            ViewHolderHunterProduct viewHolder = (ViewHolderHunterProduct) holder;
            final UserItemProduct item = products.get(p);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.coverImage.getLayoutParams();
            viewHolder.coverImage.setLayoutParams(layoutParams);
            viewHolder.productNameView.setText(item.getProduct().getTitle());
            viewHolder.soldCountView.setVisibility(View.VISIBLE);
            viewHolder.soldCountView.setText(item.getProduct().getSold_count() + "人已体验");
            String address = item.getProduct().getAddress();
            // addressShown decides whether the like text gets a bullet separator, so address and
            // likes read as one line when both appear.
            boolean addressShown = false;
            if (TextUtils.isEmpty(address)) {
                viewHolder.addressView.setVisibility(View.GONE);
            } else {
                addressShown = true;
                viewHolder.addressView.setVisibility(View.VISIBLE);
                viewHolder.addressView.setText(address);
            }
            // Like text appears only for a positive count. With an address shown, it is prefixed
            // with a spaced bullet, giving "   •   " plus the formatted count.
            if (item.getProduct().getLike_count() > 0) {
                String like = getString(R.string.tv_trip_collect_people_count, item.getProduct().getLike_count());
                if (addressShown)
                    like = "   •   " + like;
                viewHolder.likeView.setVisibility(View.VISIBLE);
                viewHolder.likeView.setText(like);
            } else {
                viewHolder.likeView.setVisibility(View.GONE);
            }
            // Recycled rows keep earlier visibility and colours, so each branch below sets every
            // affected view's state explicitly.
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.currencyView.setVisibility(View.VISIBLE);
            // With a discount price, the discount becomes the main price and the regular price
            // moves to the second view with a strikethrough. Without one, the regular price is
            // shown and the second price and currency are hidden.
            if (!TextUtils.isEmpty(item.getProduct().getDiscount_price())) {
                viewHolder.secondPriceView.setVisibility(View.VISIBLE);
                viewHolder.secondCurrencyView.setVisibility(View.VISIBLE);
                viewHolder.priceView.setText(item.getProduct().getDiscount_price() + "");
                String content = item.getProduct().getPrice() + "";
                SpannableString spannableString = new SpannableString(content);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The span runs from 0 to the price's length, which covers the whole text because
                // content is the price string.
                spannableString.setSpan(strikethroughSpan, 0, item.getProduct().getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.secondPriceView.setText(spannableString);
            } else {
                viewHolder.priceView.setText(item.getProduct().getPrice() + "");
                viewHolder.secondCurrencyView.setVisibility(View.GONE);
                viewHolder.secondPriceView.setVisibility(View.GONE);
            }
            // Tags from the previous binding are removed before one TextView per tag is added, so
            // reused rows don't accumulate chips.
            viewHolder.tagsLayout.removeAllViews();
            for (String tags : item.getProduct().getTab_list()) {
                TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.cityhunter_product_tag_item, null);
                textView.setText(tags);
                viewHolder.tagsLayout.addView(textView);
            }

            // The click opens WebViewActivity with isLoadJS true and a product page URL built from
            // the product id, with a bts parameter appended by UrlUtils.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent();
                    intent.setClass(SoldoutProductActivity.this, WebViewActivity.class);
                    intent.putExtra("isLoadJS", true);
                    intent.putExtra("url", UrlUtils
                            .appendParam(String.format("http://web.shop.example/hunter/product/%s/", item.getProduct().getProduct_id()), "bts", "app_hunterprofile"));
                    startActivity(intent);
                }
            });

            // The cover image is requested only when a title page URL is present; otherwise the
            // previous one is cleared.
            if (!TextUtils.isEmpty(item.getProduct().getTitle_page()))
                FrescoManager.fromUrl(item.getProduct().getTitle_page()).placeholder(R.drawable.img_create_trip_default_cover).into(viewHolder.coverImage);
            else
                viewHolder.coverImage.setController(null);
            // Unsellable products show the sold-out marker and grey currency and price text.
            // Sellable ones restore the price colour, which recycled rows need.
            if (!item.getProduct().isCan_sell()) {
                viewHolder.soldOutView.setVisibility(View.VISIBLE);
                viewHolder.currencyView.setTextColor(getResources().getColor(R.color.color_c9c9c9));
                viewHolder.priceView.setTextColor(getResources().getColor(R.color.color_c9c9c9));
            } else {
                viewHolder.soldOutView.setVisibility(View.GONE);
                viewHolder.currencyView.setTextColor(getResources().getColor(R.color.cl_city_hunter_price));
                viewHolder.priceView.setTextColor(getResources().getColor(R.color.cl_city_hunter_price));
            }

        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            // spacing is in pixels, as initViews converts it before construction.
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only views at layout position 0 or 1 get the top spacing; all others get none.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = spacing;
            }
            if (parent.getChildLayoutPosition(view) == 1) {
                outRect.top = spacing;
            }
        }
    }
}
