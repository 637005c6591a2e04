/*
 * Displays search results in a recycler list built from a SearchResult. The related product and
 * related user sections come first. Then come either the matching products or, when there are
 * none, a no-result row, the recommended products and a closing row. buildItems creates typed
 * items whose getType() values 0 to 4 select the holders in SearchAdapter, and it stores the
 * cursor that parseNextStart later returns to the base class. The keyword, city, location and
 * tracking tag come from a SearchFragmentCallback, set on attach or through setCallback. An RxBus
 * subscription made in onCreate reloads the list after a login event and is ended in onDestroy.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.CityHunterSearchResult;
import com.oblarel.net.bean.FansSearchResult;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.bean.ProductSearchResult;
import com.oblarel.net.bean.SearchResult;
import com.oblarel.view.commens.CityHunterProductViewHolder;
import com.oblarel.view.commens.SearchActiveViewHolder;
import com.oblarel.view.commens.SearchFansViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SearchFragment extends BaseRecyclerFragment {

    /**
     * Supplies search parameters and the tracking tag. Binding rows of types 0, 2 and 3 calls it,
     * so it must be set before those rows bind.
     */
    private SearchFragmentCallback callback;
    /**
     * Holds the RxBus subscription made in onCreate, so onDestroy can end it.
     */
    CompositeSubscription subscriptions;

    private SearchAdapter searchAdapter;
    /**
     * Publish date of the latest result, stored by saveCursor.
     */
    private String publishDate;
    /**
     * Cursor that parseNextStart returns. It starts at "-1", the value the other parsers in these
     * files treat as no more pages, and only saveCursor changes it.
     */
    private String parsedNextStart = "-1";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is adopted only when it implements SearchFragmentCallback. Otherwise
        // callback keeps any value set through setCallback.
        if (activity instanceof SearchFragmentCallback) {
            callback = (SearchFragmentCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
        // Every bus event reaches this action, but only LoginActivity.UserLoginEvent triggers
        // reload(), so the search runs again after a login.
        subscriptions.add(RxBus.getInstance()
                .toObservable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object e) {
                        if (e instanceof LoginActivity.UserLoginEvent) {
                            reload();
                        }
                    }
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEnable(false);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        searchAdapter = new SearchAdapter(getActivity());
        return searchAdapter;
    }

    @Override
    protected String parseNextStart(RecyclerRequest request, String responseData) {
        return parsedNextStart;
    }


    /**
     * Marker type for this list's rows. Its getType() value picks the view type in SearchAdapter.
     */
    interface ISearchItemType extends BaseRecyclerAdapter.IItemDataType {

    }

    /**
     * Holder for the no-result row. It binds no data, since its layout is static.
     */
    class NoContentViewHolder extends RecyclerView.ViewHolder {

        public NoContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 加载更多的界面提示
     */
    class MoreRecommendViewHolder extends RecyclerView.ViewHolder {
        protected MoreRecommendViewHolder() {
            super(null);
        }
    }

    class SearchAdapter extends BaseRecyclerAdapter {

        public SearchAdapter(Context context) {
            super(context);
        }


        /**
         * Each viewType matches the getType() of one item class: 0 is a product, 1 no result, 2 a
         * related product, 3 a related user and 4 the row after the recommendations.
         */
        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(mContext).inflate(R.layout.cityhunter_product_item_listview, parent, false);
                    holder = new CityHunterProductViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.search_no_result, parent, false);
                    holder = new NoContentViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_related_active, parent, false);
                    holder = new SearchActiveViewHolder(view);
                    break;
                case 3:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_related_fans, parent, false);
                    holder = new SearchFansViewHolder(view);
                    break;
                case 4:
                    view = LayoutInflater.from(mContext).inflate(R.layout.last_item_product_list, parent, false);
                    holder = new SearchFansViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows of types 1 and 4 bind no data, because their layouts need none.
            BaseRecyclerAdapter.IItemDataType itemType = datas.get(position);
            switch (itemType.getType()) {
                case 0:
                    CityHunterProductViewHolder productHolder = (CityHunterProductViewHolder) holder;
                    ItemProduct productItem = (ItemProduct) itemType;
                    NetCityHunterProduct product = productItem.product;
                    // Uses the callback's track tag, so callback must be non-null when a product
                    // row binds.
                    CityHunterProductViewHolder.bind(mContext, productHolder, product, callback.getTrackTag());
                    break;
                case 2:
                    SearchActiveViewHolder activeHolder = (SearchActiveViewHolder) holder;
                    ItemRelatedProduct relatedProductItem = (ItemRelatedProduct) itemType;
                    NetCityHunterProduct relatedProduct = relatedProductItem.product;
                    // The more view shows only on the last row of a section, and only when that
                    // section reports more. The label shows only on the first row. For example,
                    // three related products with more true show the label on row 0 and the more
                    // view on row 2, and a one-row section can show both.
                    if (relatedProductItem.last) {
                        if (relatedProductItem.more) {
                            activeHolder.moreView.setVisibility(View.VISIBLE);
                        } else {
                            activeHolder.moreView.setVisibility(View.GONE);
                        }
                    } else {
                        activeHolder.moreView.setVisibility(View.GONE);
                    }

                    if (relatedProductItem.first) {
                        activeHolder.labelView.setVisibility(View.VISIBLE);
                    } else {
                        activeHolder.labelView.setVisibility(View.GONE);
                    }
                    // Passes the current keyword, city, coordinates and tag before bind fills the
                    // row. Latitude is passed before longitude, the reverse of the order the
                    // interface declares them.
                    activeHolder.showPlaceholderToast(getActivity(), callback.getKeyword(), callback.getCityName(),
                            callback.getLatitude(), callback.getLongitude(), callback.getTrackTag());
                    activeHolder.bind(getActivity(), relatedProduct, callback.getTrackTag());
                    break;
                case 3:
                    SearchFansViewHolder fansHolder = (SearchFansViewHolder) holder;
                    ItemRelatedFans fansItem = (ItemRelatedFans) itemType;
                    // Follows the same first and last rule as related products, with historyView
                    // as the section header.
                    if (fansItem.last) {
                        if (fansItem.more) {
                            fansHolder.moreView.setVisibility(View.VISIBLE);
                        } else {
                            fansHolder.moreView.setVisibility(View.GONE);
                        }
                    } else {
                        fansHolder.moreView.setVisibility(View.GONE);
                    }

                    if (fansItem.first) {
                        fansHolder.historyView.setVisibility(View.VISIBLE);
                    } else {
                        fansHolder.historyView.setVisibility(View.GONE);
                    }
                    fansHolder.bind(getActivity(), fansItem);
                    // The more listener is set again on every bind, using the callback's current
                    // city name.
                    fansHolder.setMoreClickListener(getActivity(), callback.getCityName());
                    break;
                case 4:
                    break;
            }
        }
    }

    /**
     * Row for a matching or a recommended product, with type 0.
     */
    class ItemProduct implements ISearchItemType {
        public NetCityHunterProduct product;

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * Row shown before the recommendations when nothing matched, with type 1.
     */
    class ItemNoContent implements ISearchItemType {

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * Related product row. more copies the section's isMore flag, while first and last mark the
     * ends of the section.
     */
    class ItemRelatedProduct implements ISearchItemType {

        public NetCityHunterProduct product;
        public boolean more;
        public boolean first;
        public boolean last;

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * Related user row. more copies the section's isMore flag, while first and last mark the ends
     * of the section.
     */
    public class ItemRelatedFans implements ISearchItemType {

        public FansSearchResult.Fans fans;
        public boolean more;
        public boolean first;
        public boolean last;

        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * Row added after the recommended products, with type 4.
     */
    class ItemMoreRecommend implements ISearchItemType {

        @Override
        public int getType() {
            return 4;
        }
    }

    /**
     * Builds the rows in a fixed order: related products, related users, then the matches, or if
     * there are none a no-result row, the recommendations and a closing row. A null result or null
     * data gives an empty list. For example, 2 related products, no users, no matches and 3
     * recommendations give 2 + 1 + 3 + 1 = 7 rows.
     */
    private List<BaseRecyclerAdapter.IItemDataType> buildItems(SearchResult searchResult) {
        List<BaseRecyclerAdapter.IItemDataType> itemTypes = new ArrayList<>();
        if (searchResult != null && searchResult.getData() != null) {
            CityHunterSearchResult result = searchResult.getData();
            List<NetCityHunterProduct> productList = result.getProduct_list();
            List<NetCityHunterProduct> recommendList = result.getRecommended_product_list();
            ProductSearchResult productSearchResult = result.getProduct_dict();
            FansSearchResult fansSearchResult = result.getUser_dict();
            List<NetCityHunterProduct> termList = null;
            List<FansSearchResult.Fans> terminengList = null;
            // A section list is read only when its dict exists. Otherwise it stays null, and the
            // emptiness checks below skip it.
            if (productSearchResult != null) {
                termList = productSearchResult.getData_list();
            }
            if (fansSearchResult != null) {
                terminengList = fansSearchResult.getData_list();
            }

            if (termList != null && !termList.isEmpty()) {

                for (int i = 0; i < termList.size(); i++) {
                    NetCityHunterProduct product = termList.get(i);
                    ItemRelatedProduct itemRelatedProduct = new ItemRelatedProduct();
                    itemRelatedProduct.product = product;
                    // Every row in the section copies the section's isMore flag, but binding shows
                    // the more view only on the last row.
                    itemRelatedProduct.more = productSearchResult.isMore();
                    // A one-item section is marked both first and last.
                    if (i == 0) {
                        itemRelatedProduct.first = true;
                    }
                    if (i == (termList.size() - 1)) {
                        itemRelatedProduct.last = true;
                    }
                    itemTypes.add(itemRelatedProduct);
                }
            }

            if (terminengList != null && !terminengList.isEmpty()) {

                for (int i = 0; i < terminengList.size(); i++) {
                    FansSearchResult.Fans product = terminengList.get(i);
                    ItemRelatedFans itemRelatedFans = new ItemRelatedFans();
                    itemRelatedFans.fans = product;
                    // As with related products, each user row copies fansSearchResult.isMore().
                    itemRelatedFans.more = fansSearchResult.isMore();
                    if (i == 0) {
                        itemRelatedFans.first = true;
                    }
                    if (i == (terminengList.size() - 1)) {
                        itemRelatedFans.last = true;
                    }
                    itemTypes.add(itemRelatedFans);
                }
            }

            // When neither matches nor recommendations have entries, saveCursor is not called, and
            // the previous cursor stays in place.
            if (productList != null && !productList.isEmpty()) {
                // With matches, the response's next_start is stored as text, so a value of 20
                // makes parseNextStart return "20".
                saveCursor(result.getPublish_date(), String.valueOf(result.getNext_start()));
                for (int i = 0; i < productList.size(); i++) {
                    NetCityHunterProduct product = productList.get(i);
                    ItemProduct item = new ItemProduct();
                    item.product = product;
                    itemTypes.add(item);
                }
            } else if (recommendList != null && !recommendList.isEmpty()) {
                // With only recommendations, the cursor is set to "-1" rather than the response's
                // next_start.
                saveCursor(result.getPublish_date(), "-1");
                itemTypes.add(new ItemNoContent());
                for (int i = 0; i < recommendList.size(); i++) {
                    NetCityHunterProduct product = recommendList.get(i);
                    ItemProduct item = new ItemProduct();
                    item.product = product;
                    itemTypes.add(item);
                }
                itemTypes.add(new ItemMoreRecommend());
            }
        }
        return itemTypes;
    }


    /**
     * Updates both stored values together, and parseNextStart reads the cursor later. buildItems
     * is its only caller in this file.
     */
    private void saveCursor(String publishDate, String nextStart) {
        this.publishDate = publishDate;
        parsedNextStart = nextStart;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription, so login events no longer trigger reload() after the
        // fragment is destroyed.
        subscriptions.unsubscribe();
    }

    /**
     * Replaces whatever onAttach set. This lets a caller supply the callback when the activity
     * does not implement it.
     */
    public void setCallback(SearchFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Parses the raw text with fastjson into a SearchResult and builds the rows through
     * owner.buildItems, so owner must be assigned before parseItems runs.
     */
    class SearchParser implements IParser {

        SearchFragment owner;

        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String rawData) {
            List<BaseRecyclerAdapter.IItemDataType> itemDataTypes = null;
            SearchResult searchResult = JSON.parseObject(rawData, SearchResult.class);
            itemDataTypes = owner.buildItems(searchResult);
            return itemDataTypes;
        }
    }

    /**
     * Host-side source of search state. Only its getters are called in this file.
     */
    public interface SearchFragmentCallback {
        void onSearchStarted();

        void onSearchFinished();

        String getKeyword();

        String getCityName();

        String getTrackTag();

        double getLongitude();

        double getLatitude();
    }

}
