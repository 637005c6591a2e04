/*
 * Grid cell of view type 0 holding one gallery image, whether it is selected, its index in the
 * source list (order) and its column position in a row of three (spaceType), both set by the
 * fragment.
 */
package com.oblarel.life;

import com.oblarel.gallery.Image;

public class LifeSelectItemImg implements ILifeSelectItem{

    private int order = 0;
    private int spaceType = 0;
    private Image image;
    private boolean checked;

    public int getOrder() {
        return order;
    }

    public int getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    //0：图片类型
    @Override
    public int getViewType() {
        return 0;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }
}
