/*
 * Plain list item of type -1 that only carries a settable float height.
 */
package com.oblarel.view;

public class UserInfoBlank implements IUserInfoItem{
    private float height;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public int getType() {
        return -1;
    }
}
