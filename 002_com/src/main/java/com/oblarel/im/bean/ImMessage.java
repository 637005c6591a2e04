package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of a conversation's message log, oldest first.
 */
public class ImMessage {
    @JSONField(name = "detail")
    private List<ImMessageItem> detail;

    public List<ImMessageItem> getDetail() {
        return detail;
    }

    public void setDetail(List<ImMessageItem> detail) {
        this.detail = detail;
    }
}
