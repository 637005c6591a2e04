/*
 * Holds the body that ImApi.markConversationRead parses: a _code and _status pair, a self_id, the
 * conversation id and a count. The leading underscores in _code and _status are kept in the JSON
 * keys and in the accessor names alike.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ImReaded {
    @JSONField(name = "_code")
    private int _code;
    @JSONField(name = "_status")
    private String _status;
    @JSONField(name = "self_id")
    private long self_id;
    @JSONField(name = "conv_id")
    private String conv_id;
    @JSONField(name = "count")
    private int count;

    public int get_code() {
        return _code;
    }

    public void set_code(int _code) {
        this._code = _code;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String _status) {
        this._status = _status;
    }

    public long getSelf_id() {
        return self_id;
    }

    public void setSelf_id(long self_id) {
        this.self_id = self_id;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
