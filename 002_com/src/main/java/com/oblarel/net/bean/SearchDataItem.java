/*
 * Pairs an int type tag with an untyped data object; callers read the tag to know how to cast
 * getData, and nothing here checks that they match.
 */
package com.oblarel.net.bean;

public class SearchDataItem {
    private int type;
    private Object data;
    
    public SearchDataItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public Object getData() {
        return data;
    }
    
    public void setData(Object data) {
        this.data = data;
    }
}
