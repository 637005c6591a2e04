/* Stand-in for LeanCloud's AVIMMessage (part of the LeanCloud IM stand-in, a small working replacement in
 * process): what every message carries besides its content: sender, id, times and send status. */
package com.avos.avoscloud.im.v2;

/**
 * Abstract here and without content, unlike LeanCloud's AVIMMessage, which can be made directly
 * and holds its content as a string; here only AVIMTypedMessage subclasses carry content.
 */
public abstract class AVIMMessage {
    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent, AVIMMessageStatusFailed
    }

    private String from;
    private String messageId;
    private String conversationId;
    private long timestamp;
    private long receiptTimestamp;
    private AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public void setReceiptTimestamp(long receiptTimestamp) {
        this.receiptTimestamp = receiptTimestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    void setMessageStatus(AVIMMessageStatus status) {
        this.status = status;
    }
}
