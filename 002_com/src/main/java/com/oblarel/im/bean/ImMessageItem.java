/*
 * Data holder for one chat message, read and written by fastjson, with each field mapped to a
 * snake_case JSON key through @JSONField. It carries the message id, two timestamps, the sender id
 * and recipient ids, an lctype number, a content object, a read flag, a from_peer_encrypt string
 * and a free-form attrs map.
 */
package com.oblarel.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

public class ImMessageItem {
    @JSONField(name = "msg_id")
    private String msg_id;
    @JSONField(name = "timestamp")
    private long timestamp;
    @JSONField(name = "ask_timestamp")
    private long ask_timestamp;
    @JSONField(name = "from_peer")
    private long from_peer;
    @JSONField(name = "to_peers")
    private long[] to_peers;
    @JSONField(name = "lctype")
    private int lctype;
    @JSONField(name = "content")
    private ImMessageItemContent content;

    /**
     * The JSON key is has_readed while the field and accessors use readed; the annotation, not the
     * field name, decides the key.
     */
    @JSONField(name = "has_readed")
    private boolean readed;

    @JSONField(name = "from_peer_encrypt")
    private String from_peer_encrypt;
    /**
     * Starts as an empty HashMap, so getAttrs returns a map on a fresh object; setAttrs can still
     * replace it, including with null.
     */
    @JSONField(name = "attrs")
    private Map<String, Object> attrs = new HashMap<>();

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getAsk_timestamp() {
        return ask_timestamp;
    }

    public void setAsk_timestamp(long ask_timestamp) {
        this.ask_timestamp = ask_timestamp;
    }

    public long getFrom_peer() {
        return from_peer;
    }

    public void setFrom_peer(long from_peer) {
        this.from_peer = from_peer;
    }

    /**
     * Returns the array itself, so changes the caller makes to it show up in this object.
     */
    public long[] getTo_peers() {
        return to_peers;
    }

    public void setTo_peers(long[] to_peers) {
        this.to_peers = to_peers;
    }

    public int getLctype() {
        return lctype;
    }

    public void setLctype(int lctype) {
        this.lctype = lctype;
    }

    public ImMessageItemContent getContent() {
        return content;
    }

    public void setContent(ImMessageItemContent content) {
        this.content = content;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getFrom_peer_encrypt() {
        return from_peer_encrypt;
    }

    public void setFrom_peer_encrypt(String from_peer_encrypt) {
        this.from_peer_encrypt = from_peer_encrypt;
    }
}
