package com.oblarel.view.customview.huntercalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day of the hunter price calendar. Months are 0-based, as in {@link Calendar#MONTH}; the date
 * string is "yyyy-MM-dd" with a 1-based month.
 */
public class CalendarTime implements Comparable<CalendarTime> {
    private final int year;
    private final int month;
    private final int day;

    private CalendarTime(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Out-of-range values roll over as in a lenient Calendar, so month 12 is January of the next
     * year.
     */
    public static CalendarTime create(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return from(calendar);
    }

    static CalendarTime from(Calendar calendar) {
        return new CalendarTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reads "yyyy-MM-dd".
     */
    public static CalendarTime parse(String date) {
        String[] parts = date.trim().split("-");
        return create(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]));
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

    public String getDateString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @Override
    public int compareTo(CalendarTime other) {
        return getDateString().compareTo(other.getDateString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarTime && ((CalendarTime) o).getDateString().equals(getDateString());
    }

    @Override
    public int hashCode() {
        return getDateString().hashCode();
    }

    @Override
    public String toString() {
        return getDateString();
    }
}
