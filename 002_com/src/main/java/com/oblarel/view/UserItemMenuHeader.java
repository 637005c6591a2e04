/*
 * Carries a list section heading as item type 2: a title, an item count, and whether more entries
 * exist. toString prints all three, for example UserItemMenuHeader{titleName='Trips', count=4,
 * hasMoreMenu=true}.
 */
package com.oblarel.view;

public class UserItemMenuHeader implements IUserInfoItem {
    private String titleName;
    private int count;
    private boolean hasMoreMenu;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public boolean hasMoreMenu() {
        return hasMoreMenu;
    }

    public void setHasMoreMenu(boolean hasMoreMenu) {
        this.hasMoreMenu = hasMoreMenu;
    }

    @Override
    public String toString() {
        return "UserItemMenuHeader{" +
                "titleName='" + titleName + '\'' +
                ", count=" + count +
                ", hasMoreMenu=" + hasMoreMenu +
                '}';
    }

    @Override
    public int getType() {
        return 2;
    }

}
