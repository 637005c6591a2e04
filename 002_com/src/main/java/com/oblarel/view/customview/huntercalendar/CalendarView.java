/*
 * Lays out a ListView whose MonthAdapter gives one MonthView per month, from startTime's month to
 * endTime's. The view keeps two sets of CalendarTime, selected and highlights; every change calls
 * adapter.notifyDataSetChanged so visible months redraw, and each MonthView asks statusOf for a
 * day's flags as it draws. Taps become listener calls, not selection changes: the listener calls
 * select, selectMonth and the like to change what shows. Nothing is shown until setDateRange gives
 * both ends.
 */
package com.oblarel.view.customview.huntercalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A scrolling list of months, one row each, for choosing the days of a product's price schedule.
 * Days inside the date range can be selected; highlighted days (those that have a price) show in
 * colour. A tap on a month's title or on a day goes to the {@link OnCalendarClickListener}, which
 * decides what to select.
 */
public class CalendarView extends ListView {
    /**
     * Drawn left to right from Sunday, matching the grid's first column.
     */
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public interface OnCalendarClickListener {
        /** The title of a month was tapped. */
        void onDateClick(int year, int month);

        /** A day was tapped; status holds its {@link StatusUtils} flags. */
        void onDateStatusChanged(int day, int month, int year, int status);
    }

    private CalendarTime startTime;
    private CalendarTime endTime;
    /**
     * Both sets rely on CalendarTime's equals and hashCode, which compare year, month and day
     * only.
     */
    private final Set<CalendarTime> selected = new HashSet<>();
    private final Set<CalendarTime> highlights = new HashSet<>();
    private OnCalendarClickListener calendarClickListener;
    private final MonthAdapter adapter = new MonthAdapter();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /** Shows the months from start's to end's; only days from start to end can be selected. */
    public void setDateRange(CalendarTime start, CalendarTime end) {
        startTime = start;
        endTime = end;
        adapter.notifyDataSetChanged();
    }

    public void setCalendarClickListener(OnCalendarClickListener listener) {
        calendarClickListener = listener;
    }

    public void setHighLight(ArrayList<CalendarTime> times) {
        // Adds to earlier highlights instead of replacing them; only cancelAll clears them.
        highlights.addAll(times);
        adapter.notifyDataSetChanged();
    }

