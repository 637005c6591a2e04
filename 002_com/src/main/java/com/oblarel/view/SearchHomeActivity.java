/*
 * Shows a search landing screen for one city. It requests the search-home data on an IO thread,
 * turns the result into a flat list of typed rows and shows them in a six-column grid. The row
 * type numbers (theme 0, tag 1, title 2, space 3) must agree across the item classes, the span
 * lookup, onCreateViewHolder and onBindViewHolder. LoadLayoutUi holds the loading state, which
 * also keeps requests from overlapping, and reload repeats the request. The search box opens
 * CityHunterSearchActivity, theme and tag tiles open ProductListActivity, and cancel finishes the
 * activity.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.ProductTag;
import com.oblarel.net.bean.SearchHomeResult;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.view.home.CityHunterNewHomeFragment;
import com.oblarel.view.home.ProductListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchHomeActivity extends BaseActivity implements ILoadLayoutController {

    /**
     * Intent extra keys: start writes both and onCreate reads both back.
     */
    public static String cityNameKey = "city_name";
    public static String btsKey = "bts";

    @Bind(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @Bind(R.id.search)
    protected TextView search;
    @Bind(R.id.search_cancel)
    protected TextView cancel;

    /**
     * cityName is used for the request and passed to every screen opened from here; bts only goes
     * to CityHunterSearchActivity.
     */
    private String cityName;
    private SearchHomeAdapter adapter;
    private LoadLayoutUi loadLayoutUi;
    private CityHunterApi cityHunterApi;
    /**
     * Read once in onCreate and used for the tag tile width; the theme tile height reads the
     * screen width again on each bind.
     */
    private int screenWidth;
    private String bts;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private Subscription searchHomeSubscription;

    /**
     * Either extra may be null; onCreate reads them back without checks.
     */
    public static void start(Context context, String cityName, String bts) {
        Intent intent = new Intent();
        intent.setClass(context, SearchHomeActivity.class);
        intent.putExtra(cityNameKey, cityName);
        intent.putExtra(btsKey, bts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);

        cityName = getIntent().getStringExtra(cityNameKey);
        bts = getIntent().getStringExtra(btsKey);
        initApi();
        // Must exist before loadSearchHome runs, since that method reads its state and calls
        // showLoading on it.
        loadLayoutUi = LoadLayoutUi.Builder.create(this, this, (ViewGroup) findViewById(R.id.load_container), recyclerView).build();

        screenWidth = DisplayUtils.getScreenWidth(this);
        // Six columns split into both halves and thirds. A theme row spans 3 (two per line), a tag
        // spans 2 (three per line), and title and space rows span all 6.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned only after this lookup is installed. That works because the
                // lookup runs during layout, after onCreate has created the adapter.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 3;
                    case 1:
                        return 2;
                    case 2:
                        return 6;
                    case 3:
                        return 6;
                    // Any other type gets a tag-width cell.
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SearchHomeAdapter(this);
        recyclerView.setAdapter(adapter);

        loadSearchHome(cityName);
    }

    @OnClick(R.id.search)
    public void onSearchClicked(View view) {
        // Passes cityName and bts through, with fixed 0.0 values for the two double arguments.
        CityHunterSearchActivity.start(SearchHomeActivity.this, cityName, 0.0, 0.0, bts);
    }

    @OnClick(R.id.search_cancel)
    public void onSearchCancelClicked(View view) {
        finish();
    }

    private void loadSearchHome(String cityName) {
        // 加载中不必继续请求
        if (loadLayoutUi.getState() == ILoadLayoutUi.State.LOADING) {
            return;
        }

        loadLayoutUi.showLoading(false);
        // The request runs on an IO thread and its callbacks run on the main thread, so the
        // subscriber can touch views and the adapter directly.
        searchHomeSubscription = cityHunterApi.getSearchHome(cityName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NetCityHunterBase<SearchHomeResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the content area. It still holds whatever rows
                        // the adapter had before, or nothing on a first load.
                        loadLayoutUi.showContent();
                    }

                    @Override
                    public void onNext(NetCityHunterBase<SearchHomeResult> searchHomeResultNetCityHunterBase) {
                        // The whole row list is rebuilt each time and passed to setData, which
                        // replaces the adapter's rows rather than appending to them.
                        loadLayoutUi.hideError();
                        SearchHomeResult result = searchHomeResultNetCityHunterBase.data;
                        ArrayList<ISearchHomeItem> items = buildItems(result);
                        adapter.setData(items);
                    }
                });
    }

    /**
     * Builds rows in display order: a title if either theme is enabled, the new-published tile,
     * the online tile, then a second title with one tag row per product tag when there are any,
     * and always a closing space row. With both themes on and four tags the list has 1 + 2 + 1 + 4
     * + 1 = 9 rows. With neither theme and no tags it holds only the space row.
     */
    private ArrayList<ISearchHomeItem> buildItems(SearchHomeResult result) {
        ArrayList<ISearchHomeItem> list = new ArrayList<>();
        if (result.isShowNewPublished() || result.isShowOnlineProduct()) {
            SearchHomeItemTitle item = new SearchHomeItemTitle("专题推荐");
            list.add(item);
        }

        if (result.isShowNewPublished()) {
            SearchHomeItemTheme item = new SearchHomeItemTheme("最新活动");
            // At bind time this flag alone picks the tile's text, background and click target.
            item.setShowNew(true);
            list.add(item);
        }

        if (result.isShowOnlineProduct()) {
            SearchHomeItemTheme item = new SearchHomeItemTheme("线上活动");
            item.setShowOnline(true);
            list.add(item);
        }

        if (!result.getProductTabs().isEmpty()) {
            SearchHomeItemTitle item = new SearchHomeItemTitle("全部分类");
            list.add(item);

            logDebug("tags size = " + result.getProductTabs());
            for (ProductTag tag : result.getProductTabs()) {
                SearchHomeItemTag tagItem = new SearchHomeItemTag(tag);
                list.add(tagItem);
            }
        }

        // Added in every case, so the list is never empty even when the result enables nothing.
        SearchHomeItemSpace spaceItem = new SearchHomeItemSpace();
        list.add(spaceItem);

        logDebug("items size = " + list.size());

        return list;
    }

    private void logDebug(String message) {
        Logger.debug("search", "--------- " + message);
    }

    private void initApi() {
        cityHunterApi = ApiService.create(CityHunterApi.class);
    }

    /**
     * Retry path from ILoadLayoutController. It repeats the request for the same city, and
     * loadSearchHome drops it while a request is still loading.
     */
    @Override
    public void reload() {
        loadSearchHome(cityName);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps onNext and onError from running against a finished activity whose
        // views and adapter are going away.
        if (searchHomeSubscription != null && !searchHomeSubscription.isUnsubscribed()) {
            searchHomeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Every row implements this. The returned number selects the span size, the holder that is
     * created and the bind branch.
     */
    public interface ISearchHomeItem {
        int getViewType();
    }

    /**
     * View type 0: one of the two theme tiles, told apart by showNew.
     */
    static final class SearchHomeItemTheme implements ISearchHomeItem {
        private String title;
        private boolean showNew;
        private boolean showOnline;

        public SearchHomeItemTheme(String title) {
            this.title = title;
        }

        public void setShowNew(boolean showNew) {
            this.showNew = showNew;
        }

        public void setShowOnline(boolean showOnline) {
            this.showOnline = showOnline;
        }

        @Override
        public int getViewType() {
            return 0;
        }
    }

    /**
     * View type 1: one tile per product tag. Its ProductTag supplies the cover, the name and the
     * id used on click.
     */
    static final class SearchHomeItemTag implements ISearchHomeItem {
        private ProductTag productTag;

        public SearchHomeItemTag(ProductTag productTag) {
            this.productTag = productTag;
        }

        public ProductTag getProductTag() {
            return productTag;
        }

        public void setProductTag(ProductTag productTag) {
            this.productTag = productTag;
        }

        @Override
        public int getViewType() {
            return 1;
        }
    }

    /**
     * View type 2: a full-width heading row.
     */
    static final class SearchHomeItemTitle implements ISearchHomeItem {
        private String title;

        public SearchHomeItemTitle(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return 2;
        }
    }

    /**
     * View type 3: a full-width trailing row that carries no data.
     */
    static final class SearchHomeItemSpace implements ISearchHomeItem {
        @Override
        public int getViewType() {
            return 3;
        }
    }

    /**
     * Not static, so its click listeners can read cityName and start activities from the enclosing
     * activity.
     */
    class SearchHomeAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<ISearchHomeItem> items = new ArrayList<>();

        public SearchHomeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the rows into its own list, so later changes to the caller's list do not reach
         * the adapter; notifyDataSetChanged then redraws every row.
         */
        public void setData(ArrayList<ISearchHomeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types outside 0 to 3 leave holder null. Each item class returns one of those four,
            // so rows from buildItems always get a holder.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View firstPartView = LayoutInflater.from(context).inflate(R.layout.search_first_part, parent, false);
                    holder = new FirstPartHolder(firstPartView);
                    break;
                case 1:
                    View secondPartView = LayoutInflater.from(context).inflate(R.layout.search_second_part, parent, false);
                    holder = new SecondPartHolder(secondPartView);
                    break;
                case 2:
                    View titleItemView = LayoutInflater.from(context).inflate(R.layout.search_home_title, parent, false);
                    holder = new TitleHolder(titleItemView);
                    break;
                case 3:
                    View spaceView = LayoutInflater.from(context).inflate(R.layout.search_home_space, parent, false);
                    holder = new SpaceHolder(spaceView);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts in each branch rely on the item at this position having the class that
            // matches its view type.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    final SearchHomeItemTheme theme = (SearchHomeItemTheme) items.get(position);
                    FirstPartHolder firstPartHolder = (FirstPartHolder) holder;
                    // showNew false means this is the online tile, because buildItems sets exactly
                    // one of the two flags on each theme item.
                    if (theme.showNew) {
                        firstPartHolder.themeText.setText(R.string.search_home_theme1);
                        firstPartHolder.themeText.setBackgroundResource(R.drawable.selector_new_publish);
                    } else {
                        firstPartHolder.themeText.setText(R.string.search_home_theme2);
                        firstPartHolder.themeText.setBackgroundResource(R.drawable.selector_online);
                    }
                    // A new listener is set on every bind, replacing the one left by the row this
                    // recycled holder showed before.
                    firstPartHolder.themeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ProductListActivity.startWithModule(SearchHomeActivity.this,
                                    cityName, theme.showNew ? ProductListActivity.NEW_PUBLISHED_MODULE : ProductListActivity.ONLINE_MODULE,
                                    CityHunterNewHomeFragment.BtsUtil.cityPrefixTag(cityName));
                        }
                    });

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) firstPartHolder.themeText.getLayoutParams();
                    // Multiplication comes first. A 1080px screen gives 1080 * 80 / 360 = 240px,
                    // and a 1000px screen gives about 222px.
                    params.height = DisplayUtils.getScreenWidth(SearchHomeActivity.this) * 80 / 360;

                    // The margins leave a 2dp gap between the two tiles. The tile at position 1,
                    // right after the title, gets only a right margin, and the other gets only a
                    // left margin. When only the online theme is shown, it sits at position 1 and
                    // takes the right-margin form.
                    params.leftMargin = position == 1 ? 0 : DisplayUtils.dpToPx(SearchHomeActivity.this, 2F);
                    params.rightMargin = position == 1 ? DisplayUtils.dpToPx(SearchHomeActivity.this, 2F) : 0;

                    // requestLayout is needed because the new height and margins were written
                    // straight into the existing layout params.
                    firstPartHolder.itemView.requestLayout();
                    firstPartHolder.itemView.invalidate();

                    break;
                case 1:
                    final SearchHomeItemTag tag = (SearchHomeItemTag) items.get(position);
                    SecondPartHolder secondPartHolder = (SecondPartHolder) holder;
                    // A missing tag or an empty cover skips the image load and clears the previous one.
                    if (tag.getProductTag() != null && !TextUtils.isEmpty(tag.getProductTag().getCover())) {
                        FrescoManager.load(tag.getProductTag().getCover()).into(secondPartHolder.coverImage);
                    } else {
                        secondPartHolder.coverImage.setController(null);
                    }
                    // Three square tiles share what is left after subtracting 40dp and 8dp from
                    // the screen width. If those come to 120px and 24px on a 1080px screen, each
                    // tile is (1080 - 144) / 3 = 312px wide and tall.
                    int width = screenWidth - DisplayUtils.dpToPx(SearchHomeActivity.this, 40F) - DisplayUtils.dpToPx(SearchHomeActivity.this, 8F);
                    width = (int) (width * 1D / 3);
                    // Root, cover and background all get the same width and height, so the tile
                    // stays square.
                    secondPartHolder.rootLayout.getLayoutParams().width = width;
                    secondPartHolder.rootLayout.getLayoutParams().height = width;
                    secondPartHolder.coverImage.getLayoutParams().width = width;
                    secondPartHolder.coverImage.getLayoutParams().height = width;
                    secondPartHolder.imageBackground.getLayoutParams().width = width;
                    secondPartHolder.imageBackground.getLayoutParams().height = width;
                    // The 2dp bottom padding separates successive rows of tag tiles.
                    secondPartHolder.rootLayout.setPadding(0, 0, 0, DisplayUtils.dpToPx(SearchHomeActivity.this, 2F));
                    secondPartHolder.rootLayout.requestLayout();
                    secondPartHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ProductListActivity.startWithTagId(SearchHomeActivity.this,
                                    cityName, tag.getProductTag().getId(), CityHunterNewHomeFragment.BtsUtil.cityPrefixTag(cityName));
                        }
                    });
                    secondPartHolder.nameText.setText(tag.getProductTag().getName());
                    break;
                case 2:
                    SearchHomeItemTitle title = (SearchHomeItemTitle) items.get(position);
                    TitleHolder titleHolder = (TitleHolder) holder;
                    titleHolder.titleView.setText(title.title);
                    break;
                // Space rows need no binding.
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to the item, so the row list alone decides the layout used at each
            // position.
            return items.get(position).getViewType();
        }
    }

    /**
     * Holds the theme tile's text view, whose text, height and margins are set on every bind.
     */
    class FirstPartHolder extends RecyclerView.ViewHolder {
        public TextView themeText;

        public FirstPartHolder(View itemView) {
            super(itemView);
            themeText = (TextView) itemView.findViewById(R.id.tv_theme);
        }
    }

    /**
     * rootLayout is the inflated item view itself, so the root of search_second_part must be a
     * RelativeLayout.
     */
    class SecondPartHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public View imageBackground;
        public SimpleDraweeView coverImage;
        public RelativeLayout rootLayout;

        public SecondPartHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.tag_image);
            nameText = (TextView) itemView.findViewById(R.id.tag_name);
            imageBackground = itemView.findViewById(R.id.image_bg);
            rootLayout = (RelativeLayout) itemView;
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        /**
         * Holds the same view as the inherited itemView field, which this field hides.
         */
        public View itemView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.search_home_title);
            this.itemView = itemView;
        }
    }

    class SpaceHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public SpaceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
