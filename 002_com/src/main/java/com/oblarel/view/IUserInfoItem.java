/*
 * Gives user info items an int type so they can be told apart.
 */
package com.oblarel.view;

public interface IUserInfoItem {

    int getType();
}