    public void select(CalendarTime time) {
        // Days outside the range, and any day before setDateRange, are ignored.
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

    /** Clears the selection and the highlights. */
    public void cancelAll() {
        highlights.clear();
        cancelSelect();
    }

    /**
     * Whether every day of the month inside the date range is selected (with inRangeOnly unset,
     * every day of the month). A month with no such day is not selected.
     */
    public boolean isMonthSelected(int year, int month, boolean inRangeOnly) {
        boolean any = false;
        // E.g. with a range from the 10th of one month to the 5th of the next and inRangeOnly set,
        // only days 10 to the end of the first month are checked there; an unselected day 1 does
        // not matter, but without inRangeOnly it returns false.
        for (CalendarTime day : daysOf(year, month)) {
            if (!inRangeOnly || isSelectable(day)) {
                if (!selected.contains(day)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Selects every day of the month inside the date range; days outside it are never selected. */
    public void selectMonth(int year, int month, boolean inRangeOnly) {
        for (CalendarTime day : daysOf(year, month)) {
            if (isSelectable(day)) {
                selected.add(day);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void unselectMonth(int year, int month) {
        // Removes every day of the month, in range or not.
        selected.removeAll(daysOf(year, month));
        adapter.notifyDataSetChanged();
    }

    /** The selected days, earliest first. */
    public ArrayList<CalendarTime> getAllSelectDates() {
        ArrayList<CalendarTime> dates = new ArrayList<>(selected);
        // Sorted with CalendarTime.compareTo, so the HashSet's order never reaches the caller.
        Collections.sort(dates);
        return dates;
    }

    private boolean isSelectable(CalendarTime time) {
        // Both ends are inclusive; with no range, nothing is selectable.
        return startTime != null && endTime != null && time.compareTo(startTime) >= 0 && time.compareTo(endTime) <= 0;
    }

    /**
     * Builds the StatusUtils flags, e.g. an in-range, selected, priced day gives 1 | 2 | 4 = 7.
     */
    int statusOf(CalendarTime day) {
        int status = 0;
        if (isSelectable(day)) {
            status |= StatusUtils.SELECTABLE;
        }
        if (selected.contains(day)) {
            status |= StatusUtils.SELECTED;
        }
        if (highlights.contains(day)) {
            status |= StatusUtils.HIGHLIGHT;
        }
        return status;
    }

    private static ArrayList<CalendarTime> daysOf(int year, int month) {
        ArrayList<CalendarTime> days = new ArrayList<>();
        int count = daysInMonth(year, month);
        for (int d = 1; d <= count; d++) {
            days.add(CalendarTime.create(year, month, d));
        }
        return days;
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum gives the true length, e.g. 29 for February in a leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (startTime == null || endTime == null) {
                return 0;
            }
            // Counts months inclusively: from month 11 of one year to month 2 of the next gives 2
            // + 12 - 11 + 1 = 4; an end before the start gives 0.
            return Math.max(0, endTime.year * 12 + endTime.month - (startTime.year * 12 + startTime.month) + 1);
        }

        @Override
        public Object getItem(int position) {
            // startTime.month + position may pass 12; CalendarTime carries it on, e.g. month 11
            // plus 3 becomes month 2 of the next year.
            return CalendarTime.create(startTime.year, startTime.month + position, 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MonthView only gets its month reset, so each row redraws from the current
            // sets.
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.setMonth((CalendarTime) getItem(position));
            return view;
        }
    }

    /** One month: its title, the week days, and a grid of day cells starting on Sunday. */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        /**
         * Sizes are dp turned into pixels; onMeasure, onDraw and onTouchEvent share them, so
         * layout and hit testing agree.
         */
        private final float titleHeight = 40 * density;
        private final float weekHeight = 24 * density;
        private final float cellHeight = 44 * density;
        private CalendarTime month;
        private int firstWeekDay;
        private int dayCount;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setMonth(CalendarTime month) {
            this.month = month;
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(month.year, month.month - 1, 1);
            // DAY_OF_WEEK is 1 for Sunday, so this is the number of blank cells before day 1, from
            // 0 to 6.
            firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayCount = daysInMonth(month.year, month.month);
            requestLayout();
            invalidate();
        }

        private int rows() {
            // Ceiling division: a month starting on Saturday (6 blanks) with 31 days needs (6 + 31
            // + 6) / 7 = 6 rows.
            return (firstWeekDay + dayCount + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the parent; height fits just the title, the week row and this
            // month's rows, so list rows differ in height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    (int) (titleHeight + weekHeight + rows() * cellHeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            paint.setTextSize(16 * density);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(month.year + "-" + (month.month < 10 ? "0" : "") + month.month,
                    getWidth() / 2f, titleHeight * 0.65f, paint);
            paint.setTextSize(12 * density);
            paint.setColor(Color.GRAY);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), titleHeight + weekHeight * 0.7f, paint);
            }
            paint.setTextSize(14 * density);
            for (int d = 1; d <= dayCount; d++) {
                int index = firstWeekDay + d - 1;
                float cx = cellWidth * (index % 7 + 0.5f);
                float cy = titleHeight + weekHeight + cellHeight * (index / 7 + 0.5f);
                // statusOf is asked for each cell on every draw, so after the sets change a redraw
                // is all that is needed.
                int status = statusOf(CalendarTime.create(month.year, month.month, d));
                int textColor;
                // Selected wins over highlighted: a filled circle with white text, while
                // highlighted days only get coloured text.
                if (StatusUtils.isSelected(status)) {
                    paint.setColor(Color.rgb(255, 140, 0));
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                    textColor = Color.WHITE;
                } else if (StatusUtils.isHighlight(status)) {
                    textColor = Color.rgb(255, 140, 0);
                } else {
                    textColor = StatusUtils.isSelectable(status) ? Color.BLACK : Color.LTGRAY;
                }
                paint.setColor(textColor);
                canvas.drawText(String.valueOf(d), cx, cy + 5 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Claiming the gesture at ACTION_DOWN makes the ACTION_UP that follows reach this
                // view.
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_UP || calendarClickListener == null) {
                return super.onTouchEvent(event);
            }
            float y = event.getY();
            if (y < titleHeight) {
                calendarClickListener.onDateClick(month.year, month.month);
            } else if (y >= titleHeight + weekHeight) {
                int column = (int) (event.getX() / (getWidth() / 7f));
                int row = (int) ((y - titleHeight - weekHeight) / cellHeight);
                // Turns a cell back into a day, e.g. with firstWeekDay 3, row 1 and column 2 give
                // 7 + 2 - 3 + 1 = 7; the column is capped at 6 for taps on the right edge, and
                // blank cells give days outside 1 to dayCount, which are dropped.
                int day = row * 7 + Math.min(column, 6) - firstWeekDay + 1;
                if (day >= 1 && day <= dayCount) {
                    CalendarTime time = CalendarTime.create(month.year, month.month, day);
                    // Hands the day's current flags to the listener, which decides whether to
                    // select or unselect it.
                    calendarClickListener.onDateStatusChanged(day, month.month, month.year, statusOf(time));
                }
            }
            return true;
        }
    }
}
