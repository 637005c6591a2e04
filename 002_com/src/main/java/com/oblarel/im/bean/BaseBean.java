package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The {status, message, data} envelope of the IM calls (status 0 = OK).
 */
public class BaseBean<T> {
    @JSONField(name = "data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
