/*
 * Holds one page of list results: the items, the cursor string for the next page, and whether more
 * pages exist.
 */
package com.oblarel.view;

import java.util.List;

public class RecyclerData {
    private List<BaseRecyclerAdapter.IItemDataType> data;
    /**
     * Cursor for the next request; RecyclerRequest uses "-1" as its default for no cursor.
     */
    private String nextStart;
    private boolean hasMore;


    public RecyclerData(List<BaseRecyclerAdapter.IItemDataType> data, String nextStart, boolean hasMore) {
        this.data = data;
        this.nextStart = nextStart;
        this.hasMore = hasMore;
    }

    public List<BaseRecyclerAdapter.IItemDataType> getData() {
        return data;
    }

    public void setData(List<BaseRecyclerAdapter.IItemDataType> data) {
        this.data = data;
    }

    public String getNextStart() {
        return nextStart;
    }

    public void setNextStart(String nextStart) {
        this.nextStart = nextStart;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
