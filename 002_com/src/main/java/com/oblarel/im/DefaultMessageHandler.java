/*
 * Turns each incoming IM message for the current client into an ImTypeMessageEvent on RxBus, and
 * optionally a system notification. Typed messages of type 20, the value ChatPresenter maps to
 * BTIMRiskTipMessage, are skipped.
 */
package com.oblarel.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.event.ImTypeMessageEvent;
import com.oblarel.utility.Logger;

public class DefaultMessageHandler extends AVIMMessageHandler {

    private Context context;

    public DefaultMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        super.onMessageReceipt(message, conversation, client);
    }

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        try {
            if (message instanceof AVIMTypedMessage && ((AVIMTypedMessage) message).getMessageType
                    () == 20) {
                // 风险提示消息不做处理
            } else {
                String coId = AVImClientManager.getInstance().getClientId();
                Logger.e("DefaultMessageHandler:" + coId);
                // When the delivering client matches the manager's current client, it dispatches
                // messages from anyone but that client itself and drops its own. A client that no
                // longer matches is closed.
                if (client.getClientId().equals(coId)) {
                    if (!message.getFrom().equals(coId)) {
                        dispatchMessage(message, conversation);
                    }
                } else {
                    client.close(null);
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException raised while checking also closes the delivering client.
            client.close(null);
        }
    }

    private void dispatchMessage(AVIMMessage message, AVIMConversation conversation) {
        ImTypeMessageEvent event = new ImTypeMessageEvent();
        event.message = message;
        event.conversation = conversation;
        RxBus rxBus = RxBus.getInstance();
        if (rxBus.hasObservers()) {
            rxBus.send(event);
        }
        // The notification appears only when the boolean im_service in the private application
        // preferences is true. It defaults to false, so without that key only the bus event goes
        // out.
        SharedPreferences sharedPreferences = context.getSharedPreferences("application", context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.getBoolean("im_service", false)) {
            NotificationUtils.showNotification(context, message);
        }
    }
}
