/*
 * Items of the selection list report a view type, so one list can hold several kinds of entry.
 */
package com.oblarel.life;

public interface ILifeSelectItem {
    int getViewType();
}
