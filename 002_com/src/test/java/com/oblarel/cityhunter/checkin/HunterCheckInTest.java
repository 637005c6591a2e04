/*
 * Checks the hunter's order calendar and the check-in of a day's guests against the API server.
 * The first test goes the whole way from the home screen: the calendar tab, a product chosen in
 * the title's popup list, the check-in screen opened for that product's day, one guest chosen and
 * arrival confirmed, then the stored orders show that only that guest's order changed. The second
 * test opens the check-in screen directly and confirms with nobody chosen. Each test has its own
 * HunterSession, so the checked_in flags start unset.
 */
package com.oblarel.cityhunter.checkin;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.cityhunter.HunterSession;
import com.oblarel.net.bean.NetCityHunterCheckInOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.oblarel.cityhunter.HunterSession.shown;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order calendar and checking a day's guests in.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterCheckInTest {
    private HunterSession session;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void checkingInAGuestOfADayMarksOnlyTheirOrderOnTheServer() throws Exception {
        // Built without an intent: the home screen needs only the logged-in hunter the session set
        // up.
        final CityHunterHunterFragmentActivity home = Robolectric.buildActivity(CityHunterHunterFragmentActivity.class).setup().get();
        home.findViewById(R.id.rbHunterCalendar).performClick();
        final TextView title = (TextView) home.findViewById(R.id.tvTitle);
        // The title reads 全部 once the calendar tab has loaded for all products.
        waitUntil(() -> "全部".equals(title.getText().toString()));

        // Guests are checked in product by product: choose the morning walk in the title's list.
        title.performClick();
        final RecyclerView products = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.productListRecyclerview);
        // More than one row means the server's product list has been bound, so the name search
        // below can find its row.
        waitUntil(() -> products.getChildCount() > 1);
        // Every row whose name matches is clicked; the test expects the title to switch to that
        // product.
        for (int i = 0; i < products.getChildCount(); i++) {
            if ("清晨胡同摄影漫步".equals(((TextView) products.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
                products.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> "清晨胡同摄影漫步".equals(title.getText().toString()));
        // The decor view lets the search cover the whole window, fragments included, and skip
        // views not shown.
        final View page = home.getWindow().getDecorView();
        waitUntil(() -> shown(page, R.id.tv_order_checkIn) != null);
        shown(page, R.id.tv_order_checkIn).performClick();
        // The check-in screen is started for result, carrying the travel date of the order shown
        // on the calendar.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CheckInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2027-03-20", intent.getStringExtra("travel_date"));

        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        final RecyclerView guests = (RecyclerView) checkIn.findViewById(R.id.rvCheckIn);
        waitUntil(() -> guests.getChildCount() == 2);
        for (int i = 0; i < guests.getChildCount(); i++) {
            View row = guests.getChildAt(i);
            // Each row's tag holds its order, so the guest of order 6003 is chosen by id, not by
            // position.
            if (((NetCityHunterCheckInOrder.CheckInOrder) row.getTag(R.id.tag_item)).order_id == 6003) {
                row.performClick();
            }
        }
        // Arrival is confirmed from the overflow popup, then through the dialog's positive button.
        checkIn.findViewById(R.id.ivMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvConfirmArrive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen finishes once the server has stored the check-in, so the flags can be read
        // right after.
        waitUntil(checkIn::isFinishing);
        assertTrue(session.order(6003).getBooleanValue("checked_in"));
        // Order 6004 is on the same day but was not chosen, so its flag must stay unset.
        assertFalse(session.order(6004).getBooleanValue("checked_in"));
    }

    @Test
    public void confirmingWithNoGuestChosenAsksForOneAndSendsNothing() throws Exception {
        Intent intent = new Intent(session.app, CheckInActivity.class).putExtra("product_id", 101L).putExtra("travel_date", "2027-03-20");
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        final RecyclerView guests = (RecyclerView) checkIn.findViewById(R.id.rvCheckIn);
        waitUntil(() -> guests.getChildCount() == 2);
        checkIn.findViewById(R.id.ivMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvConfirmArrive).performClick();
        // With no guest chosen, a toast asks for one; no confirmation dialog opens and order 6003
        // keeps its unset flag.
        assertEquals(checkIn.getString(R.string.tv_cityhunter_hunter_please_choice_guest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(session.order(6003).getBooleanValue("checked_in"));
    }
}
