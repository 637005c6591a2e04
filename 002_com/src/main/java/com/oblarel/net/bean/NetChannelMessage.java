/*
 * Carries one pushed channel message: ids, an HTML link, a push type and order state. It can also
 * hold a hunter review and a destination, both nested Serializable objects.
 */
package com.oblarel.net.bean;

import java.io.Serializable;

public class NetChannelMessage {
    public long msgId;
    public String htmlUrl;
    public String msg;
    public int pushType;
    public long tripId;
    public long productId;
    public long orderId;
    public long userId;
    public int orderStatus;
    public boolean hunter;
    public HunterReview hunterReview;
    public Destination destination;

    public static class HunterReview implements Serializable{
        public long orderId;
    }

    public static class Destination implements Serializable {
        /**
         * A fixed UID keeps previously serialized Destination objects readable after this class is
         * recompiled.
         */
        private static final long serialVersionUID = -835147184073825917L;
        public String type;
        public String id;
    }
}
