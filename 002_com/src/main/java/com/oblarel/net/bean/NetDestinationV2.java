/*
 * A destination with id, type, name, description and images; each Image carries its track, trip
 * and place.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetDestinationV2 {
    public String id;
    public String type;
    public String name;
    public String description;
    public List<Image> images;

    public static class Image {
        public int contentType;
        public String url;
        public String name;
        public long trackId;
        public long tripId;
        public NetPlace netPlace;
    }
}
