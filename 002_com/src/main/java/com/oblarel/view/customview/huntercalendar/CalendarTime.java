package com.oblarel.view.customview.huntercalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day of the hunter calendar. Months count from 1, as in its "yyyy-MM-dd" strings.
 */
public class CalendarTime implements Comparable<CalendarTime> {
    public final int year;
    public final int month;
    public final int day;

    private CalendarTime(int year, int month, int day) {
        // Let Calendar carry an overflowing month or day on, e.g. month 13 to January next year.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static CalendarTime create(int year, int month, int day) {
        return new CalendarTime(year, month, day);
    }

    /** Reads "yyyy-MM-dd". */
    public static CalendarTime parse(String date) {
        String[] parts = date.trim().split("-");
        return new CalendarTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public String getDateString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public int compareTo(CalendarTime other) {
        return (year * 12 + month) * 31 + day - ((other.year * 12 + other.month) * 31 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarTime && compareTo((CalendarTime) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
