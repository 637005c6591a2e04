package com.oblarel.net.bean;

/**
 * A topic found by the destination search.
 */
public class TopicData {
    public String title;
    public String subTitle;
    public String url;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }
}
