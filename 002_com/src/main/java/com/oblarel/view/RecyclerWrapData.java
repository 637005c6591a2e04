/*
 * Wraps one list response: a status string, a message that starts empty rather than null, and the
 * page of data as a RecyclerData.
 */
package com.oblarel.view;

public class RecyclerWrapData {

    /**
     * Kept as plain text; nothing here checks its value.
     */
    private String status;
    private String message = "";
    private RecyclerData recyclerData;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RecyclerData getRecyclerData() {
        return recyclerData;
    }

    public void setRecyclerData(RecyclerData recyclerData) {
        this.recyclerData = recyclerData;
    }

    @Override
    public String toString() {
        return "RecyclerWrapData{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", recyclerData=" + recyclerData +
                '}';
    }
}
