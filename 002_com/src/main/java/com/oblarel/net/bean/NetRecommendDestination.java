/*
 * Recommendation block made of a title, a skip target and a list of items.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetRecommendDestination {
    public NetDestination.SkipObj skipObj;
    public String title;
    public List<Item> items;

    /**
     * The MODE_ constants list the known mode values: image, text or dividing.
     */
    public static class Item {
        public static final String MODE_IMAGE = "image";
        public static final String MODE_TEXT = "text";
        public static final String MODE_DIVIDING = "dividing";
        public String mode;
        public String text;
        public List<NetDestinationV2.Image> image;
    }
}
