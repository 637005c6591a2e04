/*
 * Shows a paged, pull-to-refresh list of the hunter's products and opens a product's edit page
 * when an item is tapped. The fragment creates a HuntersProductPresenter, asks it for the page at
 * offset 0 when the view is created, and receives results back through the IHuntersProductView
 * callbacks. Scrolling near the end requests the next page from startIndex, and pull-to-refresh
 * restarts from 0. showProductList merges each page into products, which the inner adapter reads
 * directly, and updates hasMore and startIndex for the next request.
 */
package com.oblarel.cityhunter.hunterproduct;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterHunterProduct;
import com.oblarel.net.bean.NetCityHunterListBase;
import com.oblarel.utility.Utility;
import com.oblarel.view.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

@Instrumented
public class HuntersProductFragment extends Fragment implements IHuntersProductView {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private TextView errorView;
    HuntersProductPresenter presenter;

    private NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>> listResponse;
    private NetCityHunterListBase<NetCityHunterHunterProduct> productList;
    private ArrayList<NetCityHunterHunterProduct> products;
    /**
     * Offset of the next page to request. showProductList sets it to the number of products held,
     * and pull-to-refresh resets it to 0.
     */
    private int startIndex = 0;
    private boolean hasMore = false;

    private HuntersProductAdapter adapter;

    /**
     * This fires on every scroll event. The presenter's loading flag drops repeat calls while a
     * request is still in flight.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // load the next page when scrolling down near the end of the list
            int currentPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Example: with 10 items loaded, the last fully visible position must reach 8. dy > 0
            // limits this to downward scrolling, and hasMore stays false until a response reports
            // a total above the loaded count.
            if (currentPosition >= layoutManager.getItemCount() - 2 && dy > 0 && hasMore) {
                presenter.loadProductList(startIndex);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built here, before onViewCreated, because onViewCreated calls
        // loadProductList on it straight away.
        presenter = new HuntersProductPresenter(this, new NetCityHunterManager(getActivity()));
        return inflater.inflate(R.layout.cityhunter_hunter_product_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = (TextView) view.findViewById(R.id.tvError);
        errorView.setText(getString(R.string.tv_cityhunter_hunter_product_empty));

        recyclerView = (RecyclerView) view.findViewById(R.id.rvProductList);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlProductList);
        refreshLayout.setColorSchemeResources(R.color.chh_tabtext_selected);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HuntersProductAdapter();
        recyclerView.setAdapter(adapter);
        // The first request uses startIndex, which is 0 on a fresh fragment. loadProductList also
        // turns the refresh spinner on through showRefreshing.
        presenter.loadProductList(startIndex);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 requests the first page again, and showProductList replaces the
                // list when the response's start is 0. If a request is already running, the
                // presenter ignores this call.
                startIndex = 0;
                presenter.loadProductList(startIndex);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener from this RecyclerView before the view is dropped. The next
        // onViewCreated adds it to the new one.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void showProductList(NetCityHunterBase<NetCityHunterListBase<NetCityHunterHunterProduct>> response) {
        listResponse = response;
        // Status 0 is treated as success. Any other status shows the server's message in a toast
        // and leaves the list unchanged.
        if (listResponse.status == 0) {
            productList = listResponse.data;
            // A page with start 0 replaces the list by taking the response's own items list. Later
            // pages are appended into that same list.
            if (productList.start == 0) {
                products = productList.items;
            } else {
                products.addAll(productList.items);
            }
            // Example with total 25 and pages of 10: after the first page products holds 10, so
            // hasMore is true and startIndex becomes 10. After the second page it becomes 20. The
            // third page adds 5, reaching 25; total is no longer greater, so hasMore turns false
            // and scrolling stops requesting.
            if (productList.total > products.size()) {
                hasMore = true;
                startIndex = products.size();
            } else {
                hasMore = false;
            }
            adapter.notifyDataSetChanged();
            // The empty-state text shows only when a successful response leaves no items.
            if (adapter.getItemCount() <= 0) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        } else {
            // getActivity is null once the fragment is detached, which can happen before the
            // response arrives.
            if (getActivity() != null) {
                Utility.showToastMessage(getActivity(), listResponse.message);
            }
        }
        // This runs after both success and failure, so the spinner started by loadProductList
        // stops either way.
        showRefreshing(false);
    }

    @Override
    public void showRefreshing(final boolean refreshing) {
        // Posting queues the change on the view's message queue, so it runs on the UI thread after
        // any pending layout of the SwipeRefreshLayout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void openProductDetail(long product_id) {
        // Opens the product's edit page in WebViewActivity with isLoadJS set. The id fills the %s
        // in the path, so id 42 gives a path ending in product/42/edit/.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", String.format("http://web.travel.example/hunter/product/%s/edit/", product_id));
        startActivity(intent);
    }

    @Override
    public void showNetworkError() {
        // Nothing happens when the fragment is detached or its activity is finishing, including
        // the spinner reset.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Utility.showToast(getActivity().getApplicationContext(), R.string.toast_error_network);
            showRefreshing(false);
        }
    }

    /**
     * The adapter reads the fragment's products list directly and keeps no copy of its own.
     * notifyDataSetChanged in showProductList is what makes new pages appear.
     */
    public class HuntersProductAdapter extends RecyclerView.Adapter {
        public class HuntersProductHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public SimpleDraweeView productImage;
            public ImageView productCover;
            public View itemView;

