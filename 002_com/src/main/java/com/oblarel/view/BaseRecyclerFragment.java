/*
 * A base fragment that links a swipe-refresh list and a BaseRecyclerAdapter to a RecyclerRequest.
 * onCreateView inflates the root, inflates the subclass's content layout into a stub, and builds
 * the adapter, a RecyclerViewMoreManager and a load-state layout for the loading, empty and error
 * screens. executeRequest runs the request through a new RecyclerRequestExecutor with this
 * fragment as listener, and the isRequesting flag allows one request at a time. onResponse parses
 * the body first, then on the UI thread either replaces the list (an init request or an empty
 * adapter) or appends a page, and stores the next-start cursor on the request. Pull-to-refresh,
 * reload, retry and load-more all re-run the same stored request.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.alibaba.fastjson.JSON;
import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;
import com.trello.rxlifecycle.components.RxFragment;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecyclerFragment extends RxFragment
        implements BaseRecyclerAdapter.IBaseRecyclerAdapterController, ILoadLayoutController, OkRequestListener, RecyclerViewMoreManager.MoreRecyclerCallback, SwipeRefreshLayout.OnRefreshListener {
    protected BaseRecyclerAdapter adapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View rootView;
    protected ILoadLayoutUi layoutUi;
    /**
     * Set in executeRequest. It is cleared on failure, on a non-success HTTP code, on a non-"0"
     * status, and at the end of the UI-thread handling. While it is true, requestData,
     * executeRequest and reloadFromStart return early.
     */
    private boolean isRequesting;
    private ViewStub contentStub;
    private ViewGroup contentView;
    private RecyclerViewMoreManager moreManager;
    /**
     * The request's cursor as it was when requestData was called. reloadFromStart puts it back to
     * restart paging.
     */
    private String nextStart;
    private RecyclerRequest request;
    private RecyclerRequestExecutor executor;
    private RecyclerWrapData wrapData;
    /**
     * Set whenever a parser returns RecyclerData. Once it is non-null, hasMoreData and the page
     * handling use its isHasMore instead of the "-1" cursor test.
     */
    private RecyclerData recyclerData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createRootView(inflater, container);
        contentStub = (ViewStub) rootView.findViewById(R.id.stub_content);
        // The layout must be set before inflate. Because recycler_view is looked up from rootView
        // and swipe_refresh_layout from contentView, the inflated layout must contain
        // swipe_refresh_layout.
        contentStub.setLayoutResource(getLayoutResId());
        contentView = (ViewGroup) contentStub.inflate();
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        adapter = createAdapter();
        // With no adapter, the list, the load-state layout and the refresh listener are left
        // unset, and requestData returns without doing anything.
        if (adapter == null) {
            return rootView;
        }
        // Set before the adapter is attached, so every load-more row created afterwards routes
        // retry to this fragment.
        adapter.setAdapterController(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        moreManager = new RecyclerViewMoreManager(getActivity(), recyclerView, this);
        recyclerView.setAdapter(adapter);

        LoadLayoutUi.Builder builder = LoadLayoutUi.Builder.create(getActivity(), this,
                (ViewGroup) rootView.findViewById(R.id.root_container), contentView);
        // The empty image and empty text must be overridden together. Overriding only the image
        // throws at view creation.
        if (getCustomEmptyImageId() != -1) {
            if (getCustomEmptyTextId2() == -1)
                throw new RuntimeException("must overide the getCustomEmptyTextId()");
            builder.setEmptyLayout(getCustomEmptyImageId(), getCustomEmptyTextId2());
        }
        layoutUi = builder.build();
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    protected View createRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.base_recycler_fragment, container, false);
    }

    public void requestData(RecyclerRequest request) {
        Logger.log("pl", "base requestData isRequesting = " + isRequesting);
        if (isRequesting) {
            return;
        }
        if (layoutUi == null || adapter == null) {
            return;
        }
        // Passes true only when the adapter has no rows at all, trailer included.
        layoutUi.showLoading(adapter.getItemCount() <= 0);
        executeRequest(request);
        nextStart = request.getNextStart();
    }

    public void reloadRequest() {
        executeRequest(request);
    }


    private void executeRequest(RecyclerRequest request) {
        // This is checked again here because loadMore, reloadRequest and retry call executeRequest
        // directly, without going through requestData.
        if (isRequesting)
            return;
        isRequesting = true;
        // The listener is added on each run and removed in onFailure and onResponse, so each run
        // reports back here once.
        request.addListener(this);
        this.request = request;
        executor = new RecyclerRequestExecutor(request);
        // A force-loading request shows the loading state again, even when it is not the first
        // request.
        if (request.isForceLoading()) {
            layoutUi.showLoading(adapter.getItemCount() > 0 ? false : true);
        }
        executor.execute(request);
    }
    @Override
    public void onFailure(RecyclerRequest request, IOException e) {
        // Nothing is changed when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        isRequesting = false;
        this.request.setForceLoading(false);
        this.request.removeListener(this);
        // handleRequestFailure touches views, so it is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleRequestFailure(request);
            }
        });
    }

    @Override
    public void onResponse(final RecyclerRequest request, Response response) {

        // The listener is removed before the detach check, so the request stops referring to this
        // fragment on every path below.
        this.request.setForceLoading(false);
        this.request.removeListener(this);
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        if (!response.isSuccessful()) {
            isRequesting = false;
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleRequestFailure(request);
                }
            });
            return;
        }
        final String responseStr;
        try {
            // A failure to read the body is handled like a network failure.
            responseStr = response.body().string();
        } catch (IOException e) {
            onFailure(request, e);
            return;
        }
        List<BaseRecyclerAdapter.IItemDataType> temp = null;
        // Each extra listener gets the raw body before any parsing.
        if (request.getRecyclerListeners() != null && !request.getRecyclerListeners().isEmpty()) {
            for (RecyclerRequestListener item : request.getRecyclerListeners()) {
                item.onSuccess(request, responseStr);
            }
        }
        // Parser precedence: the recycler parser first, then the JSON parser, then the plain item
        // parser.
        if (request.getRecyclerParser() != null) {
            recyclerData = request.getRecyclerParser().parseRecycler(responseStr);
            temp = recyclerData.getData();
        } else if (request.getJsonParser() != null) {
            wrapData = new RecyclerWrapData();
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // A missing status counts as "0", which the UI step treats as success. For
                // example, {"status":"1","message":"x"} ends with a toast of "x" and no list
                // change.
                String status = jsonObject.has("status") ? jsonObject.getString("status") : "0";
                wrapData.setStatus(status);
                if (jsonObject.has("message")) {
                    String message = jsonObject.getString("message");
                    if (!TextUtils.isEmpty(message))
                        wrapData.setMessage(message);
                }

                // With a "data" key, only that object is bound to the result class; without it,
                // the whole body is. A JSONException leaves temp null, which leads to the failure
                // path unless the status already recorded is not "0".
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null && request.getResultObject() != null) {
                        Object itemData = JSON.parseObject(data.toString(), request.getResultObject());
                        recyclerData = request.getJsonParser().parseJson(itemData);
                        temp = recyclerData.getData();
                        wrapData.setRecyclerData(recyclerData);
                    }
                } else {
                    Object itemData = JSON.parseObject(responseStr, request.getResultObject());
                    recyclerData = request.getJsonParser().parseJson(itemData);
                    temp = recyclerData.getData();
                    wrapData.setRecyclerData(recyclerData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            temp = request.getParser().parseItems(responseStr);
        }


        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        final List<BaseRecyclerAdapter.IItemDataType> finalTemp = temp;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int doMoreLoad = 0;
                // A non-"0" status stops the spinner and clears isRequesting without touching the
                // list or the load-more row.
                if (wrapData != null && !"0".equals(wrapData.getStatus())) {
                    if (!TextUtils.isEmpty(wrapData.getMessage()))
                        Utility.showToastMessage(getActivity(), wrapData.getMessage());
                    else
                        Utility.showToast(getActivity(), R.string.http_error_netfailed);
                    refreshLayout.setRefreshing(false);
                    isRequesting = false;
                    return;
                } else if (finalTemp != null) {
                    layoutUi.hideError();
                    // The cursor comes from the parser's RecyclerData or from parseNextStart.
                    // Without RecyclerData, a cursor of "-1" means no more pages.
                    if (recyclerData != null)
                        BaseRecyclerFragment.this.request.setNextStart(recyclerData.getNextStart());
                    else
                        BaseRecyclerFragment.this.request.setNextStart(parseNextStart(request, responseStr));
                    // With an empty adapter, this is the first page: an empty result shows the
                    // empty state, otherwise initData fills the list.
                    if (adapter.getItemCount() <= 0) {
                        if (finalTemp.isEmpty()) {
                            showEmpty();
                        } else {
                            if (recyclerData != null)
                                adapter.initData(finalTemp, recyclerData.isHasMore());
                            else
                                adapter.initData(finalTemp, !"-1".equals(BaseRecyclerFragment.this.request.getNextStart()));
                        }
                    } else {
                        if (finalTemp.isEmpty()) {
                            if (request.isInit())
                                showEmpty();
                        } else {
                            // An init request (a refresh) replaces the list and jumps to the top.
                            // Any other request appends a page.
                            if (request.isInit()) {
                                // The more-load check is deferred until after isRequesting is
                                // cleared below; otherwise executeRequest would return early.
                                doMoreLoad = 1;
                                // Stops any fling before the data is replaced and the list is
                                // moved to position 0.
                                recyclerView.stopScroll();
                                if (recyclerData != null)
                                    adapter.initData(finalTemp, recyclerData.isHasMore());
                                else
                                    adapter.initData(finalTemp, !"-1".equals(BaseRecyclerFragment.this.request.getNextStart()));
                                recyclerView.scrollToPosition(0);
                            } else {
                                // add more date to adapter without clear.
                                if (recyclerData != null)
                                    adapter.addMoreData(finalTemp, recyclerData.isHasMore());
                                else
                                    adapter.addMoreData(finalTemp, !"-1".equals(BaseRecyclerFragment.this.request.getNextStart()));
                            }
                        }
                    }
                    refreshLayout.setRefreshing(false);
                    // After one successful page, later runs of this request append instead of
                    // replacing.
                    BaseRecyclerFragment.this.request.setInit(false);
                } else {
                    // A success status with no parsed item list is handled as a failure.
                    handleRequestFailure(request);
                }
                isRequesting = false;
                if (doMoreLoad == 1) {
                    moreManager.scrolledToLoadMore(0);
                }
            }
        });
    }

    private void handleRequestFailure(RecyclerRequest request) {
        refreshLayout.setRefreshing(false);
        // If rows are already shown, they are kept and a toast is displayed. If the list is empty
        // and this was an init request, the list is cleared and the error screen shown.
        if (adapter.getItemCount() > 0) {
            layoutUi.hideError();
            Utility.showToast(getActivity().getApplicationContext(), R.string.http_error_netfailed);
        } else {
            if (request.isInit()) {
                adapter.clear();
                showError();
            }
        }
        if (request.getRecyclerListeners() != null && !request.getRecyclerListeners().isEmpty()) {
            for (RecyclerRequestListener item : request.getRecyclerListeners()) {
                item.onFailed(request);
            }
        }
        // Marks the load-more row as ERROR if it exists; scroll loading then stays off until
        // retry.
        adapter.failRequest();
    }

    public RecyclerRequest getRequest() {
        return request;
    }

    public void setForceLoading(boolean forceLoading) {
        request.setForceLoading(forceLoading);
    }

    public void setEnable(boolean enable) {
        if (refreshLayout != null)
            refreshLayout.setEnabled(enable);
    }

    protected void showEmpty() {
        layoutUi.showEmpty();
        onEmptyShown();
    }

    protected void onEmptyShown() {
    }

    private void showError() {
        layoutUi.showError();
        onErrorShown();
    }

    protected void onErrorShown() {
    }

    @Override
    public void reload() {
        // Reached from the load-state layout's reload action. It passes false to showLoading and
        // restarts from the first page.
        layoutUi.showLoading(false);
        reloadFromStart();
    }

    @Override
    public boolean isLoading() {
        return isRequesting;
    }

    @Override
    public boolean hasMoreData() {
        // Without RecyclerData, there is more data unless the stored cursor is "-1".
        if (recyclerData != null)
            return recyclerData.isHasMore();
        else
            return !"-1".equals(request.getNextStart());
    }

    @Override
    public void loadMore() {
        executeRequest(request);
    }

    @Override
    public void onRefresh() {
        reloadFromStart();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Load-more is allowed only while the trailer is in the LOADING state. After a failure,
        // scrolling does not re-request until retry resets the state.
        return adapter.getDataState() == BaseRecyclerAdapter.LastItemState.LOADING;
    }

    @Override
    public void retry() {
        // Resets the trailer to LOADING, then re-runs the request with its current cursor rather
        // than from the start.
        adapter.setDataState(BaseRecyclerAdapter.LastItemState.LOADING);
        reloadRequest();
    }

    public void setLoadLayoutUi(ILoadLayoutUi ui) {
        layoutUi = ui;
    }

    public abstract BaseRecyclerAdapter createAdapter();

    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    public View getRootView() {
        return rootView;
    }


    /**
     * Does nothing before the first request or while a request is in flight. Otherwise restores
     * the initial start and marks the request as init, so results replace the list.
     */
    private void reloadFromStart() {
        if (request == null || isRequesting)
            return;
        request.setNextStart(nextStart);
        request.setInit(true);
        reloadRequest();
    }


    protected String parseNextStart(RecyclerRequest request, String response) {
        // The default "-1" means there are no more pages when no RecyclerData is parsed.
        return "-1";
    }

    protected int getCustomEmptyImageId() {
        // Returning -1 keeps the default empty layout.
        return -1;
    }

    protected int getCustomEmptyTextId2() {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean isRequesting = this.isRequesting;
        // Clears the in-flight flag when the fragment is destroyed.
        this.isRequesting = false;
    }

    protected int getLayoutResId() {
        // A replacement layout must keep swipe_refresh_layout, and the inflated views must provide
        // recycler_view.
        return R.layout.base_recycler_default_list;
    }
}
