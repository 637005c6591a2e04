package com.oblarel.net.bean;

public class NetDestinationV2 {

    public static class Image {
        public int contentType;
        public String url;
        public String name;
        public long trackId;
        public long tripId;
        public NetPlace netPlace;
    }
}
