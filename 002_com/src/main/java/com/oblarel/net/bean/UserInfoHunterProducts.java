/*
 * Carries one page of a user's UserInfoHunterProduct entries as a plain bean, with the total count
 * and a flag for further pages, each behind a getter and setter pair.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class UserInfoHunterProducts {
    private int totalCount;
    private boolean hasMore;
    /**
     * Has no initial value, so getProductList returns null until setProductList runs.
     */
    private ArrayList<UserInfoHunterProduct> productList;

    public int getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public ArrayList<UserInfoHunterProduct> getProductList() {
        return productList;
    }
    public void setProductList(ArrayList<UserInfoHunterProduct> productList) {
        this.productList = productList;
    }
    public boolean isHasMore() {
        return hasMore;
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
