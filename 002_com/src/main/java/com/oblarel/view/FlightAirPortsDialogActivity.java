/*
 * Lets the user choose a departure and arrival airport pair for a flight passed in the intent. It
 * parses the flight's airport info into a list and builds one label for every pair i<j, plus a
 * parallel "i-j" index string. A tap writes the chosen names and codes back into the flight, and
 * mode then decides what happens next. Mode 0 aligns the trip start and closes. Mode 1 aligns the
 * trip end and then requests flight info. Mode 2 only requests flight info. The reply goes from
 * listener to handler as a Message, which hides the progress and then either closes the screen or
 * shows a prompt.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetJourneyManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

import java.net.HttpURLConnection;
import java.util.List;

public class FlightAirPortsDialogActivity extends BaseActivity {

    private Activity activity;
    private Flight flight;
    /**
     * Read from the "mode" extra and -1 when absent; in that case a tap still rewrites the
     * flight's airports but takes none of the three branches.
     */
    private int mode;
    private List<Flight> flights;
    private RelativeLayout progressLayout;
    private ListView airportsList;
    private NetJourneyManager journeyManager;
    /**
     * Parallel to the adapter's labels: the entry at list position p is "i-j", the two indexes
     * into flights for that row.
     */
    private String[] pairIndexes;
    private final int unsetValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flight_airports_dailog_activity);

        activity = this;
        journeyManager = new NetJourneyManager(this);
        readIntent();
        initAirports();
        setupItemClick();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            flight = intent.getParcelableExtra("flight");
            mode = intent.getIntExtra("mode", unsetValue);
        }
    }

    private void initAirports() {
        airportsList = (ListView) findViewById(R.id.lvFlightAirPorts);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        //处理地点拼接和保存索引
        String depatureCity = flight != null ? flight.airportsInfo : "";
        flights = BeanFactory.parseFlightListSimple(depatureCity);
        int count = flights.size();
        StringBuffer pairs = new StringBuffer();
        StringBuffer indexes = new StringBuffer();
        // Only the earlier-to-later order is produced. Example: airports A, B, C give "A - B;A -
        // C;B - C;" and "0-1;0-2;1-2;", so there are three rows. With fewer than two airports
        // there are none.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                pairs.append(flights.get(i).displayName + " - " + flights.get(j).displayName);
                pairs.append(";");
                indexes.append(i + "-" + j);
                indexes.append(";");
            }
        }
        // The empty guard matters because "".split(";") returns one empty element, which would
        // show a blank row; a trailing ";" produces no extra element.
        final String[] airports = pairs.length() == 0 ? new String[0] : pairs.toString().split(";");
        pairIndexes = indexes.length() == 0 ? new String[0] : indexes.toString().split(";");
        airportsList.setAdapter(new ArrayAdapter<String>(this, R.layout.flight_airports_list_item, airports));

    }

    public void setupItemClick() {
        airportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pairIndexes directly because both arrays come from the same
                // loop. Example: position 1 gives "0-2", so from=0 and to=2.
                String[] index = pairIndexes[position].split("-");
                int from = Integer.parseInt(index[0]);
                int to = Integer.parseInt(index[1]);
                flight.departureAirportName = flights.get(from).airportName;
                flight.airportName = flights.get(to).airportName;
                flight.departureCode = flights.get(from).code;
                flight.arrivalCode = flights.get(to).code;

                // Mode 0 finishes without any network request; the flight is handed to
                // CurrentTripCenter as the trip start with pointType 1.
                if (mode == 0) {
                    flight.isTripStart = true;
                    flight.pointType = 1;
                    flight.needsAirportSelection = false;
                    CurrentTripCenter.getInstance(activity).alignTripStartWithFlight(flight);
                    activity.finish();
                } else if (mode == 1) {
                    flight.needsAirportSelection = false;
                    CurrentTripCenter.getInstance(activity).alignTripEndWithFlight(flight);
                    requestJourney();
                } else if (mode == 2) {
                    requestJourney();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Packs the result into a Message. arg1 is the request type, or -1 when result is 0
     * (communication failure). For type 13, arg2 is 1 on HTTP 200; otherwise it is 0 and obj holds
     * the parsed prompt. Example: result 500 with code 13 gives arg1 13, arg2 0 and the prompt in
     * obj.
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
     * Created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread that instantiates the activity; messages whose arg1 is neither -1 nor
     * 13 are ignored.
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
                if (msg.arg2 == 1) {
                    // Only mode 2 reports RESULT_OK to the caller; mode 1 finishes with the
                    // default result.
                    if (mode == 2) {
                        //replace情况下修改返回码
                        setResult(RESULT_OK);
                    }
                    activity.finish();
                } else {
                    String prompt = (String) msg.obj;
                    Utility.showToastMessage(getApplicationContext(), prompt);
                }
            }
        }
    };

    /**
     * Type 13 is the same value that listener and handler test for; the airport codes are sent as
     * strings.
     */
    public void requestJourney() {
        //loading
        progressLayout.setVisibility(RelativeLayout.VISIBLE);
        journeyManager.getFlightInfo(flight.netId, String.valueOf(flight.departureCode), String.valueOf(flight.arrivalCode), 13, listener);
    }

    private void hideProgress() {
        progressLayout.setVisibility(RelativeLayout.GONE);
    }
}
