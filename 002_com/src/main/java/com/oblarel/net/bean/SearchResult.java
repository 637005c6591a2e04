/*
 * Wraps one CityHunterSearchResult in the field data, returned by getData.
 */
package com.oblarel.net.bean;

public class SearchResult {
    public CityHunterSearchResult data;

    public CityHunterSearchResult getData() {
        return data;
    }
}
