/*
 * Wraps the user_info JSON object as an ImUser; ImApi.getUser returns it inside a BaseBean.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserData {
    @JSONField(name = "user_info")
    private ImUser userInfo;

    public ImUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ImUser userInfo) {
        this.userInfo = userInfo;
    }
}
