package com.oblarel.net.bean;

import java.util.List;

public class SortData {
    public List<SortItem> items;
    public boolean _multiple;
    public String key;

    public List<SortItem> getItems() {
        return items;
    }

    public boolean is_multiple() {
        return _multiple;
    }

    public String getKey() {
        return key;
    }
}
