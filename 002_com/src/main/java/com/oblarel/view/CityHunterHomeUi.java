/*
 * Builds and drives a city home screen. The screen is a vertical RecyclerView of typed home rows
 * (search bar, banner, tag pages, product modules, featured users, spots, titles, products and an
 * "all" link), plus the city title, the category button, pull-to-refresh and a loading, empty and
 * error layer. A controller hands in rows through setListData and receives the clicks, refreshes
 * and retries; this class only renders. HomeDataAdapter branches on each row's view type to pick
 * one holder class, and three row kinds host their own horizontal RecyclerView whose inner adapter
 * is refilled by setData on each bind. Outside updates such as like counts and sell state edit the
 * held row objects in place and then notify the adapter.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.bean.HunterHomeBannerItem;
import com.oblarel.net.bean.HunterHomeSpot;
import com.oblarel.net.bean.HunterHomeSpots;
import com.oblarel.net.bean.HunterHomeTag;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.commens.CityHunterProductViewHolder;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.oblarel.view.customview.banner.ConvenientBanner;
import com.oblarel.view.customview.banner.adapter.CBPageAdapter;
import com.oblarel.view.customview.banner.adapter.NetworkImageHolderView;
import com.oblarel.view.customview.banner.holder.CBViewHolderCreator;
import com.oblarel.view.customview.banner.listener.OnItemClickListener;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ILoadLayoutController so the load layer can call reload() when the user retries; this
 * same instance is handed to LoadLayoutUi.Builder in the constructor.
 */
public class CityHunterHomeUi implements ILoadLayoutController {

    private Context context;
    private View rootView;
    protected RecyclerView dataList;
    private HomeDataAdapter dataAdapter;
    private RelativeLayout actionBar;
    private TextView cityView;
    private ImageButton categoryButton;
    private FrameLayout cityGuide;
    /**
     * 响应各个子Ui发出的点击和数据请求
     */
    private CityHunterHomeUiController controller;
    /**
     * Covers load_container with loading, empty and error states. It is built in the constructor
     * once refreshLayout has been found.
     */
    private LoadLayoutUi loadLayout;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Order matters here. initViews finds refreshLayout and the other views, and initRecyclerView
     * then attaches the refresh listener to refreshLayout. Only after that is the load layer built
     * with refreshLayout. Click listeners come last because they use cityView and categoryButton,
     * which are found in initViews.
     */
    public CityHunterHomeUi(Context context, View rootView, CityHunterHomeUiController controller) {
        this.context = context;
        this.rootView = rootView;
        this.controller = controller;
        initViews();
        initRecyclerView();
        loadLayout = LoadLayoutUi.Builder.create(context, this, (ViewGroup) this.rootView.findViewById(R.id.load_container), refreshLayout).build();
        loadLayout.setEmptyText(this.context.getResources().getString(R.string.loading_no_data));
        initClickListeners();
    }

    /**
     * The adapter is set before any data exists, so the list starts empty. The city guide lives in
     * the parent activity's layout, not in rootView. It is only found when the context is an
     * Activity that has a parent; otherwise cityGuide stays null and the guide methods only toggle
     * cityView.
     */
    private void initViews() {
        cityView = (TextView) this.rootView.findViewById(R.id.tvCity);
        categoryButton = (ImageButton) this.rootView.findViewById(R.id.home_categery);
        dataList = (RecyclerView) this.rootView.findViewById(R.id.home_data_list);
        actionBar = (RelativeLayout) this.rootView.findViewById(R.id.home_actionbar);
        dataAdapter = new HomeDataAdapter();
        dataList.setAdapter(dataAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.base_refresh_layout);
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            cityGuide = (FrameLayout) ((Activity) context).getParent().findViewById(R.id.city_guide);
        }

