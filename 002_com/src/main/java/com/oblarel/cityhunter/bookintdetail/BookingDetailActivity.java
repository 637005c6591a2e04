/*
 * Shows the detail of one booking by hosting CityHunterBookingDetailFragment, and takes the order
 * id either from a VIEW deep link or from intent extras. A deep link with role 0 is redirected to
 * a web page, and the activity closes. Any role other than 0 or 1 also closes it. While the
 * fragment is open, it reports order status changes and reschedule answers through the
 * OnBookingOperatorListener methods. Each report is broadcast on RxBus and stored. finish() then
 * turns what was stored into the activity result for the caller.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.cityhunter.pending.ConfirmCompleteFragment;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.bean.NetOrderStatus;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;
import com.tendcloud.tenddata.TCAgent;

public class BookingDetailActivity extends BaseCompatActivity implements CityHunterBookingDetailFragment.OnBookingOperatorListener {
    private boolean statusChanged;
    private boolean rescheduleChanged;
    private NetOrderStatus orderStatus;
    private boolean rescheduleResult;

    private CityHunterBookingDetailFragment fragment;
    private long orderId;
    private String guestName;
    private String guestAvatar;
    private String productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        Intent intent = getIntent();
        // On the deep-link path only role and order_id are read from the URI, so guestName,
        // guestAvatar and productName stay null for the fragment.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if ("0".equals(uri.getQueryParameter("role"))) {
                // The order id is URL-encoded into the path of a web order page. That page opens
                // in WebViewActivity with isLoadJS set, and this activity finishes without adding
                // the native fragment.
                String url = String.format("http://web.orders.example/order_detail/%s/", Uri.encode(uri.getQueryParameter("order_id")));
                Intent i = new Intent();
                i.setClass(this, WebViewActivity.class);
                i.putExtra("isLoadJS", true);
                i.putExtra("url", url);
                startActivity(i);
                finish();
                return;
            } else if ("1".equals(uri.getQueryParameter("role"))) {
                // The link's order_id must be a decimal long. A non-numeric or missing value
                // finishes the activity.
                try {
                    orderId = Long.parseLong(uri.getQueryParameter("order_id"));
                } catch (NumberFormatException e) {
                    finish();
                    return;
                }
            } else {
                // A role other than 0 or 1, including a missing role, closes the activity without
                // setting a result.
                finish();
                return;
            }
        } else {
            // When the order_id extra is absent, the fragment receives -1.
            orderId = getIntent().getLongExtra("order_id", -1);
            guestName = getIntent().getStringExtra("guest_name");
            guestAvatar = getIntent().getStringExtra("guest_avatar");
            productName = getIntent().getStringExtra("product_name");
        }

        fragment = CityHunterBookingDetailFragment.newInstance(orderId, guestName, guestAvatar, productName);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    public void setStatusChange(NetOrderStatus orderStatus) {
        // The status is stored for finish() to return. RxBus observers receive only its code,
        // wrapped in a ConfirmEvent, and nothing is sent when no observer is registered.
        statusChanged = true;
        this.orderStatus = orderStatus;
        if (RxBus.getInstance().hasObservers()) {
            RxBus.getInstance().send(new ConfirmCompleteFragment.ConfirmEvent(this.orderStatus.code));
        }
    }

    @Override
    public void setRescheduleResult(boolean result) {
        rescheduleChanged = true;
        this.rescheduleResult = result;
        // A reschedule answer changes no status unless one was reported before.
        if (RxBus.getInstance().hasObservers() && orderStatus != null) {
            RxBus.getInstance().send(new ConfirmCompleteFragment.ConfirmEvent(this.orderStatus.code));
        }
        // A reschedule answer closes the screen at once, and finish() then chooses the result.
        finish();
    }

    @Override
    public void finish() {
        // A status change takes priority. If both a status and a reschedule answer were reported,
        // the caller gets RESULT_OK with key_order_status and no key_reschedule_status. If neither
        // was reported, no result is set here.
        if (statusChanged) {
            Intent intent = new Intent();
            intent.putExtra("key_order_status", orderStatus);
            setResult(Activity.RESULT_OK, intent);
        } else if (rescheduleChanged) {
            Intent intent =new Intent();
            intent.putExtra("key_reschedule_status", rescheduleResult);
            // Result code 2 marks a reschedule answer and keeps it apart from RESULT_OK, which is
            // -1.
            setResult(2, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to OpenActivityForResultHelper, which dispatches them to the
        // listeners registered with it.
        OpenActivityForResultHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper's listeners are cleared when the activity is destroyed.
        OpenActivityForResultHelper.getInstance(this).clearListeners();
    }

}
