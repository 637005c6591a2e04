package com.oblarel.net.bean;

import java.util.List;

/**
 * A titled group of the destination search answer, with the page that lists all of it.
 */
public class Topic {
    public String title;
    public String url;
    public List<TopicData> data;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<TopicData> getData() {
        return data;
    }
}