        if (cityGuide != null) {
            // Tapping anywhere on the guide overlay dismisses it and brings the city title back.
            cityGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCityGuide();
                }
            });
        }
    }

    /**
     * Inverse of showCityGuide: the guide and the city title are kept in opposite states, so the
     * title is shown again even when no guide view was found.
     */
    public void hideCityGuide() {
        if (cityGuide != null) {
            cityGuide.setVisibility(View.GONE);
        }
        cityView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false whenever the guide view was not found, whatever the title's state.
     */
    public boolean isCityGuideVisible() {
        return cityGuide != null && cityGuide.getVisibility() == View.VISIBLE;
    }

    /**
     * The main list scrolls vertically. A pull gesture is passed straight to the controller, and
     * the spinner stays until stopRefresh clears it.
     */
    private void initRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(context);
        dataList.setLayoutManager(manager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                controller.onRefresh();
            }
        });

        // 拦截标题栏的点击，避免穿透到下层
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Both header controls only forward to the controller; no local state changes here.
     */
    private void initClickListeners() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onSelectCityClicked();
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onLabelClicked();
            }
        });
    }

    /**
     * Sets the text of the header city label; the click on that label is wired in
     * initClickListeners.
     */
    public void setCityTitle(String title) {
        cityView.setText(title);
    }

    /**
     * The adapter copies the references into its own list, so later changes to the passed list do
     * not reach the screen. The list jumps back to the top on each new data set.
     */
    public void setListData(List<IHunterHomeItem> list) {
        dataAdapter.setDatas(list);
        dataList.scrollToPosition(0);
    }

    /**
     * Returns the adapter's live list, not a copy. Clearing or editing it changes what the adapter
     * holds, so follow edits with a notify call as clearData does.
     */
    public List<IHunterHomeItem> getListData() {
        return dataAdapter.getItems();
    }

    /**
     * Empties the live list in place and redraws, keeping the same adapter and list instance in
     * use.
     */
    public void clearData() {
        if (dataAdapter != null && dataAdapter.getItems() != null) {
            dataAdapter.getItems().clear();
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the load layer's retry action; the retry itself is left to the controller.
     */
    @Override
    public void reload() {
        controller.onRetryClicked();
    }

    /**
     * Maps each IHunterHomeItem to a row. The item's getViewType value serves as the RecyclerView
     * view type and as the switch key in both creation and binding. A holder created for one type
     * is therefore only bound to an item of that same type, which keeps the casts in
     * onBindViewHolder valid. The adapter also acts as the tag listener for tag pages and routes
     * picks to the controller.
     */
    final class HomeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CityHunterHomePagerItem.TagClickListener {

        /**
         * Owned by the adapter and never replaced, so a reference returned by getItems stays valid
         * across setDatas calls.
         */
        private List<IHunterHomeItem> items = new ArrayList<IHunterHomeItem>();

        /**
         * Replaces the contents, not the list instance; list must not be null.
         */
        public void setDatas(List<IHunterHomeItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        public List<IHunterHomeItem> getItems() {
            return items;
        }

        /**
         * Each view type inflates its own layout and holder. Nested-list holders take the context
         * and controller so their inner adapters can load images and report clicks. A view type
         * outside the nine constants matches no case, and null is returned.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case IHunterHomeItem.IHunterHomeItem_TYPE_MODULE:
                    viewHolder = new ModuleHolder(context, controller, LayoutInflater.from(context).inflate(R.layout.hunter_home_module_list, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_TAG:
                    viewHolder = new HotThemeHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_theme2, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_STAR_HUNTER:
                    viewHolder = new StarListHolder(context, controller, LayoutInflater.from(context).inflate(R.layout.hunter_home_star_hunter, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_SPOTS:
                    viewHolder = new SpotsHolder(context, controller, LayoutInflater.from(context).inflate(R.layout.hunter_home_spots, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_PRODUCT:
                    viewHolder = new CityHunterProductViewHolder(LayoutInflater.from(context).inflate(R.layout.cityhunter_product_item_listview, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_BANNER:
                    HolderBanner holderBanner = new HolderBanner(LayoutInflater.from(context).inflate(R.layout.item_banner_pager, parent, false));
                    viewHolder = holderBanner;
                    // The banner's page adapter is created once per holder with an empty list.
                    // Binding later swaps in the real banners through setDatas instead of building
                    // a new adapter.
                    holderBanner.banner.getViewPager().setAdapter(new CBPageAdapter(new CBViewHolderCreator() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, Collections.emptyList()), true);
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_TITLE:
                    viewHolder = new TitleHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_item_header, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_ALL:
                    viewHolder = new AllProductHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_item_all, parent, false));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_SEARCH:
                    viewHolder = new SearchHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_item_search, parent, false), controller);
            }

            return viewHolder;
        }

        /**
         * Branches on the item's own view type and casts both item and holder to the matching
         * classes. Shared header views (header_title, header_more) are looked up by id on each
         * bind. Click listeners are set again every time because holders are reused for different
         * items.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IHunterHomeItem item = items.get(position);
            switch (item.getViewType()) {
                case IHunterHomeItem.IHunterHomeItem_TYPE_MODULE:
                    final HunterItemModule module1 = (HunterItemModule) item;
                    ModuleHolder moduleHolder = (ModuleHolder) holder;
                    // Feeds the module's products to the inner horizontal list, then fills the
                    // shared header; a null or empty title shows as empty text.
                    moduleHolder.adapter.setData(module1);
                    ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(TextUtils.isEmpty(module1.getTitle()) ? "" : module1.getTitle());
                    TextView more = (TextView) holder.itemView.findViewById(R.id.header_more);
                    // The more link only appears when the module has a more URL. Its click
                    // forwards that URL together with the module title and modulePosition.
                    more.setVisibility(TextUtils.isEmpty(module1.getMoreUrl()) ? View.GONE : View.VISIBLE);
                    if (more != null) {
                        more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.onModuleMoreClicked(module1.getMoreUrl(), module1.getTitle(), module1.getModulePosition());
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        HomeDataAdapter.this.notifyDataSetChanged();
                                    }
                                };
                            }
                        });
                    }
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_TAG:
                    // Tag row: the header shows the title, and the tags are spread over pages of a
                    // ViewPager.
                    final HunterItemTag tags = (HunterItemTag) item;
                    ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(tags.getTitle() + "");
                    HotThemeHolder t = (HotThemeHolder) holder;
                    PagerAdapter pagerAdapter = null;
                    final List<View> list = new ArrayList<View>();
                    // 每页最多6个标签
                    final int pageNum = (tags.getTags().size() - 1) / 6 + 1;
                    // pageNum is a ceiling division by the 6-tag page size. 13 tags give 12/6+1 =
                    // 3 pages holding 6, 6 and 1 tags; 6 tags give 1 page. 0 tags give -1/6+1 = 1
                    // page because integer division truncates toward zero, so one empty page is
                    // built. The indicator only shows with two or more pages.
                    if (pageNum < 2) {
                        t.indicator.setVisibility(View.GONE);
                    } else {
                        t.indicator.setVisibility(View.VISIBLE);
                    }
                    // Full pages take a 6-tag slice, and the last page takes whatever remains up
                    // to the list size. Each page view is built by CityHunterHomePagerItem with
                    // this adapter as its listener, so a tag tap ends in onTagSelected.
                    for (int i = 0; i < pageNum; i++) {
                        View themes = LayoutInflater.from(context).inflate(R.layout.hunter_home_theme2, null, false);
                        if (i != pageNum - 1) {
                            List<HunterHomeTag> datas = tags.getTags().subList(i * 6, i * 6 + 6);
                            list.add(new CityHunterHomePagerItem(context, datas, this).getView());
                        } else {
                            List<HunterHomeTag> datas = tags.getTags().subList(i * 6, tags.getTags().size());
                            list.add(new CityHunterHomePagerItem(context, datas, this).getView());
                        }
                    }
                    // A fresh pager adapter is created on every bind, so the pages always match
                    // the item currently bound.
                    pagerAdapter = new MyViewPagerAdapter(list);
                    t.pager.setAdapter(pagerAdapter);
                    // Pager height follows the tag count, not the page count. 1 or 2 tags (and 0)
                    // get 54dp, 3 or 4 tags get 110dp, and 5 or more get 168dp; for example, 13
                    // tags use 168dp.
                    if (tags.getTags().size() > 2 && tags.getTags().size() < 5) {
                        t.pager.getLayoutParams().height = Utility.dip2px(context, 110f);
                    } else if (tags.getTags().size() <= 2) {
                        t.pager.getLayoutParams().height = Utility.dip2px(context, 54f);
                    } else {
                        t.pager.getLayoutParams().height = Utility.dip2px(context, 168f);
                        t.pager.requestLayout();
                    }
                    // The indicator is bound after the pager adapter is set. The pager then
                    // returns to its first page so a reused row starts from the beginning.
                    CircleIndicator indicator = (CircleIndicator) t.itemView.findViewById(R.id.indicator);
                    indicator.setViewPager(t.pager);
                    t.pager.setCurrentItem(0);
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_STAR_HUNTER:
                    final HunterItemStar star = (HunterItemStar) item;
                    // Star rows always hide the more link; only the title and the inner user list
                    // are filled.
                    StarListHolder starHolder = (StarListHolder) holder;
                    starHolder.adapter.setData(star);
                    ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(TextUtils.isEmpty(star.getTitle()) ? "" : star.getTitle());
                    ((TextView) holder.itemView.findViewById(R.id.header_more)).setVisibility(View.GONE);
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_SPOTS:
                    // Title and more URL are read from the wrapped spots object. The more link
                    // appears only when there is a URL, and its click sends that URL.
                    SpotsHolder spotsHolder = (SpotsHolder) holder;
                    final HunterItemSpots spots = (HunterItemSpots) item;
                    spotsHolder.adapter.setData(spots);
                    ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(TextUtils.isEmpty(spots.getSpots().getTitle()) ? "" : spots.getSpots().getTitle());
                    TextView spotsMoreView = (TextView) holder.itemView.findViewById(R.id.header_more);
                    spotsMoreView.setVisibility(TextUtils.isEmpty(spots.getSpots().getMoreUrl()) ? View.GONE : View.VISIBLE);
                    spotsMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.onSpotsMoreClicked(spots.getSpots().getMoreUrl());
                        }
                    });
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_PRODUCT:
                    // findProductPosition gives this product's 1-based rank among product rows.
                    // That rank is passed on together with a list id built from the controller's
                    // current city name.
                    final CityHunterProductViewHolder pHolder = (CityHunterProductViewHolder) holder;
                    final HunterItemProduct productItem = (HunterItemProduct) item;
                    NetCityHunterProduct product = productItem.getProduct();
                    CityHunterProductViewHolder.bindAtPosition(context, pHolder, product, findProductPosition(productItem), CityHunterHomeFragment.BtsUtil.buildListTopId(controller.getCityName()));
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_BANNER:
                    // The new banners go into the page adapter created in onCreateViewHolder, and
                    // then the banner redraws. The click listener reads bannerItem.banners at
                    // click time, so the clicked position indexes the list of the item last bound
                    // to this holder.
                    final BannerItem bannerItem = (BannerItem) item;
                    HolderBanner b = (HolderBanner) holder;
                    List<HunterHomeBannerItem> banners = bannerItem.banners;
                    b.banner.getViewPager().getAdapter().setDatas(banners);
                    b.banner.notifyDataSetChanged();
                    b.banner.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            HunterHomeBannerItem item = bannerItem.banners.get(position);
                            controller.onBannerClicked(item.getUrl());
                        }
                    });
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_TITLE:
                    // Plain section header, with the more link always hidden. A null title appears
                    // as the text "null" because of the string concatenation.
                    TitleHolder titleHolder = (TitleHolder) holder;
                    HunterItemTitle title = (HunterItemTitle) item;
                    titleHolder.titleView.setText(title.getTitle() + "");
                    titleHolder.moreView.setVisibility(View.GONE);
                    break;
                // The "all" row carries no data; it only forwards a tap on home_all to the
                // controller.
                case IHunterHomeItem.IHunterHomeItem_TYPE_ALL:
                    ((AllProductHolder) holder).allText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.onProductMoreClicked();
                        }
                    });
                    break;
                case IHunterHomeItem.IHunterHomeItem_TYPE_SEARCH:
                    // When hideSearch is true the map button is gone. The search and map clicks
                    // were wired once in the SearchHolder constructor.
                    SearchHolder searchHolder = (SearchHolder) holder;
                    HunterItemSearch search = (HunterItemSearch) item;
                    searchHolder.mapButton.setVisibility(search.hideSearch ? View.GONE : View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * @return 商品在列表商品中的序号（从1开始），未找到时为0
         */
        private int findProductPosition(HunterItemProduct target) {
            // Walks the rows in order, counts only product rows, and stops at the first row whose
            // product id equals the target's. Example: rows [search, banner, product A, title,
            // product B] give B the rank 2, because the non-product rows are skipped.
            int productPos = 0;
            if (items == null || items.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < items.size(); i++) {
                IHunterHomeItem item = items.get(i);
                if (item.getViewType() == IHunterHomeItem.IHunterHomeItem_TYPE_PRODUCT) {
                    productPos += 1;
                    if (((HunterItemProduct) item).getProduct().getProduct_id() == target.getProduct().getProduct_id()) {
                        return productPos;
                    }
                }
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns the item's own type, so RecyclerView keeps separate holder pools per row kind.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        /**
         * Receives tag taps from the tag pages built in onBindViewHolder and passes the tag's URL
         * and name on.
         */
        @Override
        public void onTagSelected(String tagUrl, String tagName) {
            controller.onThemeClicked(tagUrl, tagName);
        }

        /**
         * Applies a like change to the first product row whose id matches, then redraws the whole
         * list. like_count shifts by likeDelta, and isLiked becomes likeDelta > 0. With 10 likes,
         * +1 gives 11 and liked, -1 gives 9 and not liked, and 0 gives 10 and not liked. When no
         * row matches, nothing changes.
         */
        public void updateLike(CityHunterProductFragment.UpdateLickeEvent updateLickeEvent) {
            for (IHunterHomeItem item : items) {
                if (item.getViewType() == IHunterHomeItem.IHunterHomeItem_TYPE_PRODUCT) {
                    NetCityHunterProduct product = ((HunterItemProduct) item).getProduct();
                    if (product.product_id == updateLickeEvent.productId) {
                        product.like_count += updateLickeEvent.likeDelta;
                        product.isLiked = updateLickeEvent.likeDelta > 0;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Forwards to the adapter, which edits the matching product object in place.
     */
    public void updateLike(CityHunterProductFragment.UpdateLickeEvent updateLickeEvent) {
        if (dataAdapter != null) {
            dataAdapter.updateLike(updateLickeEvent);
        }
    }

    /**
     * true delegates to the load layer's loading state; false hides it rather than switching to
     * another state.
     */
    public void showLoading(boolean show) {
        if (show) {
            loadLayout.showLoading(true);
        } else {
            loadLayout.hideLoading();
        }
    }

    public void showEmptyView() {
        loadLayout.showEmpty();
    }

    public void showErrorView() {
        loadLayout.showError();
    }

    /**
     * True only while the load layer reports the LOADING state.
     */
    public boolean isLoading() {
        return loadLayout.getState() == ILoadLayoutUi.State.LOADING;
    }

    /**
     * Holds the tag pager and its indicator. The more link is hidden once here, since tag rows
     * never use it.
     */
    static final class HotThemeHolder extends RecyclerView.ViewHolder {

        public ViewPager pager;
        public CircleIndicator indicator;

        public HotThemeHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.header_more).setVisibility(View.GONE);
            pager = (ViewPager) itemView.findViewById(R.id.viewpager);
            indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem returns the view itself as the
     * page key, so isViewFromObject is an identity check and destroyItem removes that same
     * instance. Pages are reattached, never re-inflated.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Horizontal list of spots. The inner adapter is created once per holder and refilled through
     * setData on each bind.
     */
    final static class SpotsHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public SpotsAdapter adapter;

        public SpotsHolder(Context context, CityHunterHomeUiController controller, View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new SpotsAdapter(context, controller);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Listeners are set once here because they do not depend on the bound item. The map button
     * opens map mode, and a tap elsewhere on the row starts search.
     */
    final static class SearchHolder extends RecyclerView.ViewHolder {

        public TextView searchView;
        public ImageButton mapButton;

        public SearchHolder(View itemView, final CityHunterHomeUiController controller) {
            super(itemView);
            searchView = (TextView) itemView.findViewById(R.id.hunter_home_search);
            mapButton = (ImageButton) itemView.findViewById(R.id.home_map);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onMapModeClicked();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onSearchClicked();
                }
            });
        }
    }

    final static class AllProductHolder extends RecyclerView.ViewHolder {
        public TextView allText;

        public AllProductHolder(View itemView) {
            super(itemView);
            allText = (TextView) itemView.findViewById(R.id.home_all);
        }
    }

    /**
     * Generic header holder; title rows fill only the title and hide the more link.
     */
    final static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView moreView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header_title);
            moreView = (TextView) itemView.findViewById(R.id.header_more);
        }
    }

    /**
     * Same layout logic as SpotsHolder, with a ModuleAdapter showing one module's products side by
     * side.
     */
    final static class ModuleHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public ModuleAdapter adapter;

        public ModuleHolder(Context context, CityHunterHomeUiController controller, View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new ModuleAdapter(context, controller);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Inner adapter for one module's products. It keeps its own list of the module's item
     * references plus the module itself, whose title and modulePosition go out with each product
     * click.
     */
    static final class ModuleAdapter extends RecyclerView.Adapter {

        private List<HunterItemModuleItem> items = new ArrayList<HunterItemModuleItem>();
        private Context context;
        private CityHunterHomeUiController controller;
        private HunterItemModule module;

        public ModuleAdapter(Context context, CityHunterHomeUiController controller) {
            this.context = context;
            this.controller = controller;
        }

        /**
         * The module is stored before the null check. A null module or a null data list returns
         * early and leaves the previous items in place.
         */
        public void setData(HunterItemModule module) {
            this.module = module;
            if (module == null || module.getDataList() == null) {
                return;
            }

            items.clear();
            items.addAll(module.getDataList());
            notifyDataSetChanged();
        }

        /**
         * Live list that updateSellState reads the current sell flag from. It holds the same item
         * objects as the module's data list, so a setCanSell on one is seen through the other.
         */
        public List<HunterItemModuleItem> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleItemViewHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ModuleItemViewHolder viewHolder = (ModuleItemViewHolder) holder;
            final HunterItemModuleItem item = items.get(position);
            // position is captured as final and sent with the click as the zero-based index within
            // the module.
            setItemMargins(context, viewHolder.itemView, position == 0, position == getItemCount() - 1);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onProductClicked(item.getProductId(), module.getTitle(), item.getTitle(), position, module.getModulePosition());
                }
            });

            // Unsellable items load through the sold-out image processor. When the URL is empty,
            // no load is started.
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                if (!item.isCanSell()) {
                    FrescoManager.load(item.getImgUrl()).process(FrescoManager.soldOutProcessor).into(viewHolder.imgView);
                } else {
                    FrescoManager.load(item.getImgUrl()).into(viewHolder.imgView);
                }
            }
            viewHolder.titleView.setText("" + item.getTitle());
            // With a discount price, priceView shows the discount and discountPriceView shows the
            // regular price struck through over its full length. For example, price "99" with
            // discount "79" shows 79 beside a crossed-out 99. Without a discount, priceView shows
            // the regular price and both discount views are hidden. Visibility is set in both
            // branches because holders are reused.
            if (!TextUtils.isEmpty(item.getDiscountPrice())) {
                viewHolder.discountPriceView.setVisibility(View.VISIBLE);
                viewHolder.discountCurrencyView.setVisibility(View.VISIBLE);
                viewHolder.priceView.setText("" + item.getDiscountPrice());
                SpannableString spanCode = new SpannableString("" + item.getPrice());
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                spanCode.setSpan(strikethroughSpan, 0, item.getPrice().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.discountPriceView.setText(spanCode);
            } else {
                viewHolder.priceView.setText("" + item.getPrice());
                viewHolder.discountCurrencyView.setVisibility(View.GONE);
                viewHolder.discountPriceView.setVisibility(View.GONE);
            }
            // Sold-out items grey out both price and currency and show the sold-out icon. The
            // sellable branch restores the normal colours, which a reused holder would otherwise
            // keep.
            if(!item.isCanSell()){
                viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.color_bdbdbd));
                viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.color_bdbdbd));
                viewHolder.soldOutIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
                viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.cl_city_hunter_price));
                viewHolder.soldOutIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Views of one featured-user card: round avatar, cover image, name and comment.
     */
    static final class StarItemHolder extends RecyclerView.ViewHolder {

        CircleGifDraweeView avatarView;
        SimpleDraweeView coverView;
        TextView nameView;
        TextView commentView;

        public StarItemHolder(View itemView) {
            super(itemView);
            avatarView = (CircleGifDraweeView) itemView.findViewById(R.id.home_star_item_img);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.home_hunter_cover);
            nameView = (TextView) itemView.findViewById(R.id.home_hunter_name);
            commentView = (TextView) itemView.findViewById(R.id.home_hunter_comment);
        }
    }

    /**
     * Inner adapter for featured users. Unlike ModuleAdapter, setData stores the data object only
     * after the null check, and null input keeps the previous list.
     */
    final static class StarListAdapter extends RecyclerView.Adapter {

        private List<HunterItemStarItem> items = new ArrayList<HunterItemStarItem>();
        private Context context;
        private CityHunterHomeUiController controller;
        private HunterItemStar star;

        public StarListAdapter(Context context, CityHunterHomeUiController controller) {
            this.context = context;
            this.controller = controller;
        }

        public void setData(HunterItemStar data) {
            if (data == null || data.getItems() == null) {
                return;
            }

            star = data;
            items.clear();
            items.addAll(data.getItems());
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StarItemHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_star_hunter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            StarItemHolder viewHolder = (StarItemHolder) holder;
            final HunterItemStarItem starItem = items.get(position);
            // Clicks send the user id with a 1-based position (position + 1). Each image loads
            // only when its URL is non-empty. The name view hides when the name is empty, and the
            // comment falls back to empty text.
            setItemMargins(context, viewHolder.itemView, position == 0, position == getItemCount() - 1);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onHunterClicked(starItem.getUserId(), position + 1);
                }
            });
            String img = starItem.getCoverUrl();
            if (!TextUtils.isEmpty(img)) {
                FrescoManager.load(img).into(viewHolder.coverView);
            }

            img = starItem.getImgUrl();
            if (!TextUtils.isEmpty(img)) {
                FrescoManager.load(img).into(viewHolder.avatarView);
            }

            String str = TextUtils.isEmpty(starItem.getName()) ? "" : starItem.getName();
            viewHolder.nameView.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
            viewHolder.nameView.setText(starItem.getName());

            str = TextUtils.isEmpty(starItem.getComment()) ? "" : starItem.getComment();
            viewHolder.commentView.setText(str);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Horizontal featured-user list; its StarListAdapter lives as long as the holder.
     */
    final static class StarListHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public StarListAdapter adapter;

        public StarListHolder(Context context, CityHunterHomeUiController controller, View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new StarListAdapter(context, controller);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * tvCurrency and tvProductPrice form the main price pair; tvCurrency1 and tvProductPrice1 form
     * the pair that is shown only when there is a discount.
     */
    final static class ModuleItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgView;
        TextView titleView;
        TextView priceView;
        TextView discountPriceView;

        TextView currencyView;
        TextView discountCurrencyView;

        ImageView soldOutIcon;

        public ModuleItemViewHolder(View itemView) {
            super(itemView);
            soldOutIcon = (ImageView) itemView.findViewById(R.id.icon_sold_out);
            imgView = (SimpleDraweeView) itemView.findViewById(R.id.home_module_item_img);
            titleView = (TextView) itemView.findViewById(R.id.home_module_item_text);
            priceView = (TextView) itemView.findViewById(R.id.tvProductPrice);
            currencyView = (TextView) itemView.findViewById(R.id.tvCurrency);
            discountCurrencyView = (TextView) itemView.findViewById(R.id.tvCurrency1);
            discountPriceView = (TextView) itemView.findViewById(R.id.tvProductPrice1);
        }
    }

    /**
     * Inner adapter for spots. setData ignores a null wrapper, a null spots object or a null spot
     * list, leaving the previous spots in place.
     */
    final static class SpotsAdapter extends RecyclerView.Adapter {

        private List<HunterHomeSpot> spotList = new ArrayList<HunterHomeSpot>();
        private Context context;
        private CityHunterHomeUiController controller;
        private HunterItemSpots spots;

        public SpotsAdapter(Context context, CityHunterHomeUiController controller) {
            this.context = context;
            this.controller = controller;
        }

        public void setData(HunterItemSpots data) {
            if (data == null || data.getSpots() == null || data.getSpots().getSpotList() == null) {
                return;
            }

            spots = data;
            spotList.clear();
            spotList.addAll(data.getSpots().getSpotList());
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpotsItemHolder(LayoutInflater.from(context).inflate(R.layout.hunter_home_spots_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SpotsItemHolder viewHolder = (SpotsItemHolder) holder;
            final HunterHomeSpot spot = spotList.get(position);
            // Margins are set before the null check, so a null spot still takes its first or last
            // spacing; the rest of the bind is skipped for it.
            setItemMargins(context, viewHolder.itemView, position == 0, position == getItemCount() - 1);
            if (spot == null) {
                return;
            }
            // There are three click targets with different actions. The cover opens the spot with
            // a 1-based position. The rest of the row opens the posting user, but only when a user
            // id is present. The product name opens the target with the zero-based position.
            viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onSpotClicked(spot.getSpotId(), position + 1);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spot.getUser() != null && !TextUtils.isEmpty(spot.getUser().getId())) {
                        controller.onSpotHunterPhotoClicked(Long.parseLong(spot.getUser().getId()));
                    }
                }
            });
            // targetTitle falls back to empty text when there is no target. The same value is sent
            // with the product-name click.
            final String targetTitle = spot.getTarget() != null ? spot.getTarget().getTitle() : "";
            viewHolder.productNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing target, or an id that Long.valueOf cannot parse, throws inside the
                    // try; the exception is printed and the click does nothing further.
                    try {
                        long targetId = Long.valueOf(spot.getTarget().getId());
                        controller.onFeaturedSpotClicked(targetId, targetTitle, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            String img = spot.getCoverImage();
            if (!TextUtils.isEmpty(img)) {
                FrescoManager.load(img).into(viewHolder.coverView);
            }
            // The avatar is only requested when the spot has a user with a non-empty large-avatar
            // URL.
            if (spot.getUser() != null) {
                img = spot.getUser().getAvatar_l();
                if (!TextUtils.isEmpty(img)) {
                    FrescoManager.load(img).into(viewHolder.userImgView);
                }
            }
            viewHolder.productNameView.setText(targetTitle);

            final String description = TextUtils.isEmpty(spot.getText()) ? "" : spot.getText();
            viewHolder.descriptionView.setText(description);

            // Without a user, the name stays empty and its view is hidden.
            String userName = "";
            if (spot.getUser() != null) {
                userName = spot.getUser().getName();
            }
            viewHolder.userNameView.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
            viewHolder.userNameView.setText(userName);

            // The place name view hides when the name is empty.
            final String poi = spot.getPoi().getName();
            viewHolder.poiView.setVisibility(TextUtils.isEmpty(poi) ? View.GONE : View.VISIBLE);
            viewHolder.poiView.setText(poi);
        }

        @Override
        public int getItemCount() {
            return spotList.size();
        }
    }

    /**
     * Views of one spot card: cover, user avatar and name, product name, description and place.
     */
    final static class SpotsItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverView;
        TextView userNameView;
        TextView productNameView;
        TextView descriptionView;
        TextView poiView;
        CircleGifDraweeView userImgView;

        public SpotsItemHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.home_spots_cover);
            userNameView = (TextView) itemView.findViewById(R.id.home_spots_user_name);
            productNameView = (TextView) itemView.findViewById(R.id.home_spots_product_name);
            descriptionView = (TextView) itemView.findViewById(R.id.home_spots_description);
            poiView = (TextView) itemView.findViewById(R.id.home_spots_poi);
            userImgView = (CircleGifDraweeView) itemView.findViewById(R.id.home_spots_user_img);
        }
    }

    /**
     * Gives horizontal rows 4dp of outer spacing. The first item gets a 4dp left margin, the last
     * a 4dp right margin, a lone item both, and every other item 0 on both sides. Zeros are
     * written explicitly so a recycled view that was once first or last loses its old margin. The
     * item layout's params must be MarginLayoutParams or the cast fails.
     */
    private static void setItemMargins(Context context, View itemView, boolean isFirst, boolean isLast) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.leftMargin = Utility.dip2px(context, isFirst ? 4f : 0f);
        marginLayoutParams.rightMargin = Utility.dip2px(context, isLast ? 4f : 0f);
    }

    /**
     * Clears the spinner only when one is running.
     */
    public void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides the city title and shows the guide overlay. The all_city_guide background is used on
     * API 21 (Lollipop) and above, and city_guide below that. Without a guide view, only the title
     * is hidden.
     */
    public void showCityGuide() {
        cityView.setVisibility(View.GONE);
        if (cityGuide != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cityGuide.setBackgroundResource(R.drawable.all_city_guide);
            } else {
                cityGuide.setBackgroundResource(R.drawable.city_guide);
            }

            cityGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param moduleId 商品所在Module的序号
     * @param proId    商品在Module中的序号
     * @param sellType 是否可售
     */
    public void updateSellState(int moduleId, int proId, int sellType) {
        // Finds the module row by its index among module rows, then needs that row's holder.
        // findViewHolderForAdapterPosition returns null when the row is not laid out, and in that
        // case nothing is updated. proId must be a valid index into the module's product list.
        int index = findModulePosition(dataAdapter.getItems(), moduleId);
        if (index == -1) {
            return;
        }

        HunterItemModule module = (HunterItemModule) dataAdapter.getItems().get(index);
        ModuleHolder holder = (ModuleHolder) dataList.findViewHolderForAdapterPosition(index);
        if (holder == null || holder.adapter == null || holder.adapter.getItems() == null) {
            return;
        }

        HunterItemModuleItem item = holder.adapter.getItems().get(proId);
        //判断状态是否修改过来
        if ((sellType == 1 && item.isCanSell()) || (sellType == 0 && !item.isCanSell())) {
            return;
        }

        // sellType 0 marks the product unsellable, and any other value marks it sellable; for
        // example, sellType 1 on an unsellable item sets canSell to true. The early return above
        // skips the redraw when the flag already matches. Notifying the outer list rebinds the
        // module row, which refills its inner adapter through setData.
        module.getDataList().get(proId).setCanSell(sellType == 0 ? false : true);
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * k counts module rows from zero while i walks all rows, so the result is an adapter position.
     * Example: rows [search, banner, module, tag, module] with modulePosition 1 return 4. A
     * position past the last module returns -1.
     */
    private int findModulePosition(List<IHunterHomeItem> list, int modulePosition) {
        for (int i = 0, k = -1; i < list.size(); i++) {
            IHunterHomeItem item = list.get(i);
            if (item.getViewType() == IHunterHomeItem.IHunterHomeItem_TYPE_MODULE) {
                k += 1;
                if (modulePosition == k) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Row data for a product module. setDataList copies into the row's own list instead of keeping
     * the caller's, so the list instance returned by getDataList never changes.
     */
    public static final class HunterItemModule implements IHunterHomeItem {
        private List<HunterItemModuleItem> dataList = new ArrayList<HunterItemModuleItem>();
        private String title;
        private String moreUrl;
        private int modulePosition;

        public int getModulePosition() {
            return modulePosition;
        }

        public void setModulePosition(int modulePosition) {
            this.modulePosition = modulePosition;
        }

        public String getMoreUrl() {
            return moreUrl;
        }

        public void setMoreUrl(String moreUrl) {
            this.moreUrl = moreUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<HunterItemModuleItem> getDataList() {
            return dataList;
        }

        public void setDataList(List<HunterItemModuleItem> dataList) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_MODULE;
        }

        @Override
        public String toString() {
            return "HunterItemModule{" +
                    "dataList=" + dataList +
                    ", title='" + title + '\'' +
                    ", moreUrl='" + moreUrl + '\'' +
                    ", modulePosition=" + modulePosition +
                    '}';
        }
    }

    /**
     * Tag row data. setTags keeps the caller's list itself, and onBindViewHolder slices that list
     * into 6-tag pages.
     */
    public static final class HunterItemTag implements IHunterHomeItem {
        private List<HunterHomeTag> tags = new ArrayList<HunterHomeTag>();
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<HunterHomeTag> getTags() {
            return tags;
        }

        public void setTags(List<HunterHomeTag> tags) {
            this.tags = tags;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_TAG;
        }
    }

    /**
     * Featured-user row data; setItems stores the caller's list reference as is.
     */
    final static class HunterItemStar implements IHunterHomeItem {
        private List<HunterItemStarItem> items = new ArrayList<HunterItemStarItem>();
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<HunterItemStarItem> getItems() {
            return items;
        }

        public void setItems(List<HunterItemStarItem> items) {
            this.items = items;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_STAR_HUNTER;
        }
    }

    /**
     * Wraps one product. Its product id is the key that findProductPosition and updateLike match
     * on.
     */
    final static class HunterItemProduct implements IHunterHomeItem {

        private NetCityHunterProduct product;

        public NetCityHunterProduct getProduct() {
            return product;
        }

        public void setProduct(NetCityHunterProduct product) {
            this.product = product;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_PRODUCT;
        }
    }

    /**
     * Wraps a spots object, through which the title, the more URL and the spot list are all read.
     */
    final static class HunterItemSpots implements IHunterHomeItem {
        private HunterHomeSpots spots;

        public HunterHomeSpots getSpots() {
            return spots;
        }

        public void setSpots(HunterHomeSpots spots) {
            this.spots = spots;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_SPOTS;
        }
    }

    /**
     * One product card inside a module. Prices are kept as strings and shown as given, and canSell
     * stays false until it is set.
     */
    static final class HunterItemModuleItem {
        private String title;
        private String imgUrl;
        private long productId;
        private String price;
        private String discountPrice;
        private boolean canSell;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
        }

        public boolean isCanSell() {
            return canSell;
        }

        public void setCanSell(boolean canSell) {
            this.canSell = canSell;
        }

        @Override
        public String toString() {
            return "HunterItemModuleItem{" +
                    "title='" + title + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", productId=" + productId +
                    ", canSell=" + canSell +
                    ", price='" + price + '\'' +
                    ", discountPrice='" + discountPrice + '\'' +
                    '}';
        }
    }

    /**
     * Section header row; the more link is never shown for it.
     */
    final static class HunterItemTitle implements IHunterHomeItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_TITLE;
        }
    }

    /**
     * Data-free row that only marks where the "all" link goes in the list.
     */
    final static class HunterItemAllProduct implements IHunterHomeItem {
        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_ALL;
        }
    }

    /**
     * userId is the value a click reports. imgUrl feeds the round avatar and coverUrl the larger
     * cover image.
     */
    final static class HunterItemStarItem {
        private String imgUrl;
        private String name;
        private String comment;
        private String coverUrl;
        private long userId;

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String url) {
            this.coverUrl = url;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public String toString() {
            return "HunterItemStarItem{" +
                    "coverUrl='" + coverUrl + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", name='" + name + '\'' +
                    ", comment='" + comment + '\'' +
                    ", userId=" + userId +
                    '}';
        }
    }

    /**
     * Non-static so the constructor can read the outer context for the screen width. The pager
     * height is 55% of the screen width; for example, 1080 px wide gives 594 px. Auto-turning
     * starts when the pager attaches to the window and stops when it detaches, so pages only turn
     * while the row is on screen. Attaching also refreshes the banner.
     */
    class HolderBanner extends RecyclerView.ViewHolder {

        ConvenientBanner banner;

        public HolderBanner(View itemView) {
            super(itemView);
            this.banner = (ConvenientBanner) itemView.findViewById(R.id.convenient_banner);
            this.banner.setPageIndicator(new int[]{});
            this.banner.getViewPager().getLayoutParams().height = (int) (DisplayUtils.getScreenWidth(context) * 0.55);
            this.banner.getViewPager().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                    banner.notifyDataSetChanged();
                    banner.startTurning(3000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    banner.stopTurning();
                }
            });
        }
    }

    /**
     * Row kinds and their view-type codes. Interface fields are implicitly public static final, so
     * these are constants. Each must stay distinct, because RecyclerView pools holders by them and
     * both switches in HomeDataAdapter branch on them.
     */
    public interface IHunterHomeItem {
        static int IHunterHomeItem_TYPE_MODULE = 0;
        static int IHunterHomeItem_TYPE_TAG = 1;
        static int IHunterHomeItem_TYPE_STAR_HUNTER = 2;
        static int IHunterHomeItem_TYPE_SPOTS = 3;
        static int IHunterHomeItem_TYPE_PRODUCT = 4;
        static int IHunterHomeItem_TYPE_BANNER = 5;
        static int IHunterHomeItem_TYPE_TITLE = 6;
        static int IHunterHomeItem_TYPE_ALL = 7;
        static int IHunterHomeItem_TYPE_SEARCH = 8;

        int getViewType();
    }

    /**
     * The constructor replaces the default empty list with the caller's list, and the click
     * handler later indexes this same list.
     */
    static class BannerItem implements IHunterHomeItem {

        public List<HunterHomeBannerItem> banners = new ArrayList<HunterHomeBannerItem>();

        public BannerItem(List<HunterHomeBannerItem> banners) {
            this.banners = banners;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem_TYPE_BANNER;
        }
    }

    /**
     * hideSearch only controls whether the search row's map button is visible.
     */
    final static class HunterItemSearch implements IHunterHomeItem {
        boolean hideSearch = false;

        public HunterItemSearch(boolean hideSearch) {
            this.hideSearch = hideSearch;
        }

        @Override
        public int getViewType() {
            return IHunterHomeItem.IHunterHomeItem_TYPE_SEARCH;
        }
    }
}
