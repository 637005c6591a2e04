package com.oblarel.view.customview.huntercalendar;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The price calendar's selection: only days inside the range are chosen, by day or by month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    @Test
    public void selectsOnlyDaysInsideTheRangeByDayAndByMonth() {
        CalendarView calendar = new CalendarView(Robolectric.buildActivity(Activity.class).setup().get());
        calendar.setDateRange(CalendarTime.create(2024, 1, 15), CalendarTime.parse("2024-03-10"));
        assertEquals(3, calendar.getAdapter().getCount());

        calendar.selectMonth(2024, 1, true);
        assertTrue(calendar.isMonthSelected(2024, 1, true));
        List<CalendarTime> dates = calendar.getAllSelectDates();
        assertEquals(17, dates.size());
        assertEquals("2024-01-15", dates.get(0).getDateString());
        assertEquals("2024-01-31", dates.get(16).getDateString());

        calendar.unSelect(CalendarTime.create(2024, 1, 20));
        assertFalse(calendar.isMonthSelected(2024, 1, true));
        calendar.select(CalendarTime.create(2024, 3, 11));
        calendar.select(CalendarTime.create(2024, 2, 29));
        assertEquals(17, calendar.getAllSelectDates().size());
        assertEquals("2024-02-29", calendar.getAllSelectDates().get(16).getDateString());

        ArrayList<CalendarTime> priced = new ArrayList<>();
        priced.add(CalendarTime.parse("2024-02-01"));
        calendar.setHighLight(priced);
        calendar.cancelAll();
        assertTrue(calendar.getAllSelectDates().isEmpty());
        assertEquals(0, calendar.statusOf(CalendarTime.parse("2024-02-01")) & StatusUtils.HIGHLIGHT);
        assertTrue(StatusUtils.isSelectable(calendar.statusOf(CalendarTime.parse("2024-02-01"))));
    }
}
