/*
 * Collects free-text departure and arrival cities for a flight passed in the intent. Confirm
 * requires both fields to be non-empty, stores them in the flight, and then acts on mode. Mode 0
 * sets the flight as the trip start and closes. Mode 1 sets it as the trip end and requests flight
 * info. Mode 2 only requests flight info. The request reply goes from listener to handler, which
 * hides the progress and closes on success (with RESULT_OK in mode 2) or shows a toast otherwise.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetJourneyManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

import java.net.HttpURLConnection;

public class FlightInfoDialogActivity extends BaseActivity {
    private Activity activity;
    private Flight flight;
    /**
     * Defaults to -1 when the extra is missing; confirm then stores the cities but neither closes
     * nor sends a request.
     */
    private int mode;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private EditText departureCity;
    private EditText arrivalCity;
    private RelativeLayout progressLayout;
    private NetJourneyManager journeyManager;
    private final int unsetValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flight_complement_info);

        activity = this;
        journeyManager = new NetJourneyManager(this);
        readIntent();
        findViews();
        setupButtons();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            flight = intent.getParcelableExtra("flight");
            mode = intent.getIntExtra("mode", unsetValue);
        }
    }

    private void findViews() {
        confirmButton = (ImageView) findViewById(R.id.btn_flight_info_confirm);
        cancelButton = (ImageView) findViewById(R.id.btn_flight_info_cancel);
        departureCity = (EditText) findViewById(R.id.etDepartureCity);
        arrivalCity = (EditText) findViewById(R.id.etArrivalCity);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
    }

    public void setupButtons() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input made only of spaces count as empty, so it triggers the
                // "fill in all fields" toast.
                final String departure = departureCity.getText().toString().trim();
                final String arrival = arrivalCity.getText().toString().trim();
                if (departure.isEmpty() || arrival.isEmpty()) {
                    Utility.showToast((Context) activity, R.string.toast_no_input_all);
                } else {
                    //记录出发、目的地
                    flight.departureCity = departure;
                    flight.arrivalCity = arrival;

                    // Mode 0 marks the flight as the trip start with pointType 2 and finishes
                    // without a network call.
                    if (mode == 0) {
                        flight.isTripStart = true;
                        flight.pointType = 2;
                        CurrentTripCenter.getInstance(getApplicationContext()).alignTripStartWithFlight(flight);
                        finish();
                    } else if (mode == 1) {
                        CurrentTripCenter.getInstance(getApplicationContext()).alignTripEndWithFlight(flight);
                        requestJourney();
                    } else if (mode == 2) {
                        requestJourney();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Turns the HTTP result into a Message: arg1 is -1 when result is 0, otherwise the request
     * type. For type 13, arg2 is 1 on HTTP 200; otherwise it is 0 with the server prompt in obj.
     */
    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int type) {

        }

        @Override
        public void onReturnValues(String response, int code, int result) {
            Message msg = new Message();
            msg.arg1 = code;
            if (result == 0) {
                //通信失败处理
                msg.arg1 = -1;
            } else if (code == 13) {
                if (result == HttpURLConnection.HTTP_OK) {
                    //请求飞行信息成功
                    msg.arg2 = 1;
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(response);
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] response, int type, int result) {
        }
    };

    /**
     * Bound to the looper of the thread that created the activity. Any arg1 other than -1 or 13 is
     * ignored, so the progress stays visible for other request types.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                //通信失败处理
                hideProgress();
                Utility.showToast((Context) activity, R.string.toast_error_network);
            } else if (msg.arg1 == 13) {
                //通信成功处理
                hideProgress();
                if(msg.arg2 == 1) {
                    if (mode == 2) {
                        //replace情况下修改返回码
                        setResult(RESULT_OK);
                    }
                    activity.finish();
                } else {
                    final String prompt = (String) msg.obj;
                    Utility.showToastMessage(getApplicationContext(), prompt);
                }
            }
        }
    };

    /**
     * Sends the typed city names rather than airport codes, under request type 13, which the
     * listener and handler match on.
     */
    public void requestJourney() {
        //loading
        progressLayout.setVisibility(RelativeLayout.VISIBLE);
        journeyManager.getFlightInfo(flight.netId, flight.departureCity, flight.arrivalCity, 13, listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void hideProgress() {
        progressLayout.setVisibility(RelativeLayout.GONE);
    }
}
