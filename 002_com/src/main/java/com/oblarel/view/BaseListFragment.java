/*
 * A base fragment for a paged list: it inflates one fixed layout and wires its refresh spinner,
 * vertical list, title text and back button. Subclasses supply the data through loadPage. Views
 * are looked up in onActivityCreated, so onCreateView must have produced rootView first. Two paths
 * lead to loadPage. Scrolling down near the end of the list requests currentPage, and pulling to
 * refresh resets currentPage to 0 and requests that. Lifecycle and visibility callbacks are also
 * passed on to VdsAgent.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseListFragment extends Fragment {

    /**
     * Page number handed to loadPage. This class only resets it to 0 on pull-to-refresh and never
     * advances it. A value of -1 turns off scroll-triggered paging.
     */
    protected int currentPage = 0;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected ImageButton backButton;
    protected TextView titleView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Created in onActivityCreated. The scroll listener reads it, so the listener must not be
     * attached before that.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // load the next page when scrolling down near the end of the list
            if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 2
                    && dy > 0 && currentPage != -1 && !refreshLayout.isRefreshing()) {
                // The spinner is switched on before loadPage. Later scroll events then fail the
                // isRefreshing test until the subclass calls showRefreshing(false).
                showRefreshing(true);
                loadPage(currentPage);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_base_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the setup below, which uses the recyclerView and refreshLayout found
        // here.
        initViews();

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 0, which also re-enables paging after
                // currentPage was set to -1.
                currentPage = 0;
                loadPage(currentPage);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.bread_color);
    }

    public void setTitle(String title) {
        // Concatenating with "" means a null title is shown as the text "null" instead of passing
        // null to setText.
        titleView.setText("" + title);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.base_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.base_list);
        titleView = (TextView) rootView.findViewById(R.id.title);
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes the activity only while this fragment is still attached to it.
                if (getActivity() != null && isAdded()) {
                    getActivity().finish();
                }
            }
        });
    }

    public void showRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated assigned
        // recyclerView.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

    }

    /**
     * Called on the main thread with currentPage from scrolling, or with 0 from pull-to-refresh.
     * The spinner stays on until the implementation clears it.
     */
    protected abstract void loadPage(int page);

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
