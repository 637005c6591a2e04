package com.oblarel.bean;

/**
 * The title row of a group of the destination search results, with the page of the whole group.
 */
public class DestinationSearchResultTitle {
    public String title;
    public String url;

    public DestinationSearchResultTitle(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
