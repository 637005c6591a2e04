/*
 * A titled group of search items, each carrying name, id, url and type as strings.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetDestinationSearchData {
    public String title;
    public List<SearchDataItem> searchDataItems;

    public static class SearchDataItem{
        public String name;
        public String id;
        public String url;
        public String type;//"base"
    }
}
