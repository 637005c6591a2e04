/*
 * Response envelope of a payload, a message and an integer status; HttpResultFunc returns data
 * when status is 0 and otherwise throws ApiException with the message.
 */
package com.oblarel.net;

public class HttpResult<T> {
    private T data;
    private String message;
    private int status;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
