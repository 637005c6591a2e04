/*
 * A page of searched users: @JSONField binds user_list to userList and next_start to nextStart,
 * which is a String here rather than a number.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class SearchUserList {

    @JSONField(name = "user_list")
    private List<SearchUser> userList = new ArrayList<>();

    @JSONField(name = "next_start")
    private String nextStart;

    public List<SearchUser> getUserList() {
        return userList;
    }

    public void setUserList(List<SearchUser> userList) {
        this.userList = userList;
    }

    public String getNextStart() {
        return nextStart;
    }

    public void setNextStart(String nextStart) {
        this.nextStart = nextStart;
    }

    /**
     * Wraps nextStart in single quotes, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "SearchUserList{" +
                "userList=" + userList +
                ", nextStart='" + nextStart + '\'' +
                '}';
    }
}
