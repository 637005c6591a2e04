/*
 * Holds one entry with a pk, a multiple flag, a title, content text and a list of titled detail
 * entries.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetCityHunterProductInfo {

    public long pk;

    public boolean multiple;

    public String title;

    public String content;

    /**
     * Starts as an empty list, so it stays non-null unless something assigns null.
     */
    public List<Details> related_details = new ArrayList<>();

    public static class Details {

        public String title;

        public String content;

    }

}
