/*
 * Data holder, mapped by fastjson, for paging message history: a timestamp, a limit, a
 * conversation id and a has_more flag.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ImMessagePageInfo {
    @JSONField(name = "timestamp")
    private long timestamp;
    @JSONField(name = "limit")
    private int limit;
    @JSONField(name = "conv_id")
    private String conv_id;

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    /**
     * The has_more key maps to this field through the annotation, even though its accessors,
     * isHas_more and setHas_more, sit above it.
     */
    @JSONField(name = "has_more")
    private boolean has_more;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }
}
