/*
 * Base class for the home element types. It holds a title, a moreUrl string and the element's
 * position index, each behind a plain getter and setter.
 */
package com.oblarel.view.home.items;

public class HunterHomeTitleItem {
    private String title;
    private String moreUrl;
    //在主界面title的位置
    private int elementIndex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }
}
