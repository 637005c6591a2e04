/*
 * Single-method contract that each home element class implements to report its type number.
 */
package com.oblarel.view.home.items;

public interface IHunterHomeItem {
    int getItemType();
}
