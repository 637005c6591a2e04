/* Stand-in for LeanCloud's AVIMTextMessage (part of the LeanCloud IM stand-in, a small working replacement in
 * process): a typed message with a text. */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import org.json.JSONException;
import org.json.JSONObject;

@AVIMMessageType(type = -1)
public class AVIMTextMessage extends AVIMTypedMessage {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void writeContent(JSONObject content) throws JSONException {
        super.writeContent(content);
        content.put("text", text);
    }

    @Override
    protected void readContent(JSONObject content) throws JSONException {
        super.readContent(content);
        text = content.isNull("text") ? null : content.getString("text");
    }
}
