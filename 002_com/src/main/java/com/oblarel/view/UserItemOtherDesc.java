/*
 * Holds another user's gender code and signature as item type 4; gender is a raw int checked
 * against nothing here, and a null signature prints as 'null' inside toString's quotes.
 */
package com.oblarel.view;

public class UserItemOtherDesc implements IUserInfoItem {
    private int gender;
    private String signature;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "UserItemOtherDesc{" +
                "gender=" + gender +
                ", signature='" + signature + '\'' +
                '}';
    }

    @Override
    public int getType() {
        return 4;
    }
}
