package com.oblarel.view.customview.huntercalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The hunter's price calendar: one list row a month, from the month of the range's start to the
 * month of its end. Days in the range and not before today can be selected; days that already
 * have prices are highlighted. Taps go to the {@link OnCalendarClickListener}, which decides what
 * to select.
 */
public class CalendarView extends ListView {

    public interface OnCalendarClickListener {
        /** The month title was tapped; the month is 0-based. */
        void onDateClick(int year, int month);

        /** A day was tapped; status holds the {@link StatusUtils} flags it had. */
        void onDateStatusChanged(int day, int month, int year, int status);
    }

    private CalendarTime startTime;
    private CalendarTime endTime;
    private final Set<CalendarTime> selected = new HashSet<>();
    private final Set<CalendarTime> highlighted = new HashSet<>();
    private OnCalendarClickListener listener;
    private final MonthAdapter adapter = new MonthAdapter();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        setDateRange(CalendarTime.create(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1),
                CalendarTime.create(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), 1));
        setAdapter(adapter);
    }

    public void setDateRange(CalendarTime start, CalendarTime end) {
        startTime = start;
        endTime = end;
        adapter.notifyDataSetChanged();
    }

    public void setCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public int getStatus(CalendarTime time) {
        int status = 0;
        if (isSelectable(time)) status |= StatusUtils.SELECTABLE;
        if (selected.contains(time)) status |= StatusUtils.SELECTED;
        if (highlighted.contains(time)) status |= StatusUtils.HIGHLIGHT;
        return status;
    }

    private boolean isSelectable(CalendarTime time) {
        Calendar now = Calendar.getInstance();
        CalendarTime today = CalendarTime.create(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        return time.compareTo(today) >= 0 && time.compareTo(startTime) >= 0
                && time.compareTo(endTime) <= 0;
    }

    public void select(CalendarTime time) {
        if (isSelectable(time)) {
            selected.add(time);
            adapter.notifyDataSetChanged();
        }
    }

    public void unSelect(CalendarTime time) {
        selected.remove(time);
        adapter.notifyDataSetChanged();
    }

    /** Clears the selection. */
    public void cancelSelect() {
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /** Clears the highlighted days. */
    public void cancelAll() {
        highlighted.clear();
        adapter.notifyDataSetChanged();
    }

    public void setHighLight(List<CalendarTime> times) {
        highlighted.clear();
        highlighted.addAll(times);
        adapter.notifyDataSetChanged();
    }

    /**
     * True when the month has selectable days and all of them are selected; with onlySelectable
     * false, every day of the month must be selected.
     */
    public boolean isMonthSelected(int year, int month, boolean onlySelectable) {
        boolean any = false;
        for (CalendarTime day : daysOf(year, month)) {
            if (onlySelectable && !isSelectable(day)) continue;
            if (!selected.contains(day)) return false;
            any = true;
        }
        return any;
    }

    public void selectMonth(int year, int month, boolean onlySelectable) {
        for (CalendarTime day : daysOf(year, month)) {
            if (!onlySelectable || isSelectable(day)) selected.add(day);
        }
        adapter.notifyDataSetChanged();
    }

    public void unselectMonth(int year, int month) {
        selected.removeAll(daysOf(year, month));
        adapter.notifyDataSetChanged();
    }

    /** The selected days in date order. */
    public ArrayList<CalendarTime> getAllSelectDates() {
        ArrayList<CalendarTime> dates = new ArrayList<>(selected);
        Collections.sort(dates);
        return dates;
    }

    private static List<CalendarTime> daysOf(int year, int month) {
        List<CalendarTime> days = new ArrayList<>();
        Calendar calendar = CalendarTime.create(year, month, 1).toCalendar();
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= count; d++) {
            days.add(CalendarTime.create(year, month, d));
        }
        return days;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (endTime.getYear() * 12 + endTime.getMonth())
                    - (startTime.getYear() * 12 + startTime.getMonth()) + 1;
        }

        @Override
        public Object getItem(int position) {
            return CalendarTime.create(startTime.getYear(), startTime.getMonth() + position, 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildMonth((CalendarTime) getItem(position));
        }
    }

    private View buildMonth(final CalendarTime first) {
        Context context = getContext();
        LinearLayout month = new LinearLayout(context);
        month.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(String.format(Locale.US, "%04d-%02d", first.getYear(), first.getMonth() + 1));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(getResources().getColor(R.color.hunter_calendar_text));
        title.setPadding(24, 24, 24, 12);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDateClick(first.getYear(), first.getMonth());
            }
        });
        month.addView(title);
        String[] weekdays = getResources().getStringArray(R.array.hunter_calendar_weekdays);
        LinearLayout header = newWeek(context);
        for (String weekday : weekdays) {
            header.addView(newCell(context, weekday));
        }
        month.addView(header);

        Calendar calendar = first.toCalendar();
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        List<CalendarTime> days = daysOf(first.getYear(), first.getMonth());
        LinearLayout week = null;
        for (int cell = 0; cell < offset + days.size(); cell++) {
            if (cell % 7 == 0) {
                week = newWeek(context);
                month.addView(week);
            }
            if (cell < offset) {
                week.addView(newCell(context, ""));
                continue;
            }
            final CalendarTime day = days.get(cell - offset);
            final int status = getStatus(day);
            TextView dayView = newCell(context, String.valueOf(day.getDay()));
            if (StatusUtils.isSelected(status)) {
                dayView.setBackgroundResource(R.color.hunter_calendar_selected);
                dayView.setTextColor(getResources().getColor(R.color.white));
            } else if (StatusUtils.isHighlight(status)) {
                dayView.setBackgroundResource(R.color.hunter_calendar_highlight);
            }
            if (!StatusUtils.isSelectable(status)) {
                dayView.setTextColor(getResources().getColor(R.color.hunter_calendar_disabled));
            }
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateStatusChanged(day.getDay(), day.getMonth(), day.getYear(), getStatus(day));
                    }
                }
            });
            week.addView(dayView);
        }
        while (week != null && week.getChildCount() < 7) {
            week.addView(newCell(context, ""));
        }
        return month;
    }

    private static LinearLayout newWeek(Context context) {
        LinearLayout week = new LinearLayout(context);
        week.setOrientation(LinearLayout.HORIZONTAL);
        return week;
    }

    private TextView newCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(getResources().getColor(R.color.hunter_calendar_text));
        cell.setPadding(0, 20, 0, 20);
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
