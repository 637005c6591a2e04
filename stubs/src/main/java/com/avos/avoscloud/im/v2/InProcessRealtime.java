/* Part of the LeanCloud IM stand-in (a small working replacement in process; not a class of the SDK): the
 * realtime service. It keeps the conversations with their members and messages, shared by all clients, knows
 * which clients are open, and delivers each sent message to the other members' open clients through the
 * registered handlers, on the main looper. It lives in this process, so AVOSCloud.initialize starts it empty.
 * The API server stand-in reads a conversation's history and members here. */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class InProcessRealtime {
    static final Object LOCK = new Object();
    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private static boolean started;
    private static long lastTimestamp;

    private static final class Conversation {
        final String id = newId();
        final Set<String> members;
        final List<AVIMTypedMessage> messages = new ArrayList<>();

        Conversation(Set<String> members) {
            this.members = members;
        }
    }

    private InProcessRealtime() {
    }

    /** Called by AVOSCloud.initialize: closes every client and starts with no conversations, types or handlers. */
    public static void start() {
        synchronized (LOCK) {
            for (AVIMClient client : clients.values()) {
                client.online = false;
            }
            clients.clear();
            conversations.clear();
            started = true;
        }
        AVIMMessageManager.reset();
    }

    /** Up to limit messages of the conversation, oldest first: the latest ones, or the latest before a time. */
    public static List<AVIMMessage> history(String conversationId, int limit, Long beforeTimestamp) {
        synchronized (LOCK) {
            List<AVIMMessage> result = new ArrayList<>();
            Conversation conversation = conversations.get(conversationId);
            if (conversation != null) {
                for (AVIMTypedMessage message : conversation.messages) {
                    if (beforeTimestamp == null || message.getTimestamp() < beforeTimestamp) {
                        result.add(message);
                    }
                }
            }
            return new ArrayList<>(result.subList(Math.max(0, result.size() - limit), result.size()));
        }
    }

    /** The ids of the conversations the client id is a member of, oldest first. */
    public static List<String> conversationsOf(String clientId) {
        synchronized (LOCK) {
            List<String> ids = new ArrayList<>();
            for (Conversation conversation : conversations.values()) {
                if (conversation.members.contains(clientId)) {
                    ids.add(conversation.id);
                }
            }
            return ids;
        }
    }

    public static List<String> members(String conversationId) {
        synchronized (LOCK) {
            Conversation conversation = conversations.get(conversationId);
            return conversation == null ? new ArrayList<String>() : new ArrayList<>(conversation.members);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static AVIMClient client(String clientId) {
        synchronized (LOCK) {
            AVIMClient client = clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                clients.put(clientId, client);
            }
            return client;
        }
    }

    static AVIMException connect(AVIMClient client) {
        synchronized (LOCK) {
            if (!started) {
                return new AVIMException("AVOSCloud.initialize was not called");
            }
            if (clients.get(client.getClientId()) != client) {
                return new AVIMException("client " + client.getClientId() + " belongs to an earlier start");
            }
            client.online = true;
            return null;
        }
    }

    private static void checkOpen(AVIMClient client) throws AVIMException {
        if (!client.online) {
            throw new AVIMException("client " + client.getClientId() + " is not open");
        }
    }

    /** Conversations whose members are exactly the given ones, or, with none given, all the client is in. */
    static List<String> find(AVIMClient client, Collection<String> members) throws AVIMException {
        synchronized (LOCK) {
            checkOpen(client);
            Set<String> wanted = members == null ? null : new LinkedHashSet<>(members);
            List<String> ids = new ArrayList<>();
            for (Conversation conversation : conversations.values()) {
                if (wanted == null ? conversation.members.contains(client.getClientId())
                        : conversation.members.equals(wanted)) {
                    ids.add(conversation.id);
                }
            }
            return ids;
        }
    }

    /** The client is a member of what it creates. A unique conversation is the existing one of those members. */
    static String create(AVIMClient client, List<String> members, boolean unique) throws AVIMException {
        synchronized (LOCK) {
            checkOpen(client);
            Set<String> all = new LinkedHashSet<>(members);
            all.add(client.getClientId());
            if (unique) {
                for (Conversation conversation : conversations.values()) {
                    if (conversation.members.equals(all)) {
                        return conversation.id;
                    }
                }
            }
            Conversation conversation = new Conversation(all);
            conversations.put(conversation.id, conversation);
            return conversation.id;
        }
    }

    /** Stamps and keeps the message, then posts a copy to each other member's open client. */
    static void send(AVIMClient sender, String conversationId, AVIMTypedMessage message) throws AVIMException {
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (LOCK) {
            checkOpen(sender);
            Conversation conversation = conversations.get(conversationId);
            if (conversation == null || !conversation.members.contains(sender.getClientId())) {
                throw new AVIMException(sender.getClientId() + " is not in conversation " + conversationId);
            }
            long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
            lastTimestamp = timestamp;
            message.setMessageId(newId());
            message.setTimestamp(timestamp);
            List<AVIMClient> receivers = new ArrayList<>();
            for (String member : conversation.members) {
                AVIMClient receiver = clients.get(member);
                if (!member.equals(sender.getClientId()) && receiver != null && receiver.online) {
                    receivers.add(receiver);
                }
            }
            if (!receivers.isEmpty()) {
                message.setReceiptTimestamp(timestamp);
            }
            conversation.messages.add(copy(message));
            for (final AVIMClient receiver : receivers) {
                final AVIMTypedMessage received = copy(message);
                final AVIMConversation receiverConversation = receiver.conversation(conversationId);
                deliveries.add(new Runnable() {
                    @Override
                    public void run() {
                        if (receiver.online) {
                            AVIMMessageManager.dispatch(received, receiverConversation, receiver);
                        }
                    }
                });
            }
        }
        for (Runnable delivery : deliveries) {
            post(delivery);
        }
    }

    private static AVIMTypedMessage copy(AVIMTypedMessage message) throws AVIMException {
        try {
            AVIMTypedMessage copy = AVIMMessageManager.classFor(message).newInstance();
            copy.readContent(new JSONObject(message.getContent()));
            copy.setFrom(message.getFrom());
            copy.setMessageId(message.getMessageId());
            copy.setConversationId(message.getConversationId());
            copy.setTimestamp(message.getTimestamp());
            copy.setReceiptTimestamp(message.getReceiptTimestamp());
            copy.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
            return copy;
        } catch (InstantiationException | IllegalAccessException | JSONException e) {
            throw new AVIMException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
