/*
 * Wraps one UserInfoHunterProduct as a user-info list item that always reports view type 8.
 */
package com.oblarel.net.bean;

import com.oblarel.view.IUserInfoItem;

public class UserItemProduct implements IUserInfoItem {
    private UserInfoHunterProduct product;

    /**
     * Starts with an empty product, so getProduct returns null only after setProduct(null).
     */
    public UserItemProduct() {
        product = new UserInfoHunterProduct();
    }

    public UserInfoHunterProduct getProduct() {
        return product;
    }

    public void setProduct(UserInfoHunterProduct product) {
        this.product = product;
    }

    @Override
    public int getType() {
        return 8;
    }
}
