/*
 * Declares what a date picker's views ask of their host: theme, selected days, first weekday, year
 * bounds, month count and range checks. It also covers day and year selection callbacks and
 * date-change listener registration.
 */
package com.oblarel.materialpicker;

import java.util.Calendar;

public interface DatePickerController {
    boolean isThemeDark();
    MonthAdapter.CalendarDay getSelectedDay();
    int getFirstDayOfWeek();
    int getMinYear();
    int getMaxYear();
    int getMonthCount();
    Calendar[] getSelectedDays();
    boolean isOutOfRange(int year, int month, int day);
    void onDayOfMonthSelected(int year, int month, int day);
    void onYearSelected(int year);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);
    void unregisterOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);
    void notifyDateChanged();
}
