/*
 * Shows a paged list of products, either a filtered product list or a keyword search, with city,
 * tag, date and sort menus whose state lives in the hosting activity reached through
 * FragmentCallback. The factory methods put the mode flags and strings into the arguments,
 * onCreate reads them and subscribes to the RxBus, and onActivityCreated finds the views, wires
 * the clicks and may start the first load. loadData builds either a query URL or a parameter map
 * from the callback's current filters and hands a request to the base class, whose responses come
 * back through DataParser. DataParser turns the JSON into ProductItem entries and records
 * next_start in nextStart, which parseNextStart returns for the following page. Like events from
 * the bus update the adapter in place, while login and logout events reload the list.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.CityHunterSearchResult;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.net.bean.NetCityHunterProducts;
import com.oblarel.net.bean.SearchResult;
import com.oblarel.utility.Logger;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.commens.CityHunterProductViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CityHunterProductFragment extends BaseRecyclerFragment implements ILoadLayoutController {
    /**
     * singleActivity shows the back button instead of the city label and lets the tagIds argument
     * override the callback's tags; isSearchResult switches loading and parsing to the search
     * endpoint.
     */
    private boolean singleActivity, isSearchResult;
    /**
     * Set only in onAttach when the activity implements FragmentCallback; loadData, initViews and
     * the click handlers call it directly, so they need such a host.
     */
    private FragmentCallback callback;
    private ImageButton backButton;
    private ImageView searchIcon;
    private TextView tagMenu, dateMenu, sortMenu, cityView, titleView;
    private String pageTitle, searchKeyword, tagIds, btsCode;
    /**
     * Title shown when setTitle receives an empty or null title.
     */
    private String defaultTitle = "面包猎人";
    /**
     * Paging cursor: reset to "0" by loadData, overwritten by each parsed response's next_start,
     * and handed to the base class by parseNextStart.
     */
    private String nextStart = "0";
    /**
     * Created in createAdapter and null until then, which the bus handler checks before forwarding
     * like events.
     */
    CityHunterAdpter adapter;


    /**
     * Captures the host as the callback only if it implements FragmentCallback; otherwise callback
     * stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentCallback) {
            callback = (FragmentCallback) activity;
        }
    }

    /**
     * Arguments for a tag-filtered list; is_search_result is not set, so onCreate reads it as
     * false.
     */
    public static CityHunterProductFragment newInstance(boolean isSignle, String pageTitle, String tagIds, String btsCode) {
        CityHunterProductFragment fragment = new CityHunterProductFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSingleActivity", isSignle);
        args.putString("page_title", pageTitle);
        args.putString("page_tagids", tagIds);
        args.putString("bts",btsCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments for a keyword search; the keyword goes under "search_key_work", the same key
     * onCreate reads, so both must change together.
     */
    public static CityHunterProductFragment newSearchInstance(boolean isSignle, String pageTitle, String searchKeyword,String btsCode) {
        CityHunterProductFragment fragment = new CityHunterProductFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSingleActivity", isSignle);
        args.putBoolean("is_search_result", true);
        args.putString("page_title", pageTitle);
        args.putString("search_key_work", searchKeyword);
        args.putString("bts",btsCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the bus subscription made in onCreate so that onDestroy can end it.
     */
    CompositeSubscription subscriptions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            singleActivity = getArguments().getBoolean("isSingleActivity");
            isSearchResult = getArguments().getBoolean("is_search_result");
            pageTitle = getArguments().getString("page_title");
            tagIds = getArguments().getString("page_tagids");
            btsCode = getArguments().getString("bts");
            searchKeyword = getArguments().getString("search_key_work");
        }
        subscriptions = new CompositeSubscription();
        // Every bus event reaches this handler. Like events go to the adapter once it exists, and
        // a login or logout event reloads the list from the first page, because loadData resets
        // nextStart to "0".
        subscriptions.add(RxBus.getInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof UpdateLickeEvent && adapter!=null) {
                    adapter.updateLike((UpdateLickeEvent) event);
                }
                if(event instanceof LoginActivity.UserLoginEvent || event instanceof LoginActivity.UserLogoutEvent){
                    reload();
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
    protected View createRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_cityhunter_product,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isSearchResult) {
            setEnable(false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.product_recycler_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // The reference is kept so that the bus handler can call updateLike on it; the extra
        // layout id goes to the base adapter.
        adapter = new CityHunterAdpter(getActivity(), R.layout.last_item_product_list);
        return adapter;
    }

    /**
     * Ignores both arguments and returns the cursor that DataParser stored from the latest
     * response.
     */
    @Override
    protected String parseNextStart(RecyclerRequest recyclerRequest, String start) {
        return nextStart;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindClickListeners();
        // Loads at once in single-activity mode, or when the callback's city is not equal to the
        // fixed label; otherwise nothing loads here and the list waits for a later loadData or
        // reload call.
        if (singleActivity || !"全部城市".equals(callback.getCityName())) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run after the root view exists, since every lookup goes through rootView, and it needs
     * callback for the city label.
     */
    private void initViews() {
        titleView = (TextView) findView(R.id.tvTitle);
        cityView = (TextView) findView(R.id.tvCity);
        backButton = (ImageButton) findView(R.id.home_back);
        cityView.setVisibility(singleActivity ? View.GONE : View.VISIBLE);
        backButton.setVisibility(singleActivity ? View.VISIBLE : View.GONE);
        searchIcon = (ImageView) findView(R.id.cc_search);
        tagMenu = (TextView) findView(R.id.menu_tag);
        dateMenu = (TextView) findView(R.id.menu_date);
        sortMenu = (TextView) findView(R.id.menu_sort);
        updateCityName();
        setTitle(pageTitle);
        // The decoration gives the first-item top padding to adapter positions 0 and 1.
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.list_first_item_toppadding)));
        // Status bar handling depends on the host: a single CityHunterFragmentActivity hides
        // viewStatus, a non-single one passes the root view to Utility.hideStatusUnderSDK21, and
        // any other host skips both.
        if (getActivity() instanceof CityHunterFragmentActivity) {
            if (((CityHunterFragmentActivity) getActivity()).isSingle) {
                findView(R.id.viewStatus).setVisibility(View.GONE);
            } else {
                Utility.hideStatusUnderSDK21(rootView);
            }
        }

        if (isSearchResult) {
            searchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Names longer than four characters are cut to the first four plus "...", so a six-character
     * name shows four characters and an ellipsis. An empty or null name leaves the old text.
     */
    private void updateCityName() {
        String city = callback.getCityName();
        if (!TextUtils.isEmpty(city)) {
            if (city.length() > 4) {
                city = city.substring(0, 4) + "...";
            }
            cityView.setText(city);
        }
    }

    private View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Turns a response body into list items for either mode and, as a side effect, writes
     * nextStart from the response's next_start.
     */
    class DataParser implements IParser {
        @Override
        public List<BaseRecyclerAdapter.IItemDataType> parseItems(String data) {
            List<BaseRecyclerAdapter.IItemDataType> list;
            if (isSearchResult) {
                final SearchResult searchResult = JSON.parseObject(data, SearchResult.class);
                // Filter menus are refreshed only for a request whose isInit() is true and only
                // when the callback reports pending popup changes.
                if (searchResult != null && searchResult.getData() != null
                        && getRequest().isInit() && callback.hasPendingPopupChanges()) {

                    // Posted with runOnUiThread because the filter update touches the host's UI
                    // and parsing may run on another thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveSearchTags(searchResult);
                        }
                    });
                }
                // May be null when the body, its data or its product list is missing.
                list = parseSearchResult(searchResult);
            } else {
                NetCityHunterProducts products = JSON.parseObject(data, new TypeReference<NetCityHunterProducts>() {
                });
                list = new ArrayList<>();
                if (products != null) {
                    // The cursor is updated whenever the body parses, even when product_list is
                    // missing; in that case an empty list is returned.
                    nextStart = String.valueOf(products.next_start);

                    if (products.product_list != null) {
                        for (int i = 0; i < products.product_list.size(); ++i) {
                            list.add(new ProductItem(products.product_list.get(i)));
                        }
                    }
                }
            }
            return list;
        }
    }

    /**
     * Adapter this fragment uses: it binds with the fragment's btsCode and skips any item whose
     * type is not ProductItem.TYPE, leaving that holder's contents as they were.
     */
    private class CityHunterAdpter extends BaseRecyclerAdapter {

        public CityHunterAdpter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public RecyclerView.ViewHolder onChildCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityHunterProductViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.cityhunter_product_item_listview, parent, false));

        }

        @Override
        public void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CityHunterProductViewHolder viewHolder = (CityHunterProductViewHolder) holder;
            BaseRecyclerAdapter.IItemDataType itemDataType = datas.get(position);
            if (itemDataType.getType() == ProductItem.TYPE) {
                NetCityHunterProduct product = ((ProductItem) itemDataType).product;
                CityHunterProductViewHolder.bind(mContext, viewHolder, product,btsCode);
            }
        }

        /**
         * First ProductItem whose product_id equals event.productId gets the delta added; isLiked
         * becomes true only for a positive delta, and the whole list redraws. For example, 10
         * likes with delta +1 becomes 11 and liked.
         */
        public void updateLike(UpdateLickeEvent event) {
            for (BaseRecyclerAdapter.IItemDataType item : datas) {
                if (item.getType() == ProductItem.TYPE) {
                    NetCityHunterProduct product = ((ProductItem) item).product;
                    if (product.product_id == event.productId) {
                        product.like_count += event.likeDelta;
                        product.isLiked = event.likeDelta > 0;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private String getSearchUrl() {
        return "http://api.oblarel.com/hunter/products/v2/search/_product/?with_metadata";
    }

    /**
     * Always restarts paging at "0" and refreshes the city label before building a request. Search
     * mode sends the filters as parameters to the search URL, and list mode puts them in the query
     * string; both pass "start" to setNextStartKey2. Only non-empty strings, a positive sort id
     * and a non-zero latitude and longitude pair are sent.
     */
    public void loadData() {
        updateCityName();
        nextStart = "0";
        if (isSearchResult) {
            HashMap<String, String> params = new HashMap<String, String>();
            String cityName = callback.getCityName();
            String selectedDates = callback.getSelectedDates();
            String selectedTags = callback.getSelectedTagIds();
            Integer sortId = callback.getSortId();
            Double latitude = callback.getLatitude();
            Double longitude = callback.getLongitude();
            if (!TextUtils.isEmpty(cityName)) {
                params.put("city_name", cityName);
            }
            if (!TextUtils.isEmpty(searchKeyword)) {
                params.put("q", searchKeyword);
            }
            if (!TextUtils.isEmpty(selectedDates)) {
                params.put("date_list", selectedDates);
            }
            if (!TextUtils.isEmpty(selectedTags)) {
                params.put("tab_list", selectedTags);
            }
            if (sortId != null && sortId > 0) {
                params.put("sorted_id", String.valueOf(sortId));
            }
            // Both coordinates must be present and non-zero; a zero in either one leaves out
            // location.
            if (latitude != null && longitude != null && latitude != 0 && longitude != 0) {
                params.put("lat", String.valueOf(callback.getLatitude()));
                params.put("lng", String.valueOf(callback.getLongitude()));
            }
            requestData(RecyclerRequest.Builder.createWithParser(getSearchUrl(), new DataParser()).addParams(params).setNextStartKey2("start").build());
        } else {
            String selectedTags;
            // A single-activity page with its own tagIds uses them; otherwise the callback's
            // current selection is used, and an empty one adds no tab_list.
            if (singleActivity && !TextUtils.isEmpty(tagIds)) {
                selectedTags = buildProductUrl(tagIds);
            } else {
                selectedTags = buildProductUrl(callback.getSelectedTagIds());
            }
            if (callback.isAllMode()) {
                // Appended as a bare key with no value.
                selectedTags += "&from_index";
            }
            requestProducts(selectedTags);
        }
    }

    public void requestProducts(String url) {
        requestData(RecyclerRequest.Builder.createWithParser(url, new DataParser()).setNextStartKey2("start").build());
    }

    /**
     * Adds each filter through UrlUtils.addParam in a fixed order: city, dates, tags, sort, then
     * lat and lng, each skipped under the same emptiness rules as the search parameters.
     */
    @NonNull
    private String buildProductUrl(String tagParams) {
        String cityName = callback.getCityName();
        String selectedDates = callback.getSelectedDates();
        String selectedTags = tagParams;
        Integer sortId = callback.getSortId();
        Double latitude = callback.getLatitude();
        Double longitude = callback.getLongitude();
        String url = "http://api.oblarel.com/hunter/products/v2/";
        if (!TextUtils.isEmpty(cityName)) {
            url = UrlUtils.addParam(url, "city_name", cityName);
        }
        if (!TextUtils.isEmpty(selectedDates)) {
            url = UrlUtils.addParam(url, "date_list", selectedDates);
        }
        if (!TextUtils.isEmpty(selectedTags)) {
            url = UrlUtils.addParam(url, "tab_list", selectedTags);
        }
        if (sortId != null && sortId > 0) {
            url = UrlUtils.addParam(url, "sorted_id", String.valueOf(sortId));
        }
        if (latitude != null && longitude != null && latitude != 0 && longitude != 0) {
            url = UrlUtils.addParam(url, "lat", String.valueOf(latitude));
            url = UrlUtils.addParam(url, "lng", String.valueOf(longitude));
        }
        return url;
    }


    /**
     * Returns null when the result, its data or its product_list is null; an empty product list
     * yields an empty, non-null list. nextStart is written only when data exists.
     */
    private List<BaseRecyclerAdapter.IItemDataType> parseSearchResult(SearchResult searchResult) {
        if (searchResult != null && searchResult.getData() != null) {
            List<BaseRecyclerAdapter.IItemDataType> products = new ArrayList<>();
            CityHunterSearchResult data = searchResult.getData();
            List<NetCityHunterProduct> product_list = data.getProduct_list();
            nextStart = String.valueOf(data.getNext_start());
            if (product_list != null) {
                for (int i = 0; i < product_list.size(); i++) {
                    NetCityHunterProduct product = product_list.get(i);
                    products.add(new ProductItem(product));
                }
            } else {
                return null;
            }
            return products;
        }
        return null;
    }

    @Override
    public void reload() {
        loadData();
    }

    public void setTitle(@NonNull String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText(defaultTitle);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Acts only when the callback has no selection yet and tagIds is set; for example "3,7" gives
     * {3, 7}. An entry that fails to parse leaves 0 in its slot and prints a stack trace.
     */
    public void markSelectedTags() {
        // Preselects the tags given by the comma separated tag ids
        if (callback != null && callback.hasNoSelectedTags() && !TextUtils.isEmpty(tagIds)) {
            String[] ids = tagIds.split(",");
            if (ids != null && ids.length > 0) {
                int[] selectedIds = new int[ids.length];
                for (int i = 0; i < selectedIds.length; ++i) {
                    try {
                        selectedIds[i] = Integer.valueOf(ids[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.markSelectedTags(selectedIds);
            }
        }
    }

    /**
     * Colors the three menus only in search mode: a true flag gets the highlight color and false
     * the plain one.
     */
    public void setMenuColors(boolean useTag, boolean useDate, boolean useSort) {
        if (isSearchResult) {
            tagMenu.setTextColor(getResources().getColor(useTag ? R.color.color_4abdcc : R.color.color_5c5c5c));
            dateMenu.setTextColor(getResources().getColor(useDate ? R.color.color_4abdcc : R.color.color_5c5c5c));
            sortMenu.setTextColor(getResources().getColor(useSort ? R.color.color_4abdcc : R.color.color_5c5c5c));
        }
    }

    /**
     * Called through DataParser, which has already checked that searchResult and its data are
     * non-null.
     */
    private void saveSearchTags(final SearchResult searchResult) {
        callback.updateFilterData(searchResult.getData().getTag_data(), searchResult.getData().getDate_data(), searchResult.getData().getSort_data());
    }

    /**
     * Each handler first reports the click to VdsAgent. The tag, date and sort menus act only
     * while the callback reports no popup showing, and the back button finishes the activity only
     * if it is still attached and not finishing.
     */
    private void bindClickListeners() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (callback == null || !callback.isPopupShowing()) {
                    TCAgent.onEvent(getActivity(), "CHList-City", "CHList-City");
                    callback.openCityFilter();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    getActivity().finish();
                }
            }
        });

        tagMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!callback.isPopupShowing()) {
                    callback.showTagPanel();
                    TCAgent.onEvent(getActivity(), "CHList-Label", "CHList-Label");
                }
            }
        });

        dateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!callback.isPopupShowing()) {
                    Logger.debug("ttt", "click show calendar time = " + System.currentTimeMillis());
                    callback.showDatePanel();
                    TCAgent.onEvent(getActivity(), "CHList-Date", "CHList-Date");
                }
            }
        });

        sortMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!callback.isPopupShowing()) {
                    // The sort menu calls onMetaDataReady on the callback to open its panel.
                    callback.onMetaDataReady();
                    TCAgent.onEvent(getActivity(), "CHList-Sort", "CHList-Sort");
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TCAgent.onEvent(getActivity(), "CHList-SearchIcon");
                String cityName = "";
                // A city is passed only when it is non-empty and does not contain the all-cities
                // label; otherwise an empty string goes to the search screen. Single-activity
                // pages pass their own btsCode, others the shared otherSearchId.
                if (!TextUtils.isEmpty(callback.getCityName()) && !callback.getCityName().contains("全部城市")) {
                    cityName = callback.getCityName();
                }
                CityHunterSearchActivity.start(getActivity(), cityName, callback.getLatitude(), callback.getLongitude(),singleActivity?btsCode: CityHunterHomeFragment.BtsUtil.otherSearchId);
            }
        });
    }

    /**
     * Stores the new tags and title for the next loadData; the title shows at once only outside
     * search mode, and no reload happens here.
     */
    public void updateTitleTags(String tagIds, String title) {
        this.tagIds = tagIds;
        this.pageTitle = title;
        if (!isSearchResult) {
            setTitle(pageTitle);
        }
    }

    /**
     * Posted on the RxBus: productId selects the product, likeDelta is added to its like_count,
     * and the delta's sign sets isLiked.
     */
    public static class UpdateLickeEvent {
        public UpdateLickeEvent() {}
        public UpdateLickeEvent(long productId, int delta) {
            this.productId = productId;
            this.likeDelta = delta;
        }

        public long productId;
        public int likeDelta;
    }

    /**
     * List item wrapping one product; TYPE 0 is the only type the adapters bind.
     */
    class ProductItem implements BaseRecyclerAdapter.IItemDataType {
        public NetCityHunterProduct product;
        public static final int TYPE = 0;

        public ProductItem(NetCityHunterProduct product) {
            this.product = product;
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int topPadding;

        public SpacesItemDecoration(int topPadding) {
            this.topPadding = topPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView c, RecyclerView.State state) {
            // Only adapter positions 0 and 1 get topPadding; other items keep whatever offsets
            // outRect already held.
            if (c.getChildAdapterPosition(view) == 0 || c.getChildAdapterPosition(view) == 1) {
                outRect.top = topPadding;
            }
        }
    }
}
