package com.oblarel.net.bean;

/**
 * The envelope of the city hunter answers, {"status", "message", "data"}; status 0 means success
 * and message says what went wrong otherwise.
 */
public class NetCityHunterBase<T> {
    public int status;
    public String message;
    public T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