            public HuntersProductHolder(View view) {
                super(view);
                itemView = view;
                nameView = (TextView) view.findViewById(R.id.tvProductName);
                statusView = (TextView) view.findViewById(R.id.tvProductStatus);
                productImage = (SimpleDraweeView) view.findViewById(R.id.ivProductImg);
                productCover = (ImageView)view.findViewById(R.id.ivProductCover);
                // There is one listener per holder. The product comes from the view tag set in
                // bindHolder, so a recycled view always opens the item it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NetCityHunterHunterProduct product = (NetCityHunterHunterProduct) v.getTag(R.id.tag_item);
                        openProductDetail(product.product_id);
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HuntersProductHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public HuntersProductHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cityhunter_hunter_hunters_product_item, parent, false);
            return new HuntersProductHolder(view);
        }

        public void bindHolder(HuntersProductHolder holder, int position) {
            // position indexes into products, which getItemCount keeps non-null and at least
            // position + 1 long.
            NetCityHunterHunterProduct product = products.get(position);
            holder.nameView.setText(product.title);
            // When a product has no image, an empty URI is set so that a recycled view does not
            // keep the previous product's picture.
            if (!TextUtils.isEmpty(product.img)) {
                holder.productImage.setImageURI(Uri.parse(product.img));
            } else {
                holder.productImage.setImageURI(Uri.parse(""));
            }
            // Active products show like and sold counts in the unselected tab colour with the
            // cover hidden. Inactive ones show the waiting text in the accent colour with the
            // cover overlay visible.
            if (product.is_active) {
                holder.statusView.setTextColor(holder.statusView.getResources().getColor(R.color.chh_tabtext_unselected));
                holder.statusView.setText(String.format(getString(R.string.tv_cityhunter_hunter_product_like), product.like_count, product.sold_count));

                holder.productCover.setVisibility(View.GONE);
            } else {
                holder.statusView.setTextColor(holder.statusView.getResources().getColor(R.color.chh_accent));
                holder.statusView.setText(getString(R.string.tv_cityhunter_hunter_product_waiting_pub));
                holder.productCover.setVisibility(View.VISIBLE);
            }
            holder.itemView.setTag(R.id.tag_item, product);
        }

        @Override
        public int getItemCount() {
            // products is null until the first successful page arrives, so the list starts empty.
            return products != null ? products.size() : 0;
        }
    }

    /**
     * Each lifecycle override from here on calls the framework method and then forwards the same
     * event to the GrowingIO VdsAgent.
     */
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
