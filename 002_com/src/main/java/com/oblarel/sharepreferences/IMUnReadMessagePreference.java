package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * Unread counts keyed directly by message id in "hunter_unread_msg".
 */
public class IMUnReadMessagePreference extends PreferencesWriter {
    private static IMUnReadMessagePreference instance;

    protected IMUnReadMessagePreference(Context context) {
        super(context);
    }

    public static IMUnReadMessagePreference getInstance(Context context) {
        if (instance == null) {
            synchronized (IMUnReadMessagePreference.class) {
                if (instance == null) {
                    instance = new IMUnReadMessagePreference(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPreferenceName() {
        return "hunter_unread_msg";
    }

    @Override
    protected void onVersionChanged(int oldVersion) {

    }

    public boolean isUnread(String messageId) {
        // True once any count has been stored for the id, even zero. Only the key's presence is
        // checked.
        return hasKey(messageId);
    }

    public void setUnreadCount(String messageId, int count) {
        putInt(messageId, count);
    }

    public int getUnreadCount(String messageId) {
        // Returns 0 when the id has no entry.
        return getInt(messageId, 0);
    }

    /**
     * Afterwards the id reads as read again.
     */
    public void clearUnreadCount(String messageId) {
        remove(messageId);
    }

    public void clearAll() {
        clear();
    }
}
