/*
 * Shows the list of cancellation reasons for one order and submits the chosen reason. onCreate
 * reads the order id, binds views and listeners, then requests the reason list with event tag 1; a
 * submit from the adapter sends the reason with tag 2. Both responses arrive at the same listener,
 * which packs the tag and outcome into a Message. The Handler turns that Message into UI work: for
 * tag 1 it builds the adapter and stores the phone number, and for tag 2 it returns RESULT_OK and
 * closes.
 */
package com.oblarel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCancelReason;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.CityHunterOrderCancelAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CityHunterOrderCancelReasonActivity extends BaseActivity {
    private ImageButton backButton;
    private RecyclerView cancelReasonRecyclerView;
    private CityHunterOrderCancelAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Defaults to -1 when the intent lacks "key_order_id"; stays 0 if there is no intent at all.
     */
    private long orderId;
    private LoadAnimationView loadAnimationView;
    private TextView complainView;
    /**
     * Phone number taken from the tag 1 response; the complaint link does nothing until it is set.
     */
    private String tel;
    /**
     * Created in loadData and reused later by the submit callback for the tag 2 request.
     */
    private NetCityHunterManager netManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_order_cancel_reason_activity);
        // Runs before loadData so the request carries the order id, and findViews runs before
        // bindListeners so the views being wired already exist.
        parseIntent();
        findViews();
        bindListeners();
        loadData();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getLongExtra("key_order_id", -1);
        }
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        cancelReasonRecyclerView = (RecyclerView) findViewById(R.id.canel_reason_recycler_view);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        complainView = (TextView) findViewById(R.id.tvComplain);

        layoutManager = new LinearLayoutManager(this);
        cancelReasonRecyclerView.setLayoutManager(layoutManager);
    }

    public void loadData() {
        // Tag 1 marks the reason-list request; the Handler branches on it.
        netManager = new NetCityHunterManager(getApplicationContext());
        netManager.cancelOrder(orderId, eventListener, 1);
    }

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int eventTag) {

        }

        @Override
        public void onReturnBytes(byte[] result, int eventTag, int networkStatusCode) {

        }

        @Override
        public void onReturnValues(String result, int eventTag, int networkStatusCode) {
            // arg1 carries the event tag, or -1 for no network; arg2 is 1 for HTTP 200 and 0
            // otherwise; obj holds the parsed bean only on success.
            Message msg = new Message();
            msg.arg1 = eventTag;
            // A status code of 0 overrides the tag, so the Handler shows the network-error toast
            // whichever request it was.
            if (networkStatusCode == 0) {
                msg.arg1 = -1;
            } else if (eventTag == 1 || eventTag == 2) {
                if (networkStatusCode == 200) {
                    msg.arg2 = 1;
                    // Both tag 1 and tag 2 replies are parsed with the cancel-reason parser; for
                    // tag 2 only the status and message are read.
                    msg.obj = BeanFactory.parseCityHunterCancelReason(result);
                } else {
                    msg.arg2 = 0;
                }
            }
            // The Handler was created while the activity was constructed, so it is bound to the
            // main looper and handleMessage runs where views may be touched.
            handler.sendMessage(msg);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                Utility.showToast(CityHunterOrderCancelReasonActivity.this, R.string.toast_error_network);
            } else if (msg.arg1 == 1 || msg.arg1 == 2) {
                // Hidden before the result is examined, so a failed HTTP code or a null bean still
                // removes the loading view.
                loadAnimationView.setVisibility(View.GONE);
                if (msg.arg2 == 1) {
                    NetCityHunterBase base = (NetCityHunterBase) msg.obj;
                    if (base != null) {
                        // Status 0 is the only success value; any other status shows the server's
                        // message and leaves the screen open.
                        if (base.status == 0) {
                            if (msg.arg1 == 1) {
                                adapter = new CityHunterOrderCancelAdapter(cancelReasonRecyclerView, CityHunterOrderCancelReasonActivity.this, (NetCityHunterCancelReason) base.data);
                                adapter.setSubmitOnClickListener(new CityHunterOrderCancelAdapter.SubmitOnClickListener() {
                                    @Override
                                    public void onSubmit(int position, String reason) {
                                        // A submit is refused only when no row is chosen (-1) and
                                        // the text is empty; for example position -1 with reason
                                        // "late" is still sent.
                                        if (position == -1 && TextUtils.isEmpty(reason)) {
                                            Utility.showToast(getApplicationContext(), R.string.toast_no_choose_cancel_reason);
                                        } else {
                                            // Shown again while the tag 2 request runs; the tag 2
                                            // reply hides it.
                                            loadAnimationView.setVisibility(View.VISIBLE);
                                            netManager.cancelOrderWithReason(orderId, position, reason, eventListener, 2);
                                        }
                                    }
                                });
                                cancelReasonRecyclerView.setAdapter(adapter);
                                // Stored only after a successful tag 1 reply, so the complaint
                                // link works from then on.
                                tel = ((NetCityHunterCancelReason) base.data).tel;
                            } else if (msg.arg1 == 2) {
                                loadAnimationView.setVisibility(View.GONE);
                                setResult(RESULT_OK);
                                // The caller gets RESULT_OK only on this path; the back button
                                // finishes without setting a result.
                                finish();
                            }
                        } else {
                            Utility.showToastMessage(getApplicationContext(), base.message);
                        }
                    }
                }
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        complainView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!TextUtils.isEmpty(tel)) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call
                    // itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            }
        });
    }
}
