/*
 * Data-free list item that only reports view type 9.
 */
package com.oblarel.view;

/**
 * 个人信息-猎人-服务认证
 */
public class UserInfoHunterAuth implements IUserInfoItem {
    @Override
    public int getType() {
        return 9;
    }
}
