/*
 * Date picker dialog bounded by the order calendar: newInstance records the initial day and
 * derives the earliest and latest travel dates as bounds, onCreateDialog builds a platform
 * DatePicker inside an AlertDialog, and the picker's change listener keeps the shared selected
 * Calendar current so OK reports it. The DatePickerController methods answer from the same
 * selected, minDate and maxDate fields and fan changes out to registered listeners.
 */
package com.oblarel.materialpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.oblarel.net.bean.NetCityhunterOrderCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Date picker dialog of the hunter's order calendar: opens on the given day, lets the user pick a
 * day within the span of the calendar's order days, and reports the pick to the listener.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private OnDateSetListener callback;
    private final Calendar selected = Calendar.getInstance();
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * A set, so registering the same listener twice still calls it once per change; call order is
     * not defined.
     */
    private final HashSet<OnDateChangedListener> listeners = new HashSet<OnDateChangedListener>();
    private DatePicker datePicker;

    /** monthOfYear is zero-based; the order days set the range that can be picked. */
    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth,
                                               List<NetCityhunterOrderCalendar.OrderCalendar> orderDays) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.selected.set(year, monthOfYear, dayOfMonth);
        // A null or empty list, or one with only null dates, leaves both bounds null and the
        // picker unrestricted.
        if (orderDays != null) {
            for (NetCityhunterOrderCalendar.OrderCalendar orderDay : orderDays) {
                Date date = orderDay.travel_date;
                if (date == null) {
                    continue;
                }
                Calendar day = Calendar.getInstance();
                day.setTime(date);
                // Each bound keeps the Calendar of the earliest or latest travel date, time of day
                // included.
                if (dialog.minDate == null || day.before(dialog.minDate)) {
                    dialog.minDate = day;
                }
                if (dialog.maxDate == null || day.after(dialog.maxDate)) {
                    dialog.maxDate = day;
                }
            }
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        datePicker = new DatePicker(getActivity());
        // Bounds are set before init so the initial date is held to them.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }
        datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        onDayOfMonthSelected(year, month, day);
                    }
                });
        // Re-reads the date the picker ended up showing, since it may have pulled an out-of-range
        // start day into the bounds, so OK doesn't report a day the user never saw.
        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a callback OK just closes the dialog.
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this, selected.get(Calendar.YEAR),
                                    selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                })
                .create();
    }

    @Override
    public boolean isThemeDark() {
        return false;
    }

    @Override
    public MonthAdapter.CalendarDay getSelectedDay() {
        return new MonthAdapter.CalendarDay(selected);
    }

    @Override
    public int getFirstDayOfWeek() {
        return selected.getFirstDayOfWeek();
    }

    @Override
    public int getMinYear() {
        // Without order days the year range falls back to 1900 to 2100.
        return minDate != null ? minDate.get(Calendar.YEAR) : 1900;
    }

    @Override
    public int getMaxYear() {
        return maxDate != null ? maxDate.get(Calendar.YEAR) : 2100;
    }

    /** Months from the first to the last pickable month. */
    @Override
    public int getMonthCount() {
        // Counts months inclusively: bounds at month 2 of year Y and month 1 of year Y+1 give 1*12
        // + 1 + 1 - 2 = 12; with no bounds it is 200*12 + 1 + 11 = 2412.
        return (getMaxYear() - getMinYear()) * 12 + 1
                + (maxDate != null ? maxDate.get(Calendar.MONTH) : 11) - (minDate != null ? minDate.get(Calendar.MONTH) : 0);
    }

    @Override
    public Calendar[] getSelectedDays() {
        // A clone, so callers can't move the selection by mutating the result.
        return new Calendar[]{(Calendar) selected.clone()};
    }

    @Override
    public boolean isOutOfRange(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Cleared first so the candidate sits at midnight, and bounds are also cut to their day,
        // so a boundary day still counts as in range whatever time its travel date carried.
        date.clear();
        date.set(year, month, day);
        return (minDate != null && date.getTimeInMillis() < startOfDay(minDate))
                || (maxDate != null && date.getTimeInMillis() > startOfDay(maxDate));
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return day.getTimeInMillis();
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        selected.set(year, month, day);
        notifyDateChanged();
    }

    @Override
    public void onYearSelected(int year) {
        // Month and day are kept; Calendar's lenient default means day 29 of month 1 (February)
        // set into a non-leap year reads back as 1 March.
        selected.set(Calendar.YEAR, year);
        if (datePicker != null) {
            datePicker.updateDate(year, selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        }
        notifyDateChanged();
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnDateChangedListener(OnDateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyDateChanged() {
        // Iterates a copy so a listener may unregister itself during the callback without a
        // ConcurrentModificationException.
        for (OnDateChangedListener listener : new ArrayList<OnDateChangedListener>(listeners)) {
            listener.onDateChanged();
        }
    }
}
