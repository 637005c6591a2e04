/*
 * Maps the answer's data key onto searchUserList, so FastJson fills it under another name.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchUserResult {
    @JSONField(name = "data")
    public SearchUserList searchUserList;

    public SearchUserList getSearchUserList() {
        return searchUserList;
    }
}
