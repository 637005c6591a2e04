/*
 * Holds the is_ban flag that ImApi.getBanStatus returns, parsed by fastjson.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class IsBan {
    @JSONField(name = "is_ban")
    private boolean is_ban;

    public boolean is_ban() {
        return is_ban;
    }

    public void setIs_ban(boolean is_ban) {
        this.is_ban = is_ban;
    }
}
