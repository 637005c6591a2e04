/*
 * Element with only the inherited title fields and item type 3; it carries no list.
 */
package com.oblarel.view.home.items;

/**
 * 最新视频
 */
public class ElementVideos extends HunterHomeTitleItem implements IHunterHomeItem {

    @Override
    public int getItemType() {
        return 3;
    }
}
