/*
 * Content-free grid entry, identified only by view type 2.
 */
package com.oblarel.life;

/**
 * 无实际内容的Item，占一行空间，用于改变其他Item显示位置
 */
public class LifeSelectItemPadding implements ILifeSelectItem{

    //2：占位类型
    @Override
    public int getViewType() {
        return 2;
    }
}
