/*
 * Holds an immutable year, zero-based month and day, and passes them through a Parcel as three
 * ints. from reads them through Calendar.getInstance, so the day follows the device's default time
 * zone.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the order calendar. The month is zero-based, as in Calendar; getStringDate gives
 * "year-month-day" with the month one-based and no leading zeros.
 */
public class CalendarDay implements Parcelable {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Returns null for a null date rather than throwing, so callers must check the result.
     */
    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getStringDate() {
        // Shifts the month by one and pads nothing: month 0 and day 7 give the middle and last
        // parts "1" and "7", not "01" and "07".
        return year + "-" + (month + 1) + "-" + day;
    }

    public static final Parcelable.Creator<CalendarDay> CREATOR = new Parcelable.Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel source) {
            // Reads year, month and day in the order writeToParcel writes them. Java evaluates the
            // arguments left to right, so reordering either side swaps fields.
            return new CalendarDay(source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }
}
