/*
 * One group of SortItem entries under a key, with an is_multiple flag; getters only, no setters.
 */
package com.oblarel.net.bean;

import java.util.List;

public class SortData {
    public List<SortItem> items;
    public boolean is_multiple;
    public String key;

    public List<SortItem> getItems() {
        return items;
    }

    public boolean is_multiple() {
        return is_multiple;
    }

    public String getKey() {
        return key;
    }
}
