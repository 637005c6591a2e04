/*
 * Receives typed chat messages from the AVIM client and routes them. A message from someone else
 * in the conversation that is currently open is posted on the RxBus and marked consumed. One in
 * any other conversation also raises a system notification. Messages the current user sent are
 * ignored, and a client whose id differs from the logged-in one is closed.
 */
package com.oblarel.im;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.event.ImTypeMessageEvent;

public class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
    /**
     * Used only to build notifications.
     */
    private Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    /**
     * @param conversation 该消息所在的对话
     * @param client       当前收到消息的 client
     */
    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        try {
            String clientId = AVImClientManager.getInstance().getClientId();
            // A delivery to a client other than the one AVImClientManager holds closes that client
            // instead of being handled.
            if (client.getClientId().equals(clientId)) {
                // The user's own messages are not shown or notified.
                if(!message.getFrom().equals(clientId)) {
                    String currentConversation = AVImClientManager.getInstance().getConversationId();
                    if (currentConversation != null && currentConversation.equals(conversation.getConversationId())) {
                        postVisibleMessageEvent(message, conversation);
                    } else {
                        NotificationUtils.showNotification(context, message);
                        postMessageEvent(message, conversation);
                    }
                }
            }else {
                client.close(null);
            }
        }catch(IllegalStateException ise) {
            client.close(null);
        }
    }

    private void postVisibleMessageEvent(AVIMTypedMessage message, AVIMConversation conversation) {
        final ImTypeMessageEvent event = new ImTypeMessageEvent();
        event.message = message;
        event.conversation = conversation;
        // consumed = true marks that the open chat shows this message. postMessageEvent does not
        // set this flag.
        event.consumed = true;
        RxBus rxBus = RxBus.getDefault();
        // With no observers the event is dropped, not queued.
        if(rxBus.hasObservers()) {
            rxBus.send(event);
        }
    }

    private void postMessageEvent(AVIMTypedMessage message, AVIMConversation conversation) {
        final ImTypeMessageEvent event = new ImTypeMessageEvent();
        event.message = message;
        event.conversation = conversation;
        RxBus rxBus = RxBus.getDefault();
        if(rxBus.hasObservers()) {
            rxBus.send(event);
        }
    }
}
