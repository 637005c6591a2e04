package com.oblarel.net.bean;

/**
 * The {"status", "data"} envelope of the newer answers; status 0 means success.
 */
public class NetBase<T> {
    public int status;
    public T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
