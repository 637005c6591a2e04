/*
 * Drives the hunter's booking-detail and reject screens under Robolectric against the API server
 * that HunterSession starts and logs into, then reads the server's stored order JSON to prove each
 * action landed. A fresh session is built before and stopped after every test, so orders start
 * from the server's seed state each time. Screens are opened straight from intents carrying an
 * order id, buttons are awaited until they show, and dialog buttons are found in the application's
 * latest popup window. Every wait goes through HunterSession.waitUntil, which pumps the main
 * looper while the server answers on its own threads.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.HunterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.oblarel.cityhunter.HunterSession.tap;
import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The hunter's orders: accepting a booking, answering a reschedule, confirming completion,
 * changing the travel date, and rejecting with a reason; each change lands on the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterOrdersTest {
    /**
     * Replaced before each test, so server state changed by one test never reaches the next.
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

    private BookingDetailActivity openOrder(long orderId) {
        // setup() runs create, start and resume, so the screen begins loading the order named by
        // the "order_id" extra before this returns.
        return Robolectric.buildActivity(BookingDetailActivity.class,
                new Intent(session.app, BookingDetailActivity.class).putExtra("order_id", orderId)).setup().get();
    }

    private static View shown(final Activity activity, final int id) throws Exception {
        // Both checks are needed: a button can exist in the layout yet stay hidden until the
        // loaded order says it applies.
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    private static View dialogButton(int id) {
        // Only the most recent popup is reached, so this must follow the click that opened the
        // dialog wanted, with no other popup shown in between.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void acceptingReschedulingAndCompletingChangeTheOrdersOnTheServer() throws Exception {
        BookingDetailActivity booking = openOrder(6002);
        shown(booking, R.id.btnAccept).performClick();
        dialogButton(R.id.tvAccept).performClick();
        // The server's status moves to 10 once the accept request arrives; waiting here keeps the
        // next order's screen from racing it.
        waitUntil(() -> session.order(6002).getIntValue("status") == 10);

        BookingDetailActivity reschedule = openOrder(6005);
        shown(reschedule, R.id.tvAcceptReschedule).performClick();
        // Approving copies the requested date into the order's travel_date, which the next line
        // checks against the date the server holds for the request.
        waitUntil(() -> "approved".equals(session.order(6005).getString("reschedule")));
        assertEquals("2027-04-02", session.order(6005).getString("travel_date"));

        BookingDetailActivity finished = openOrder(6003);
        shown(finished, R.id.btnComplete).performClick();
        dialogButton(R.id.tvConfirm).performClick();
        // Confirming completion sets status 30 and the order's state to "to_comment" on the
        // server.
        waitUntil(() -> session.order(6003).getIntValue("status") == 30);
        assertEquals("to_comment", session.order(6003).getString("state"));
    }

    private static void pickDate(LocalDate date) throws Exception {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate's are not, so a July date is
        // passed as month 6.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this only idles the main looper once, letting the work
        // posted by the positive button run.
        waitUntil(() -> true);
    }

    @Test
    public void aTravelDateChangeAfterPickingTheSameDateReachesTheServer() throws Exception {
        // Ninety days ahead keeps the date in the future whenever the test runs; it is written
        // into the stored order before the screen opens, so the screen loads it as the current
        // date.
        LocalDate travelDate = LocalDate.now().plusDays(90);
        session.order(6004).put("travel_date", travelDate.toString());
        BookingDetailActivity booking = openOrder(6004);
        shown(booking, R.id.tvProductDateValue).performClick();
        waitUntil(() -> dialogButton(R.id.tvChangeDate).isShown());
        dialogButton(R.id.tvChangeDate).performClick();
        pickDate(travelDate);
        // Picking the unchanged date shows a message that the new date may not equal the original
        // one, and no request is expected.
        assertEquals("当前选择时间不能与原体验时间一致哦", ((TextView) dialogButton(R.id.tvDialogContent)).getText().toString());
        dialogButton(R.id.tvValidation).performClick();

        shown(booking, R.id.tvProductDateValue).performClick();
        waitUntil(() -> dialogButton(R.id.tvChangeDate).isShown());
        dialogButton(R.id.tvChangeDate).performClick();
        // Two days later differs from the original date, so this time the change goes to the
        // server and the completion dialog follows.
        pickDate(travelDate.plusDays(2));
        dialogButton(R.id.tvValidation).performClick();
        waitUntil(() -> dialogButton(R.id.tvComplete).isShown());
        assertEquals(travelDate.plusDays(2).toString(), session.order(6004).getString("travel_date"));
        assertEquals("活动时间已更改，请及时告知李想新的活动日期。预祝您活动顺利！",
                ((TextView) dialogButton(R.id.tvDialogContent)).getText().toString());
    }

    @Test
    public void aRejectNeedsAReasonAndOtherReasonsNeedAText() throws Exception {
        Intent intent = new Intent(session.app, CityHunterRejectActivity.class).putExtra("order_id", 6001L)
                .putExtra("user_id", 1L).putExtra("user_name", "林小游").putExtra("product_id", 101L);
        final CityHunterRejectActivity reject = Robolectric.buildActivity(CityHunterRejectActivity.class, intent).setup().get();
        final RecyclerView reasons = (RecyclerView) reject.findViewById(R.id.rv_reject);
        // The reasons list comes from the server; three rows must be bound before a row can be
        // chosen by index.
        waitUntil(() -> reasons.getChildCount() == 3);

        // tap, not performClick: it sends a real down and up, so a confirm the screen keeps
        // unclickable without a reason does nothing.
        tap(reject.findViewById(R.id.tv_confirm));
        // The sleep gives a request, had one been sent, time to reach the server before the looper
        // is idled and status 3 is checked as unchanged.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(3, session.order(6001).getIntValue("status"));

        // "其他原因" has no message of its own: it is chosen at once, and then wants a text.
        reasons.getChildAt(2).findViewById(R.id.iv_reason_precedence).performClick();
        tap(reject.findViewById(R.id.tv_confirm));
        assertTrue(reject.findViewById(R.id.iv_prompt).isShown());
        assertEquals(3, session.order(6001).getIntValue("status"));

        ((EditText) reject.findViewById(R.id.et_reject)).setText("那天要去外地");
        tap(reject.findViewById(R.id.tv_confirm));
        // The screen finishes only after the server has accepted the reject, so the stored order
        // can be read right after.
        waitUntil(reject::isFinishing);
        assertEquals(11, session.order(6001).getIntValue("status"));
        assertEquals("那天要去外地", session.order(6001).getString("refuse_reason_content"));
        assertEquals(3, session.order(6001).getIntValue("refuse_reason_id"));
    }
}
