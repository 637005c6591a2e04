/*
 * Grid header item of view type 1 that carries a formatted date string.
 */
package com.oblarel.life;

public class LifeSelectItemDate implements ILifeSelectItem{

    //1：日期类型
    @Override
    public int getViewType() {
        return 1;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
