/*
 * Adds a relationship code to the fields inherited from BaseUserItemHeader and reports itself as
 * item type 1.
 */
package com.oblarel.view;

public class UserItemOtherHeader extends BaseUserItemHeader implements IUserInfoItem {
    private int relationShip;

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    @Override
    public int getType() {
        return 1;
    }
}
