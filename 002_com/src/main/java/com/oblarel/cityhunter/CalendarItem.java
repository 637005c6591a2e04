/*
 * Describes one row of a calendar list: a row type with an untyped payload, flags for showing the
 * date and a bottom line, and public title, time, checked state and header-row product data.
 */
package com.oblarel.cityhunter;

public class CalendarItem {
    private int type;
    /**
     * Holds any payload; nothing here ties its class to the row type.
     */
    private Object data;
    private boolean showDate;
    private boolean showBottomLine;
    public String title;
    /**
     * Presumably milliseconds, as the name says; nothing here converts it.
     */
    public long timeMillis;
    public boolean checked;
    /** Header rows: the product, and whether its guests on this date can check in (a confirmed order). */
    public long productId;
    public boolean hasConfirmed;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    public String confirmDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }
}
