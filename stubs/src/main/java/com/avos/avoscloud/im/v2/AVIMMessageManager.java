/* Stand-in for LeanCloud's AVIMMessageManager (part of the LeanCloud IM stand-in, a small working replacement in
 * process): the registered message types and handlers. A received message goes to every handler registered for
 * a class it is an instance of; when there is none, to the default handler. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AVIMMessageManager {
    private static final Map<Integer, Class<? extends AVIMTypedMessage>> types = new HashMap<>();
    private static final Map<Class<?>, List<AVIMBaseMessageHandler<?>>> handlers = new LinkedHashMap<>();
    private static AVIMMessageHandler defaultHandler;

    private AVIMMessageManager() {
    }

    public static void registerAVIMMessageType(Class<? extends AVIMTypedMessage> messageClass) {
        synchronized (InProcessRealtime.LOCK) {
            types.put(messageClass.getAnnotation(AVIMMessageType.class).type(), messageClass);
        }
    }

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        synchronized (InProcessRealtime.LOCK) {
            defaultHandler = handler;
        }
    }

    public static void registerMessageHandler(Class<? extends AVIMMessage> messageClass,
                                              AVIMBaseMessageHandler<?> handler) {
        synchronized (InProcessRealtime.LOCK) {
            List<AVIMBaseMessageHandler<?>> list = handlers.get(messageClass);
            if (list == null) {
                list = new ArrayList<>();
                handlers.put(messageClass, list);
            }
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    public static void unregisterMessageHandler(Class<? extends AVIMMessage> messageClass,
                                                AVIMBaseMessageHandler<?> handler) {
        synchronized (InProcessRealtime.LOCK) {
            List<AVIMBaseMessageHandler<?>> list = handlers.get(messageClass);
            if (list != null) {
                list.remove(handler);
            }
        }
    }

    /** Forgets every type and handler but the built-in text and image types. */
    static void reset() {
        synchronized (InProcessRealtime.LOCK) {
            types.clear();
            types.put(AVIMReservedMessageType.TextMessageType.getType(), AVIMTextMessage.class);
            types.put(AVIMReservedMessageType.ImageMessageType.getType(), AVIMImageMessage.class);
            handlers.clear();
            defaultHandler = null;
        }
    }

    /** The class a receiver gets: the one registered for the type, else the nearest registered superclass. */
    static Class<? extends AVIMTypedMessage> classFor(AVIMTypedMessage message) {
        synchronized (InProcessRealtime.LOCK) {
            Class<? extends AVIMTypedMessage> registered = types.get(message.getMessageType());
            if (registered != null) {
                return registered;
            }
            for (Class<?> c = message.getClass(); c != null; c = c.getSuperclass()) {
                if (types.containsValue(c)) {
                    return c.asSubclass(AVIMTypedMessage.class);
                }
            }
            return message.getClass();
        }
    }

    @SuppressWarnings("unchecked")
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<AVIMBaseMessageHandler<?>> targets = new ArrayList<>();
        synchronized (InProcessRealtime.LOCK) {
            for (Map.Entry<Class<?>, List<AVIMBaseMessageHandler<?>>> entry : handlers.entrySet()) {
                if (entry.getKey().isInstance(message)) {
                    for (AVIMBaseMessageHandler<?> handler : entry.getValue()) {
                        if (!targets.contains(handler)) {
                            targets.add(handler);
                        }
                    }
                }
            }
            if (targets.isEmpty() && defaultHandler != null) {
                targets.add(defaultHandler);
            }
        }
        for (AVIMBaseMessageHandler<?> handler : targets) {
            ((AVIMBaseMessageHandler<AVIMMessage>) handler).onMessage(message, conversation, client);
        }
    }
}
