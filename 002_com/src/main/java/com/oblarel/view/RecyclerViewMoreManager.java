/*
 * Gives a RecyclerView a vertical linear layout and calls the callback's loadMore when scrolling
 * reaches the last item. The check runs on every scroll event, and the callback decides whether
 * loading is allowed.
 */
package com.oblarel.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewMoreManager {
    private RecyclerView recyclerView;
    private MoreRecyclerCallback callback;

    private LinearLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledToLoadMore(dy);
        }
    };
    /**
     * loadMore is called only when hasMoreData and isLoadMoreEnabled are true and isLoading is
     * false.
     */
    interface MoreRecyclerCallback{
        boolean isLoading();
        boolean hasMoreData();
        void loadMore();
        boolean isLoadMoreEnabled();
    }

    public RecyclerViewMoreManager(Activity activity,@NonNull RecyclerView recyclerView, MoreRecyclerCallback callback) {
        this.recyclerView = recyclerView;
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Replaces any layout manager already on the view; the scroll check relies on this
        // LinearLayoutManager.
        this.recyclerView.setLayoutManager(layoutManager);
        this.callback = callback;
        this.recyclerView.addOnScrollListener(scrollListener);
    }


    public void scrolledToLoadMore(int dy) {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 items, a last visible position of 19 passes, while an upward scroll (dy
        // below 0) never does. An empty list reports position -1 against a limit of -1, so it
        // passes too.
        if (lastVisibleItem >= totalItemCount - 1 && dy >= 0) {
            if(callback.hasMoreData() && !callback.isLoading() && callback.isLoadMoreEnabled()) {
                callback.loadMore();
            }
        }
    }

}
