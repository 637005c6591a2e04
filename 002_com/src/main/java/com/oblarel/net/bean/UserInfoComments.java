/*
 * Carries one page of a user's comments as a plain bean: the total count, whether more pages
 * follow, and the UserInfoComment entries, each behind a getter and setter pair.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class UserInfoComments {
    private int totalCount;
    private boolean hasMore;
    /**
     * Has no initial value, so getCommentList returns null until setCommentList runs.
     */
    private ArrayList<UserInfoComment> commentList;

    public int getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public ArrayList<UserInfoComment> getCommentList() {
        return commentList;
    }
    public void setCommentList(ArrayList<UserInfoComment> commentList) {
        this.commentList = commentList;
    }
    public boolean isHasMore() {
        return hasMore;
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
