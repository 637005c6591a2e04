package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The {status, message, data} envelope of the IM calls (status 0 = OK).
 */
public class BaseBean<T> {
    @JSONField(name = "status")
    private int status;
    @JSONField(name = "message")
    private String message;
    @JSONField(name = "data")
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
