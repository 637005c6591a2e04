/*
 * A choice with a value, a name and an is_selected flag; it has getters but no setters.
 */
package com.oblarel.net.bean;

public class SortItem {
    public String value;
    public String name;
    public boolean is_selected;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean is_selected() {
        return is_selected;
    }
}
