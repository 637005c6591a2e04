/*
 * Shows a paged list of search results for a keyword and search type passed in the launch intent.
 * Each page is fetched through NetDestinationManager.search with requestListener as the callback.
 * The listener parses the response and posts a Message to messageHandler: arg1 holds the request
 * code (first page, more, or error) and arg2 holds success. The handler fills or extends the
 * SearchAdapter and switches pull-to-load on or off from the hasMore flags. Item taps are routed
 * by adapter view type to the matching detail screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetSearchSpotAndTrips;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.SearchDataItem;
import com.oblarel.net.bean.SearchTitleitem;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.SearchAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreActivity extends BaseActivity {
    /**
     * These codes are sent as the request code and come back as Message.arg1; errorCode -1 marks a
     * separate message that only shows the network toast.
     */
    private final int errorCode = -1;
    private final int refreshCode = 0;
    private final int loadMoreCode = 1;

    private ImageButton backButton;
    private DropDownListView listView;
    private SearchAdapter adapter;
    private NetDestinationManager destinationManager;
    private String keyword;
    private String searchType;
    private String pageTitle;

    private final int firstPage = 0;
    private final int pageStep = 1;
    /**
     * Page length passed to every search call; the start offset comes from the adapter's item
     * count, not from a page number.
     */
    private final int pageSize = 20;

    private TextView titleView;

    private LoadAnimationView loadAnimationView;

    /**
     * Holds this activity so the anonymous listeners and the handler can use it as a Context.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_more_activity);

        // Order matters: extras are read first because initViews sets the title from pageTitle,
        // and initViews runs before loadFirstPage because that call reads the adapter's count.
        readIntentExtras();
        initViews();
        bindListeners();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 读取Extras
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        // The keys "KEY", "title" and "type" must match those written by start; a missing extra
        // leaves the field null.
        keyword = intent.getStringExtra("KEY");
        pageTitle = intent.getStringExtra("title");
        searchType = intent.getStringExtra("type");
    }

    /**
     * 初始化UI
     */
    private void initViews(){
        backButton = (ImageButton)findViewById(R.id.btnBack);
        listView = (DropDownListView)findViewById(R.id.lvSearchSpot);
        loadAnimationView = (LoadAnimationView)findViewById(R.id.loadAnimationView);
        titleView = (TextView)findViewById(R.id.tv_title);

        titleView.setText(pageTitle);

        destinationManager = new NetDestinationManager(getApplicationContext());
        adapter = new SearchAdapter(this);

        // Both pull gestures start disabled; pull-to-load is enabled only after a response reports
        // more results of the searched type.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        activity = this;
    }

    /**
     * Builds the launch intent with the same three extra keys that readIntentExtras reads back.
     */
    public static void start(Context context,String key,String title,String type){
        Intent intent=new Intent(context,SearchMoreActivity.class);
        intent.putExtra("KEY", key);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    /**
     * 绑定EventHandler
     */
    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // Only onLoadMore does anything here; pull-to-refresh is disabled in initViews.
        listView.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // listview的item的click事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The click position counts list header views, so subtracting them gives the
                // adapter index.
                int index = position - listView.getHeaderViewsCount();
                // Types 0 and 3 match the codes assigned in buildItems (trip and user); types 1
                // and 2 are handled as site and title items.
                int itemType = adapter.getItemViewType(index);
                // spot、POI的列表点击事件
                if (itemType == 1) {
                    NetSite d = (NetSite) adapter.getItemAt(index).getData();
                    if (d != null) {
                        Logger.debug("debug","SearchSpotActivity id = " + d.id + "; type = " + d.type);
                        // A site type of "5" opens the POI detail screen; any other value opens
                        // SpotActivity. d.type must be non-null here.
                        if (d.type.equals("5")) {      // POI
                            Intent intent = new Intent();
                            intent.setClass(activity, DestinationPoiDetailActivity.class);
                            intent.putExtra("id", d.id);
                            intent.putExtra("type", d.type);
                            intent.putExtra("name", d.name);
                            startActivity(intent);

                        } else {    // spot
                            Intent intent = new Intent();
                            intent.setClass(activity, SpotActivity.class);
                            intent.putExtra("id", d.id);
                            intent.putExtra("name",d.name);
                            intent.putExtra("type", d.type);
                            startActivity(intent);
                        }

                    }
                    // This analytics event is recorded for every type-1 tap, including when the
                    // item data is null.
                    TCAgent.onEvent(activity, getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_from_search_spot));
                } else if (itemType == 0) { // trip的列表点击事件
                    NetTrip d = (NetTrip) adapter.getItemAt(index).getData();
                    // Trips with version 2 open SpotDisplaysFragmentActivity with the id as a
                    // string; all others open BrowseTripActivity with a slide-in animation and an
                    // analytics event.
                    if (2 == d.version) {
                        SpotDisplaysFragmentActivity.launch(activity, d.id + "");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, BrowseTripActivity.class);
                        intent.putExtra("tripId", d.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                        TCAgent.onEvent(activity, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_search_spot));
                    }
                } else if (itemType == 3) { // 用户的列表点击事件
                    NetUser netUser = (NetUser) adapter.getItemAt(index).getData();
                    UserInfoActivity.startForUser(activity, netUser.id);
                } else if (itemType == 2) { //标题点击事件
                    SearchTitleitem title = (SearchTitleitem) adapter.getItemAt(index).getData();
                    switch (title.getType()) {
                        case 5:
                            if (title.isHasMoreTrip()) {

                            }
                            break;
                        case 3:
                            if (title.isHasMoreUser()) {

                            }
                            break;
                    }
                }

            }
        });
    }

    /**
     * Created along with the activity, so messages are handled on the thread whose Looper was
     * current at that point; the view updates below rely on that.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 自定义显示错误信息
            if (msg.arg1 == errorCode) {

                Utility.showToast(activity, R.string.toast_error_network);
            }

            // First page: pull-to-load is only turned on here, never off, and the adapter's data
            // is replaced rather than appended.
            if (msg.arg1 == refreshCode) {  // 刷新
                if (msg.arg2 == 1) {    // 成功
                    NetSearchSpotAndTrips list = (NetSearchSpotAndTrips)msg.obj;
                    if (list != null) {
                        if ("trip".equals(searchType)) {
                            if (list.hasMoreTrips) {
                                listView.setPullLoadEnable(true);
                            }
                        } else if ("user".equals(searchType)) {
                            if (list.hasMoreUsers) {
                                listView.setPullLoadEnable(true);
                            }
                        }
                        List<SearchDataItem> items = buildItems(list);

                        adapter.setData(items);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                // 刷新完成
                loadAnimationView.stopAnimation();
                loadAnimationView.setVisibility(View.GONE);
            }

            // Load-more appends items, then sets pull-to-load from the latest hasMore flag, so the
            // gesture turns off once the last page arrives. Search types other than "trip" and
            // "user" leave it unchanged.
            if(msg.arg1 == loadMoreCode) { //加载更多
                if (msg.arg2 == 1) {
                    NetSearchSpotAndTrips list = (NetSearchSpotAndTrips)msg.obj;

                    if (list != null) {
                        List<SearchDataItem> items = buildItems(list);
                        adapter.setMoreData(items);

                        if ("trip".equals(searchType)) {
                            if (list.hasMoreTrips) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        } else if ("user".equals(searchType)) {
                            if (list.hasMoreUsers) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Turns raw HTTP results into Messages so that all view changes happen in
     * messageHandler.handleMessage.
     */
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnValues(final String values, final int requestCode,
                                   final int returnCode) {
            Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode);
            Logger.debug("debug", "values = " + values);

            Message msg = new Message();
            // The first Message has already been queued with the error code, so a fresh Message is
            // made for the result instead of reusing it.
            if (returnCode == 0) {
                msg.arg1 = errorCode;
                messageHandler.sendMessage(msg);
                msg = new Message();
            }

            msg.arg1 = requestCode;
             // Only the first-page and load-more codes get a success flag and parsed data; any
             // other code is sent with only arg1 set.
             if (requestCode == refreshCode ||
                    requestCode == loadMoreCode ) {
                // Only HTTP 200 is parsed. Any other code sets arg2 to 0, so the handler skips the
                // data but still stops the first-page animation.
                if (returnCode == 200) {          // 加载成功
                    msg.arg2 = 1;
                    msg.obj = BeanFactory.parseSearchSpotAndTrips(values);

                } else {
                    msg.arg2 = 0;
                }
            }

            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {

        }
    };

    /**
     * 加载第一页
     */
    private void loadFirstPage(){
        // Passes the adapter's current item count as the start offset, together with refreshCode
        // so the handler replaces the list.
        destinationManager.search(keyword, adapter.getCount(), pageSize,searchType, refreshCode, requestListener);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage(){
        // Uses the item count as the next offset: after 20 items are loaded, the request asks for
        // 20 more starting at 20, tagged loadMoreCode so the handler appends them.
        destinationManager.search(keyword, adapter.getCount(), pageSize,searchType, loadMoreCode, requestListener);
    }

    /**
     * Lists trips first (type 0), then users (type 3). Null data returns an empty list, and a null
     * trip or user list is skipped.
     */
    public List<SearchDataItem> buildItems(NetSearchSpotAndTrips data) {
        List<SearchDataItem> items = new ArrayList<>();
        if (null == data) {
            return items;
        }
        List<NetTrip> trips = data.getTrips();
        if (null != trips) {
            for (NetTrip trip : trips) {
                items.add(new SearchDataItem(0, trip));
            }
        }

        List<NetUser> netUsers = data.getNetUser();
        if (null != netUsers) {
            for (NetUser user : netUsers) {
                items.add(new SearchDataItem(3, user));
            }
        }
        return items;
    }
}
