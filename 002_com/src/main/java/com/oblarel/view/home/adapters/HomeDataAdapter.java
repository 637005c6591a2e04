/*
 * Turns a list of home-screen sections into rows of a RecyclerView. Each IHunterHomeItem reports
 * an integer type that is used three ways: getItemViewType returns it, onCreateViewHolder builds
 * the matching holder from it, and onBindViewHolder casts both the item and the holder by it.
 * Sections with a header get their title and optional "more" link through bindHeader. The adapter
 * owns the items list: setDatas replaces its contents and addData appends to it. The update
 * methods change product and hunter objects inside that list in place and then refresh the rows,
 * so those changes are also visible through getItems.
 */
package com.oblarel.view.home.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.HunterHomeBannerItem;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.view.customview.banner.adapter.CBPageAdapter;
import com.oblarel.view.customview.banner.adapter.NetworkImageHolderView;
import com.oblarel.view.customview.banner.holder.CBViewHolderCreator;
import com.oblarel.view.customview.banner.listener.OnItemClickListener;
import com.oblarel.view.home.CityHunterNewHomeUi;
import com.oblarel.view.home.holders.HolderElementBanner;
import com.oblarel.view.home.holders.HolderElementHotCity;
import com.oblarel.view.home.holders.HolderElementHunter;
import com.oblarel.view.home.holders.HolderElementProduct;
import com.oblarel.view.home.holders.HolderElementSpot;
import com.oblarel.view.home.items.ElementBanner;
import com.oblarel.view.home.items.ElementHotCity;
import com.oblarel.view.home.items.ElementHunter;
import com.oblarel.view.home.items.ElementHunterItem;
import com.oblarel.view.home.items.ElementProduct;
import com.oblarel.view.home.items.ElementSpots;
import com.oblarel.view.home.items.HunterHomeTitleItem;
import com.oblarel.view.home.items.IHunterHomeItem;
import com.oblarel.view.wish.CreateWishActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HomeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the Context and the controller that every holder and click handler here uses.
     */
    private CityHunterNewHomeUi homeUi;
    /**
     * The adapter's own list; setDatas copies the caller's elements into it rather than keeping
     * the caller's list, so later edits to the caller's list do not reach the rows.
     */
    private List<IHunterHomeItem> items = new ArrayList<>();
    private String cityName;

    /**
     * Clears and refills the list, then rebinds every row; a full refresh is used because section
     * types and counts can change between loads.
     */
    public void setDatas(List<IHunterHomeItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; edits made through it are not announced to the
     * RecyclerView until some notify call runs.
     */
    public List<IHunterHomeItem> getItems() {
        return items;
    }

    /**
     * Appends one section and announces only its position. For example, with 3 sections already
     * present the new one is reported as inserted at position 3.
     */
    public void addData(IHunterHomeItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public HomeDataAdapter(CityHunterNewHomeUi homeui, String cityName) {
        this.homeUi = homeui;
        this.cityName = cityName;
    }

    /**
     * Creates the holder for a section type, and each holder gets its own inflated layout.
     * Products, hot cities, hunters and spots each host a nested list adapter that receives the
     * screen's controller.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: // products
                holder = new HolderElementProduct(homeUi.getContext(),homeUi.controller,LayoutInflater.from(homeUi.getContext()).inflate(R.layout.hunter_home_module_list, parent, false));
                break;
            case 1: // banner
                HolderElementBanner holderBanner = new HolderElementBanner(homeUi,LayoutInflater.from(homeUi.getContext()).inflate(R.layout.item_banner_pager,parent,false));
                holder = holderBanner;
                // The banner pager gets its page adapter here, starting with an empty list, so
                // that onBindViewHolder only has to push new banners into getAdapter(). The
                // creator makes one NetworkImageHolderView for each page.
                CBPageAdapter<NetworkImageHolderView> pageAdapter = new CBPageAdapter<>(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, Collections.emptyList());
                holderBanner.banner.getViewPager().setAdapter(pageAdapter, true);
                break;
            case 2: // hot cities
                holder = new HolderElementHotCity(homeUi.getContext(),homeUi.controller,LayoutInflater.from(homeUi.getContext()).inflate(R.layout.hunter_home_module_list, parent, false));
                break;
            case 4: // hunters
                holder = new HolderElementHunter(homeUi.getContext(),homeUi.controller,LayoutInflater.from(homeUi.getContext()).inflate(R.layout.hunter_home_star_hunter, parent, false));
                break;
            case 5: // spots
                holder = new HolderElementSpot(homeUi.getContext(),homeUi.controller,LayoutInflater.from(homeUi.getContext()).inflate(R.layout.hunter_home_spots, parent, false));
                break;
        }
        return holder;
    }

    /**
     * The item's type is the same value that getItemViewType returned for this position, so the
     * holder was built by the matching case and the paired casts below line up.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IHunterHomeItem item = items.get(position);
        switch (item.getItemType()) {
            case 0:
                final ElementProduct product = (ElementProduct) item;
                HolderElementProduct holderElementProduct = (HolderElementProduct) holder;
                holderElementProduct.productAdapter.setData(product);
                // The product header's "more" link reports the more-URL, the title and the element
                // index to the controller's onItemClicked, replacing bindHeader's default
                // listener.
                bindHeader(holderElementProduct, product, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        homeUi.controller.onItemClicked(product.getMoreUrl(), product.getTitle(),product.getElementIndex());
                        new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        };
                    }
                });
                break;
            case 1:
                final ElementBanner elementBanner = (ElementBanner) item;
                HolderElementBanner homeStar = (HolderElementBanner) holder;
                List<HunterHomeBannerItem> hunterHomeBannerItems = elementBanner.banners;
                // Reuses the pager adapter installed in onCreateViewHolder, swaps in this
                // section's banners and then refreshes the banner view.
                homeStar.banner.getViewPager().getAdapter().setDatas(hunterHomeBannerItems);
                homeStar.banner.notifyDataSetChanged();
                // The listener looks up elementBanner.banners when the click happens, so the
                // position indexes the same list that was just handed to the pager.
                homeStar.banner.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        HunterHomeBannerItem bannerItem = elementBanner.banners.get(position);
                        homeUi.controller.onBannerClicked(bannerItem.getUrl());
                    }
                });
                break;
            case 2:
                ElementHotCity hotCity = (ElementHotCity) item;
                TextView productTitle = (TextView) holder.itemView.findViewById(R.id.header_title);
                productTitle.setText(hotCity.getTitle()+"");
                HolderElementHotCity homeHotCity = (HolderElementHotCity) holder;
                homeHotCity.hotCityAdapter.setData(hotCity);
                // Passing null keeps bindHeader's default "more" handler for this section.
                bindHeader(homeHotCity, hotCity, null);
                break;
            case 4:
                ElementHunter elementHunter = (ElementHunter) item;
                HolderElementHunter homeHunter = (HolderElementHunter) holder;
                homeHunter.hunterAdapter.setData(elementHunter);
                bindHeader(homeHunter, elementHunter, null);
                break;
            case 5:
                HolderElementSpot spotHolder = (HolderElementSpot) holder;
                final ElementSpots elementSpots = (ElementSpots) item;
                spotHolder.spotAdapter.setData(elementSpots);
                // Spots report only the more-URL and the title, through onItemSelected, instead of
                // the default onItemClicked call.
                bindHeader(spotHolder, elementSpots, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        homeUi.controller.onItemSelected(elementSpots.getMoreUrl(), elementSpots.getTitle());
                    }
                });
                break;
        }
    }

    /**
     * Fills a section header. A null or empty title shows as blank, and the "more" link is hidden
     * when the item has no more-URL. A default listener that reports URL, title and element index
     * is attached first. A non-null onMoreClickListener then replaces it, because a view keeps
     * only one click listener.
     */
    private void bindHeader(RecyclerView.ViewHolder holder, final HunterHomeTitleItem item
            , View.OnClickListener onMoreClickListener) {
        TextView productTitle = (TextView) holder.itemView.findViewById(R.id.header_title);
        String title = TextUtils.isEmpty(item.getTitle())?"":item.getTitle();
        productTitle.setText(title);
        TextView tvMore = (TextView) holder.itemView.findViewById(R.id.header_more);
        tvMore.setVisibility(TextUtils.isEmpty(item.getMoreUrl())?View.GONE:View.VISIBLE);
        if (tvMore != null) {
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    homeUi.controller.onItemClicked(item.getMoreUrl(),item.getTitle(),item.getElementIndex());
                    new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    };

                }
            });
            if (onMoreClickListener != null) {
                tvMore.setOnClickListener(onMoreClickListener);
            }
        }
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    /**
     * These type numbers must match the cases in both onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    /**
     * In each product section, marks the first product whose id equals the event's id as wished
     * and redraws. If the same product appears in two sections, both copies are marked and the
     * list is redrawn twice.
     */
    public void updateAddWish(CreateWishActivity.CreateWishEvent event){
        for (IHunterHomeItem item: items){
            if(item.getItemType() == 0){
                List<NetCityHunterProduct> products = ((ElementProduct) item).getProduct();
                for (NetCityHunterProduct product: products){
                    if(product.product_id == event.getProductId()){
                        product.isWishProduct = true;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each id in every product section, clears the wish flag on the first matching product.
     * Only one redraw follows, and it happens even when productIds is empty or nothing matched.
     */
    public void updateDeleteWishes(List<Long> productIds){
        for (IHunterHomeItem item: items){
            if(item.getItemType() == 0){
                List<NetCityHunterProduct> products = ((ElementProduct) item).getProduct();
                for(int i=0;i<productIds.size();i++) {
                    for (NetCityHunterProduct product : products) {
                        if (product.product_id == productIds.get(i).longValue()) {
                            product.isWishProduct = false;
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the first hunter with this user id in any hunter section and returns right there,
     * redrawing only if its follow state actually changed. If no hunter matches, the list is
     * redrawn anyway.
     */
    public void updateHunterFollowed(String userId, boolean followed){
        for (IHunterHomeItem item: items){
            if(item.getItemType() == 4){
                List<ElementHunterItem> hunters = ((ElementHunter) item).getItems();
                for (ElementHunterItem hunter: hunters){
                    if(hunter.getUser_id().equals(userId)){
                        if(hunter.isFollowed() != followed) {
                            hunter.setFollowed(followed);
                            notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
