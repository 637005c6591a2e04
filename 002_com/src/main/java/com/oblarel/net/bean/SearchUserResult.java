package com.oblarel.net.bean;

public class SearchUserResult {
    public SearchUserList searchUserList;

    public SearchUserList getSearchUserList() {
        return searchUserList;
    }
}
