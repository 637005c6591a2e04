/*
 * Exercises the product price calendar against the API server: selecting a range of two days,
 * pricing an existing type and a new one, deleting a type, and two inputs the screens refuse. Each
 * screen is built in turn from the intent the previous one started for result, so the clicks must
 * come in the order the app opens them. Day taps are synthetic touches at coordinates worked out
 * from the month grid's layout, since the calendar takes days by touch position. Results are
 * checked in the server's price_dates and price_labels tables rather than on screen, and a fresh
 * HunterSession per test keeps those tables at their seed state.
 */
package com.oblarel.cityhunter.calendarprice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.SwipeLayout;
import com.oblarel.R;
import com.oblarel.cityhunter.HunterSession;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.view.customview.huntercalendar.CalendarTime;
import com.oblarel.view.customview.huntercalendar.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The price calendar of a product: prices of a new type and an existing one for two days, then
 * deleting a type.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterCalendarPricesTest {
    /**
     * Replaced before each test, so the tables edited by one test are back to their seed rows in
     * the next.
     */
    private HunterSession session;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A finger's tap on a day of the calendar. */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        // Walks the adapter until the item's year and month match the day; the day must fall in a
        // month the adapter holds, as nothing stops the search at the end.
        int position = 0;
        while (((CalendarTime) calendar.getAdapter().getItem(position)).month != day.getMonthValue()
                || ((CalendarTime) calendar.getAdapter().getItem(position)).year != day.getYear()) {
            position++;
        }
        // Scrolls to the month, then measures and lays out at a fixed 480 by 800 pixels so the
        // month's view exists and has a size to aim at under Robolectric.
        calendar.setSelection(position);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 800);
        // Child indexes count from the first visible item, not from the adapter's start.
        View month = calendar.getChildAt(position - calendar.getFirstVisiblePosition());
        Calendar first = Calendar.getInstance();
        // clear() drops the current time and other fields, so the calendar holds exactly the first
        // of the month, with the month given zero-based.
        first.clear();
        first.set(day.getYear(), day.getMonthValue() - 1, 1);
        // Cell index in a grid whose weeks start on Sunday: DAY_OF_WEEK minus 1 is the count of
        // blank cells before the first. Example: a month whose first is a Wednesday (4) has 3
        // blanks, so day 10 gets index 3 + 9 = 12, column 5, row 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.getDayOfMonth() - 1;
        float density = month.getResources().getDisplayMetrics().density;
        // Centre of the day's column, each column being a seventh of the width; column 5 of 480
        // pixels gives 480 / 7 * 5.5, about 377.
        float x = month.getWidth() / 7f * (index % 7 + 0.5f);
        // 40 + 24 dp lie above the first row and each row is 44 dp high; row 1 at density 1 gives
        // 64 + 44 * 1.5 = 130 pixels.
        float y = (40 + 24) * density + 44 * density * (index / 7 + 0.5f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make one tap that the month view reads
        // as a choice of day.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Intent started(Activity activity) {
        // Takes the next intent the activity started for result off Robolectric's queue, so each
        // call moves on to a newer one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void type(EditText edit, String text) {
        // The field takes focus first, as typing by hand would, then receives the text.
        edit.requestFocus();
        edit.setText(text);
    }

    /**
     * Presses the positive button of the latest dialog, which must be a support AlertDialog or the
     * cast fails.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pricesOfANewTypeAndAnOldOneForTwoDaysThenDeletingAType() throws Exception {
        final CityHunterCalendarActivity calendarScreen = Robolectric.buildActivity(CityHunterCalendarActivity.class,
                new Intent(session.app, CityHunterCalendarActivity.class).putExtra("key_product_id", 101L)).setup().get();
        // The load animation hides once the product's calendar has come from the server; taps
        // before that would find no priced data.
        waitUntil(() -> !calendarScreen.findViewById(R.id.loadAnimationView).isShown());
        CalendarView calendar = (CalendarView) calendarScreen.findViewById(R.id.calendarView);
        // Thirty days ahead keeps the range in the future; the second tap on the next day makes a
        // range of two days.
        LocalDate first = LocalDate.now().plusDays(30);
        tapDay(calendar, first);
        tapDay(calendar, first.plusDays(1));
        // The label shows the range as zero-padded month-day pairs joined by 至.
        assertEquals(String.format("%02d-%02d 至 %02d-%02d", first.getMonthValue(), first.getDayOfMonth(),
                first.plusDays(1).getMonthValue(), first.plusDays(1).getDayOfMonth()),
                ((TextView) calendarScreen.findViewById(R.id.tvSelectedDate)).getText().toString());

        // Unpriced days open the one-price screen; from there, the screen of price types.
        calendarScreen.findViewById(R.id.tvSetPrice).performClick();
        // The price screen is built from the intent the calendar screen started after the
        // set-price click.
        CityHunterCalendarPriceActivity priceScreen = Robolectric.buildActivity(CityHunterCalendarPriceActivity.class, started(calendarScreen)).setup().get();
        priceScreen.findViewById(R.id.rlEditType).performClick();
        final CityHunterCalendarTypeActivity typeScreen = Robolectric.buildActivity(CityHunterCalendarTypeActivity.class, started(priceScreen)).setup().get();
        final RecyclerView types = (RecyclerView) typeScreen.findViewById(R.id.rvTypeAndPrice);
        // The product's existing types arrive from the server; the first must read 成人 before its
        // price is typed.
        waitUntil(() -> types.getChildCount() == 2);
        assertEquals("成人", ((TextView) types.getChildAt(0).findViewById(R.id.tvTypeName)).getText().toString());
        type((EditText) types.getChildAt(0).findViewById(R.id.etTypePrice), "199");
        // The add button appends an empty third row, which is awaited before its name and price
        // are typed.
        typeScreen.findViewById(R.id.fabAddType).performClick();
        waitUntil(() -> types.getChildCount() == 3);
        type((EditText) types.getChildAt(2).findViewById(R.id.etTypeName), "学生");
        type((EditText) types.getChildAt(2).findViewById(R.id.etTypePrice), "89");
        typeScreen.findViewById(R.id.ivConfirm).performClick();
        // Confirming asks first in a dialog; its positive button sends the prices, after which the
        // screen finishes.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        waitUntil(typeScreen::isFinishing);

        // The second day of the range is checked, so the save must cover every day picked, not
        // just the first tap.
        JSONObject day = session.server.store().table("price_dates").first(d -> d.getLongValue("product_id") == 101
                && first.plusDays(1).toString().equals(d.getString("date")));
        // Each label holds a type name and price, in the order the rows were shown: the existing
        // type, then the new one.
        JSONArray prices = day.getJSONArray("labels");
        assertEquals(2, prices.size());
        assertEquals("成人", prices.getJSONObject(0).getString("name"));
        assertEquals(199, prices.getJSONObject(0).getIntValue("price"));
        assertEquals("学生", prices.getJSONObject(1).getString("name"));
        assertEquals(89, prices.getJSONObject(1).getIntValue("price"));

        // Deleting the type "儿童" from the types screen, after a confirmation.
        calendarScreen.findViewById(R.id.tvManageType).performClick();
        // The manage screen lists the product's labels, one more than the price screen showed; the
        // second must be 儿童.
        final CityHunterCalendarTypeManageActivity manageScreen = Robolectric.buildActivity(CityHunterCalendarTypeManageActivity.class, started(calendarScreen)).setup().get();
        final RecyclerView labels = (RecyclerView) manageScreen.findViewById(R.id.rvType);
        waitUntil(() -> labels.getChildCount() == 3);
        assertEquals("儿童", ((TextView) labels.getChildAt(1).findViewById(R.id.etTypeName)).getText().toString());
        ((SwipeLayout) labels.getChildAt(1).findViewById(R.id.swType)).open(true, true);
        confirmDialog();
        waitUntil(() -> labels.getChildCount() == 2);
        // The row count falling to two and no label named 儿童 left in the table together show the
        // deletion reached the server.
        assertNull(session.server.store().table("price_labels").first(l -> "儿童".equals(l.getString("name"))));
    }

    @Test
    public void aPriceOfOnlyADecimalPointIsRefusedAndTheScreenStays() throws Exception {
        ArrayList<NetCityHunterCalendarDates> dates = new ArrayList<>();
        NetCityHunterCalendarDates day = new NetCityHunterCalendarDates();
        // A one-day range, start equal to end, handed straight to the price screen as its date
        // list.
        day.start = day.end = LocalDate.now().plusDays(30).toString();
        dates.add(day);
        CityHunterCalendarPriceActivity priceScreen = Robolectric.buildActivity(CityHunterCalendarPriceActivity.class,
                new Intent(session.app, CityHunterCalendarPriceActivity.class).putExtra("product_id", 101L)
                        .putExtra("date_list", dates)).setup().get();
        ((EditText) priceScreen.findViewById(R.id.etTypePrice)).setText(".");
        // A lone decimal point counts as no price: the blank-price toast shows and the screen does
        // not finish.
        priceScreen.findViewById(R.id.ivConfirm).performClick();
        assertEquals(priceScreen.getString(R.string.tv_cityhunter_toast_price_cant_blank), ShadowToast.getTextOfLatestToast());
        assertFalse(priceScreen.isFinishing());
    }

    @Test
    public void aNewTypeCannotTakeTheNameOfAnotherAndNothingIsSaved() throws Exception {
        ArrayList<NetCityHunterCalendarDates> dates = new ArrayList<>();
        NetCityHunterCalendarDates day = new NetCityHunterCalendarDates();
        day.start = day.end = "2027-05-01";
        dates.add(day);
        final CityHunterCalendarTypeActivity typeScreen = Robolectric.buildActivity(CityHunterCalendarTypeActivity.class,
                new Intent(session.app, CityHunterCalendarTypeActivity.class).putExtra("product_id", 101L)
                        .putExtra("date_list", dates)).setup().get();
        final RecyclerView types = (RecyclerView) typeScreen.findViewById(R.id.rvTypeAndPrice);
        waitUntil(() -> types.getChildCount() == 2);
        typeScreen.findViewById(R.id.fabAddType).performClick();
        waitUntil(() -> types.getChildCount() == 3);
        // The new row takes the name of an existing type; pressing its select icon raises the
        // duplicate-name toast.
        type((EditText) types.getChildAt(2).findViewById(R.id.etTypeName), "成人");
        type((EditText) types.getChildAt(2).findViewById(R.id.etTypePrice), "50");
        types.getChildAt(2).findViewById(R.id.ivTypeSelect).performClick();
        assertEquals(typeScreen.getString(R.string.tv_cityhunter_toast_tyoe_name_duplicate), ShadowToast.getTextOfLatestToast());

        typeScreen.findViewById(R.id.ivConfirm).performClick();
        // The sleep and idle give any save request time to reach the server before the tables are
        // read.
        Thread.sleep(200);
        waitUntil(() -> true);
        assertNull(session.server.store().table("price_dates").first(d -> "2027-05-01".equals(d.getString("date"))));
        // The product still has only its two seed labels, and no price was stored for the day.
        assertEquals(2, session.server.store().table("price_labels").where(l -> l.getLongValue("product_id") == 101).size());
    }
}
