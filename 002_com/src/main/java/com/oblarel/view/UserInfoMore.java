/*
 * List item of type 6 that wraps an arbitrary data object.
 */
package com.oblarel.view;

public class UserInfoMore implements IUserInfoItem {
    Object data;

    public UserInfoMore(Object data) {
        this.data = data;
    }

    @Override
    public int getType() {
        return 6;
    }
}
