package com.oblarel.materialpicker;

import java.util.Calendar;

/**
 * Month of the date picker; holds the picker's day type.
 */
public class MonthAdapter {

    /** A day of the picker: year, zero-based month, day of month. */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public CalendarDay(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
