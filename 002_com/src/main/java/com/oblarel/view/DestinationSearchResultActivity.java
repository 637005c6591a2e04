/*
 * Shows destination search results for a keyword. The keyword arrives as an intent extra, prefills
 * the input and is sent to the search endpoint, and the response's topic and product groups are
 * flattened into typed rows for a recycler adapter. Pressing search or enter on the keyboard
 * re-runs the search with the trimmed input and also publishes that keyword through
 * SearchProductObservable. Tapping a row opens the URL in its tag in a web view and may log an
 * event built from two more tags.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.DestinationSearchResultItem;
import com.oblarel.bean.DestinationSearchResultProduct;
import com.oblarel.bean.DestinationSearchResultTitle;
import com.oblarel.net.bean.DestinationSearchResult;
import com.oblarel.net.bean.NetBase;
import com.oblarel.net.bean.Product;
import com.oblarel.net.bean.ProductData;
import com.oblarel.net.bean.Topic;
import com.oblarel.net.bean.TopicData;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.DestinationApi;
import com.oblarel.observer.observable.SearchProductObservable;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.DestinationSearchResultAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DestinationSearchResultActivity extends BaseActivity {
    private EditText searchInput;
    private ImageButton backButton;
    private DestinationApi destinationApi;
    private DestinationSearchResultAdapter adapter;
    /**
     * Current search term, set from the intent and later replaced by the trimmed input; search
     * does nothing while it is null or empty.
     */
    private String keyword;
    private RecyclerView recyclerView;
    private LoadAnimationView loadAnimationView;
    /**
     * Shown when a search fails, returns a non-zero status, or leaves the adapter with no rows.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入页面时隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_destination_search_result);
        // Order matters: readIntent must run before initViews so the input is prefilled, and
        // initViews before initListeners because the listeners are attached to the views and
        // adapter it creates.
        readIntent();
        initViews();
        initListeners();
        initApi();
        // initApi must run before this, because search dereferences destinationApi.
        search();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.etSearch);
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            // Puts the cursor after the prefilled keyword.
            searchInput.setSelection(keyword.length());
        }
        backButton = (ImageButton) findViewById(R.id.btnBack);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new DestinationSearchResultAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.tv_empty);
    }

    private void initListeners() {
        // Hides the keyboard when a finger goes down on the list; returning false lets scrolling
        // and row clicks still receive the event.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下搜索键或者回车键，就进行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String searchString = VdsAgent.trackEditTextSilent(searchInput).toString();
                    if (!TextUtils.isEmpty(searchString)) {
                        // Input made only of spaces, such as "   ", passes the emptiness check but
                        // trims to length zero, so it shows a toast; completely empty input does
                        // nothing at all.
                        if (searchString.trim().length() == 0) {
                            Utility.showToastMessage(getApplicationContext(), getString(R.string.search_not_empty));
                        } else {
                            // The trimmed text becomes the keyword before search runs, so the
                            // request uses it; the same value is then published to
                            // SearchProductObservable.
                            keyword = searchString.trim();
                            search();
                            SearchProductObservable.getInstance().setData(keyword);
                        }
                    }
                }
                // 返回true，保持键盘的状态，并且不会换行
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A row's main tag carries its URL; only a non-empty string tag opens the web
                // view.
                if (v.getTag() instanceof String) {
                    String url = (String) v.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        WebViewActivity.start(DestinationSearchResultActivity.this, url);
                        if (v.getTag(R.id.tag_second) instanceof String && v.getTag(R.id.tag_third) instanceof String) {
                            String tagSecond = (String) v.getTag(R.id.tag_second);
                            String tagThird = (String) v.getTag(R.id.tag_third);
                            // The analytics event is sent only when both extra tags are non-empty
                            // strings, after the web view has been started.
                            if (!TextUtils.isEmpty(tagSecond) && !TextUtils.isEmpty(tagThird)) {
                                TCAgent.onEvent(DestinationSearchResultActivity.this, tagSecond, tagThird);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initApi() {
        destinationApi = ApiService.create(DestinationApi.class);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // This key must match the one written in start.
            keyword = intent.getStringExtra("key_key_work");
        }
    }

    private void search() {
        // Shows the loading view until the callback runs; the callbacks touch the views, so they
        // assume the activity is still alive.
        if (!TextUtils.isEmpty(keyword)) {
            showLoading();
            destinationApi.search(keyword).enqueue(new Callback<NetBase<DestinationSearchResult>>() {
                @Override
                public void onResponse(Call<NetBase<DestinationSearchResult>> call, Response<NetBase<DestinationSearchResult>> response) {
                    if (response != null && response.body() != null) {
                        // Status 0 is taken as success; any other status, a null response or a
                        // null body clears the list and shows the empty view.
                        if (response.body().getStatus() == 0) {
                            DestinationSearchResult result = response.body().getData();
                            showResult(result);
                            // The count is read after showResult, so it reflects the rows just
                            // set; if the data is null, showResult changes nothing and the earlier
                            // rows are counted.
                            if (adapter.getItemCount() <= 0) {
                                showEmpty();
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            showEmpty();
                        }
                    } else {
                        showEmpty();
                    }
                    hideLoading();
                    hideKeyboard();
                }

                @Override
                public void onFailure(Call<NetBase<DestinationSearchResult>> call, Throwable t) {
                    // On a network failure a toast is shown and the list is cleared, as with a bad
                    // status.
                    hideLoading();
                    Utility.showToast(getApplicationContext(), R.string.toast_error_network);
                    showEmpty();
                    hideKeyboard();
                }
            });
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        // Hands the adapter null in place of a list.
        adapter.setItmes(null);
    }

    private void hideKeyboard() {
        Utility.hideInput(DestinationSearchResultActivity.this);
    }

    /**
     * Builds the flat row list: type 0 is a group title, type 1 one topic entry, type 2 a pair of
     * products. A group gets a title only when its data list has at least one entry, because the
     * title is added at j == 0 inside the loop. All topic groups come before all product groups.
     * For example, a topic group with 3 entries yields a title plus 3 rows.
     */
    private void showResult(DestinationSearchResult result) {
        if (result != null) {
            List<DestinationSearchResultItem> items = new ArrayList<>();
            List<Topic> topicList = result.getTopic();
            if (topicList != null) {
                // A null topic list skips topics, but a null element inside it would throw at
                // topic.getData().
                for (int i = 0, countI = topicList.size(); i < countI; ++i) {
                    Topic topic = topicList.get(i);
                    List<TopicData> topicDataList = topic.getData();
                    if (topicDataList != null) {
                        for (int j = 0, countJ = topicDataList.size(); j < countJ; ++j) {
                            TopicData topicData = topicDataList.get(j);
                            if (j == 0) {
                                DestinationSearchResultTitle destinationSearchResultTitle = new DestinationSearchResultTitle(topic.getTitle(), topic.getUrl());
                                DestinationSearchResultItem topicTitleItem = new DestinationSearchResultItem(0, destinationSearchResultTitle);
                                items.add(topicTitleItem);
                            }
                            DestinationSearchResultItem topicItem = new DestinationSearchResultItem(1, topicData);
                            items.add(topicItem);
                        }
                    }
                }
            }
            List<Product> productList = result.getProduct();
            if (productList != null) {
                for (int i = 0, countI = productList.size(); i < countI; ++i) {
                    Product product = productList.get(i);
                    List<ProductData> productDataList = product.getData();
                    if (productDataList != null) {
                        // Steps by two so each row holds two products; with 5 products j takes 0,
                        // 2 and 4, giving rows [0,1], [2,3] and [4] after one title, 4 rows in
                        // all.
                        for (int j = 0, countJ = productDataList.size(); j < countJ; j += 2) {
                            ProductData productData = productDataList.get(j);
                            if (j == 0) {
                                DestinationSearchResultTitle destinationSearchResultTitle = new DestinationSearchResultTitle(product.getTitle(), product.getUrl());
                                DestinationSearchResultItem topicTitleItem = new DestinationSearchResultItem(0, destinationSearchResultTitle);
                                items.add(topicTitleItem);
                            }
                            DestinationSearchResultProduct destinationSearchResultProduct = new DestinationSearchResultProduct();
                            destinationSearchResultProduct.add(productData);
                            // With an odd count the last row holds a single product.
                            if (j + 1 < countJ) {
                                productData = productDataList.get(j + 1);
                                destinationSearchResultProduct.add(productData);
                            }
                            DestinationSearchResultItem topicItem = new DestinationSearchResultItem(2, destinationSearchResultProduct);
                            items.add(topicItem);
                        }
                    }
                }
            }
            // Replaces the adapter's rows only when the result was non-null.
            adapter.setItmes(items);
        }
    }

    private void hideLoading() {
        // Stops the animation before hiding the view, the reverse of showLoading.
        loadAnimationView.stopLoading();
        loadAnimationView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadAnimationView.startLoading();
        loadAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Launches this screen with the keyword under the same extra key that readIntent reads back;
     * the caller's activity is used as the context.
     */
    public static void start(String keyword, Activity activity) {
        Intent intent = new Intent(activity, DestinationSearchResultActivity.class);
        intent.putExtra("key_key_work", keyword);
        activity.startActivity(intent);
    }
}
