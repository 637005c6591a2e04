/* Stand-in for LeanCloud's AVIMTypedMessage (part of the LeanCloud IM stand-in, a small working replacement in
 * process): a message whose type number comes from its class's @AVIMMessageType, with attributes. Its content
 * travels as JSON (getContent), and each receiver gets a new instance of the class registered for the type,
 * read back from that JSON. */
package com.avos.avoscloud.im.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AVIMTypedMessage extends AVIMMessage {
    private Map<String, Object> attrs;

    public int getMessageType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            AVIMMessageType type = c.getAnnotation(AVIMMessageType.class);
            if (type != null) {
                return type.type();
            }
        }
        return 0;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    /** The content as it is sent and kept in the history: {"text", "attrs", "file": {"url", "metaData"}}. */
    public String getContent() {
        JSONObject content = new JSONObject();
        try {
            writeContent(content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return content.toString();
    }

    protected void writeContent(JSONObject content) throws JSONException {
        if (attrs != null) {
            content.put("attrs", new JSONObject(attrs));
        }
    }

    protected void readContent(JSONObject content) throws JSONException {
        attrs = content.has("attrs") ? toMap(content.getJSONObject("attrs")) : null;
    }

    /** Runs before the message goes out (an image message uploads its file here). */
    protected void beforeSend() throws IOException {
    }

    protected static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
