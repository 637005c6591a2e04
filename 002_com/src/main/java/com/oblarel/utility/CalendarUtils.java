/*
 * Normalizes Calendar values to the start of a day or month in the default time zone, by clearing
 * every field and setting only year, month and day.
 */
package com.oblarel.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
    /**
     * A null date gives today; either way the time of day becomes midnight.
     */
    public static Calendar getDayCalendar(@Nullable Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Copying a calendar onto itself works because copyDate reads year, month and day before
        // it clears.
        copyDate(calendar, calendar);

        return calendar;
    }

    @NonNull
    public static Calendar getTodayCalendar() {
        Calendar calendar = Calendar.getInstance();
        copyDate(calendar, calendar);
        return calendar;
    }

    public static void setToFirstDay(Calendar calendar) {
        int year = getYear(calendar);
        int month = getMonth(calendar);
        calendar.clear();
        calendar.set(year, month, 1);
        // getTimeInMillis forces the calendar to recompute from the set fields right away.
        calendar.getTimeInMillis();
    }

    public static void copyDate(Calendar source, Calendar destination) {
        int year = getYear(source);
        int month = getMonth(source);
        int day = getDayOfMonth(source);
        destination.clear();
        destination.set(year, month, day);
        destination.getTimeInMillis();
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
