/*
 * Lets the user choose a hotel POI, check-in and check-out dates, a currency and a price, and
 * saves them as a hotel of a trip, either as a new hotel or as a change to the hotel passed in.
 * onCreate reads the intent extras, picks the trip being edited or the current trip from
 * CurrentTripCenter, and then calls initViews and bindListeners. Saving writes through tripCenter
 * and, for a trip being edited, also calls NetJourneyManager. netListener turns server replies
 * into Messages for resultHandler, which closes the progress dialog, shows toasts and finishes.
 * checkInDate, checkOutDate and their cached year, month and day ints are shared by the date
 * pickers, the conflict dialogs and the two view updaters.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblarel.map.MapUtil;
import com.oblarel.R;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetJourneyManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TripAddHotelActivity extends BaseActivity {

    /**
     * The same object as this, kept so that anonymous listeners and threads can use the activity
     * as a Context and call finish on it.
     */
    Activity hostActivity;
    
    /**
     * Taken from the "mode" extra, with 0 when absent. The value 20 shows the sync button and
     * sends saving down the path that changes originalHotel instead of adding a hotel.
     */
    int mode;
    
    private ImageButton backButton;
    
    private TextView titleText;
    
    /**
     * Shown only in mode 20. It is disabled while a sync delete runs and enabled again when that
     * delete fails.
     */
    ImageView syncButton;
    
    private Button nameButton;
    
    /**
     * Built on the first tap that finds an unverified POI and reused on later taps.
     */
    PopDialog poiPopDialog;
    
    private RelativeLayout checkInLayout;
    
    private RelativeLayout checkOutLayout;
    
    private TextView checkInWeekText;
    
    private TextView checkInMonthText;
    
    private TextView checkInDayText;
    
    private TextView checkOutWeekText;
    
    private TextView checkOutMonthText;
    
    private TextView checkOutDayText;
    
    private Spinner currencySpinner;
    
    /**
     * Holds the codes from R.array.currency_array; getPosition maps a stored currency code to the
     * spinner index to select.
     */
    ArrayAdapter<CharSequence> currencyAdapter;
    
    EditText priceEdit;
    
    ImageButton saveButton;
    
    /**
     * Cached copies of checkInDate's fields, refreshed only by updateCheckInView. They seed the
     * check-in picker and are what the conflict dialog's cancel button restores.
     */
    int checkInDayOfMonth;
    
    int checkInYear;
    
    int checkInMonthIndex;
    
    /**
     * Cached copies of checkOutDate's fields, refreshed only by updateCheckOutView, used as the
     * picker start date and as the rollback target on cancel.
     */
    int checkOutDayOfMonth;
    
    int checkOutYear;
    
    int checkOutMonthIndex;
    
    AlertDialog checkInConflictDialog;
    
    AlertDialog checkOutConflictDialog;
    
    /**
     * Starts as "CNY", is replaced by the saved preference in add mode, and then follows the
     * spinner; save copies it into editedHotel.currency.
     */
    String currencyCode = "CNY";
    
    /**
     * Read from the "trip" extra and used only to start TripSettingDialogActivity when no target
     * trip exists.
     */
    Trip selectedTrip;
    
    /**
     * The trip the hotel is saved into: the edit trip when editTrip is set, otherwise the current
     * trip. When it is null, saving starts trip creation.
     */
    Trip targetTrip;
    
    CurrentTripCenter tripCenter;
    
    private String weekdayText;
    
    /**
     * Comes from the "net_poi" extra, from tripCenter.getPoi in edit mode, or from a chooser
     * result. Save refuses to run while it is null.
     */
    NetPoi selectedPoi;
    
    /**
     * The hotel being edited, or null when adding. The sync button and mode-20 saves read its
     * fields directly.
     */
    Hotel originalHotel;
    
    /**
     * A hotel that tripCenter.findHotel matches to editedHotel. When the edited hotel is merged,
     * resultHandler moves tracks onto this hotel's POI.
     */
    Hotel existingHotel;
    
    Calendar checkInDate;
    
    Calendar checkOutDate;
    
    /**
     * Starts as the current instant, time of day included, and becomes checkinTime when that is
     * set in add mode; the conflict checks in the pickers compare against it.
     */
    Calendar today;
    
    /**
     * Taken from the "checkin_time" extra and 0 when absent; any positive value turns on the
     * conflict dialogs in both date pickers.
     */
    long checkinTime;
    
    /**
     * Looks up a server id when a hotel's own netId is 0.
     */
    NetIdDBManager netIdDbManager;
    
    ProgressDialog progressDialog;
    
    AlertDialog netSyncDialog;
    
    /**
     * Rebuilt on every save tap. onActivityResult for request 2 and the code-24 reply in
     * netListener read it afterwards, so it must hold the last hotel saved.
     */
    Hotel editedHotel;
    
    /**
     * Created in onCreate only when editTrip is set. The delete threads create their own instance
     * before each call.
     */
    NetJourneyManager journeyManager;
    
    /**
     * From the "isEditTrip" extra. When true, every add or update is also sent to the server and
     * the activity finishes only when the reply arrives.
     */
    boolean editTrip;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trip_add_hotel);
        
        // tripCenter must be set before initViews, because edit mode uses it there to look up the
        // hotel's POI.
        tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        this.hostActivity = this;
        mode = getMode();

        // 获取传递的参数
        Intent intent = getIntent();
        // Both helpers are created before the extras are read, so the sync and save paths can use
        // them whatever the intent holds.
        netIdDbManager = new NetIdDBManager(this);
        progressDialog = new ProgressDialog(this);
        if (intent != null) {
            selectedTrip = intent.getParcelableExtra("trip");
            originalHotel = intent.getParcelableExtra("hotel");
            selectedPoi = intent.getParcelableExtra("net_poi");
            // A missing extra gives 0, which leaves today unchanged and the date conflict dialogs
            // switched off.
            checkinTime = intent.getLongExtra("checkin_time", 0);
            editTrip = intent.getBooleanExtra("isEditTrip", false);
        }
        
        if (editTrip) {
            targetTrip = tripCenter.getEditTrip();
            
            journeyManager = new NetJourneyManager(hostActivity);
        } else {
            targetTrip = tripCenter.getCurrentTrip();
        }

        // today keeps the time of day, but both stay dates below are built at midnight from its
        // day fields.
        today = Calendar.getInstance();
        
        checkInDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        
        // Day + 1 relies on GregorianCalendar being lenient: on 31 January the day becomes 32,
        // which normalizes to 1 February.
        checkOutDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH) + 1);
        
        // initViews must run before bindListeners, because the listeners are set on the views it
        // finds, and it may replace the two dates the pickers read.
        initViews();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Reads the "mode" extra again from the intent, with 0 when it is absent.
     */
    private int getMode() {
        return getIntent().getIntExtra("mode", 0);
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        nameButton = (Button)findViewById(R.id.hotel_name_button);

        // 返回键
        backButton = (ImageButton)findViewById(R.id.btn_back);

        // 标题
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(R.string.hotel_add);

        saveButton = (ImageButton)findViewById(R.id.btn_save);
        // The save button is made visible here, so the shared title bar can keep it hidden on
        // other screens.
        saveButton.setVisibility(View.VISIBLE);
        
        syncButton = (ImageView)findViewById(R.id.btn_sync);
        
        checkInLayout = (RelativeLayout)findViewById(R.id.check_in_layout);
        
        checkOutLayout = (RelativeLayout)findViewById(R.id.check_out_layout);
        
        checkInWeekText = (TextView)findViewById(R.id.check_in_week_text);

        checkInMonthText = (TextView)findViewById(R.id.check_in_month_text);

        checkInDayText = (TextView)findViewById(R.id.check_in_day_text);

        checkOutWeekText = (TextView)findViewById(R.id.check_out_week_text);

        checkOutMonthText = (TextView)findViewById(R.id.check_out_month_text);

        checkOutDayText = (TextView)findViewById(R.id.check_out_day_text);
        
        this.currencySpinner = (Spinner)findViewById(R.id.cost_currency_spinner);
        currencyAdapter = ArrayAdapter.createFromResource(this,
                R.array.currency_array, android.R.layout.simple_spinner_item);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);
        
        priceEdit = (EditText)findViewById(R.id.cost_value);
        // Every edit of the price goes through watcher, which keeps the text at eight characters
        // or fewer.
        priceEdit.addTextChangedListener(new watcher());
        
        // 编辑酒店信息
        if (originalHotel != null) {
            // Edit mode: the form is filled from originalHotel, and the default dates are
            // overwritten by the stored ones.
            nameButton.setText(originalHotel.name);
            
            // A zero or negative fee leaves the box empty; a fee of 120.5 is shown as "120.50".
            if (originalHotel.fee > 0.00) {
                DecimalFormat format = new DecimalFormat("0.00");
                priceEdit.setText(format.format(originalHotel.fee));
            }
            
            // The stored millis replace the defaults, so the pickers and the conflict rollback
            // start from the hotel's own dates.
            checkInDate.setTimeInMillis(originalHotel.checkInDate);
            
            checkOutDate.setTimeInMillis(originalHotel.checkOutDate);
            
            currencySpinner.setSelection(currencyAdapter.getPosition(originalHotel.currency));
            
            if (selectedPoi == null) {
                // In edit mode without a "net_poi" extra, the POI is looked up through
                // originalHotel.poiId, because saving refuses to run without a POI.
                selectedPoi = tripCenter.getPoi(originalHotel.poiId);
            }
            
            // Set last in this branch, so it replaces the add title set earlier in initViews.
            titleText.setText(R.string.hotel_edit);
        } // 添加酒店
        else if (selectedPoi != null) {
            // Add mode with a POI passed in: the price starts empty and the currency comes from
            // the last saved default.
            nameButton.setText(selectedPoi.name);
            
            priceEdit.setText("");
            
            
            // With a check-in time of 15:30 on 10 May, today becomes that instant, check-in
            // becomes 10 May 00:00 and check-out 11 May 00:00. Picking 11 May for check-in is then
            // after today and opens the conflict dialog.
            if (checkinTime > 0) {
                today.setTimeInMillis(checkinTime);
                
                checkInDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH));
                
                checkOutDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH) + 1);
            }

            // Reads the value that saveCurrency writes on each save, falling back to "CNY" on
            // first use.
            SharedPreferences preference = getSharedPreferences("application", MODE_PRIVATE);
            currencyCode = preference.getString("currency", "CNY");
            currencySpinner.setSelection(currencyAdapter.getPosition(currencyCode));
        }
        
        if (mode == 20) {
            syncButton.setVisibility(View.VISIBLE);
        }
        
        // Fills the date labels and the cached ints the pickers start from; without this the
        // pickers would open at year 0.
        updateCheckInView();
        updateCheckOutView();
    }
    
    private void bindListeners() {
        // Leaves without saving; nothing typed into the form is kept.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }

        });
        
        // Asks for confirmation and then deletes the edited hotel; the dialog is built on the
        // first tap and reused.
        syncButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (netSyncDialog == null) {
                    netSyncDialog = new OblaRelAlertDialog(hostActivity);
                    netSyncDialog.setMessage(getString(R.string.net_sync_tip));
                    netSyncDialog.setTitle(getString(R.string.dialog_tip));
                    netSyncDialog.setIcon(0);
                    netSyncDialog.setButton(OblaRelAlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    netSyncDialog.dismiss();
                                }
                            });
                    netSyncDialog.setButton(OblaRelAlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Disabled until resultHandler reports failure; on success the
                                    // activity finishes instead.
                                    syncButton.setEnabled(false);
                                    
                                    // The progress check stops a second delete thread from
                                    // starting while one is still running.
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                        // The server id lookup reads the database, so it runs on a
                                        // worker thread and reports back through resultHandler.
                                        Thread thread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                long netId = originalHotel.netId;
                                                // A netId of 0 means the hotel has no server id
                                                // stored on itself, so the id is looked up by local
                                                // id.
                                                if (netId == 0) {
                                                    netId = netIdDbManager.getNetId(originalHotel.id, 4);
                                                }
                                                
                                                Logger.e("get net id = " + netId);
                                                
                                                // -1 means no server copy exists: the hotel is
                                                // deleted locally and reported as code 21, with arg2
                                                // set to 1 on success and 0 on failure.
                                                if (netId == -1) {
                                                    Message msg = new Message();
                                                    msg.arg1 = 21;
                                                    if (tripCenter.deleteHotel(originalHotel)) {
                                                        msg.arg2 = 1;
                                                    } else {
                                                        msg.arg2 = 0;
                                                    }
                                                    resultHandler.sendMessage(msg);
                                                } else {
                                                    // A server copy exists: it is deleted remotely with
                                                    // request code 20, and netListener removes the local
                                                    // row only on status 200.
                                                    journeyManager = new NetJourneyManager(hostActivity);
                                                    journeyManager.deleteHotel(netId, 20, netListener);
                                                }
                                            }
                                            
                                        });
                                        
                                        thread.start();
                                    }
                                }
                            });
                }
                
                // The dialog is shown only if it is not already up, so repeated taps do not stack
                // it.
                if (!netSyncDialog.isShowing()) {
                    netSyncDialog.show();
                    
                    Logger.e("show dialog");
                }
            }
            
        });
        

        // Builds editedHotel from the POI and the form, then adds it, merges it with a matching
        // hotel, updates originalHotel, or starts trip creation when there is no target trip.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedPoi == null) {
                    Utility.showToast(hostActivity, R.string.hotel_empty);
                } else {
                    // The button is enabled again at the end of this handler, or in
                    // onActivityResult after trip creation.
                    saveButton.setEnabled(false);
                    
                    // A fresh Hotel is built on each tap; its name, hotel id and verified flag
                    // come from selectedPoi, not from the button text.
                    editedHotel = new Hotel();
                    editedHotel.name = selectedPoi.name;
                    editedHotel.hotelId = selectedPoi.netId;
                    editedHotel.hotelVerified = selectedPoi.verified;
                    editedHotel.checkInDate = checkInDate.getTimeInMillis();
                    editedHotel.checkOutDate = checkOutDate.getTimeInMillis();
                    editedHotel.currency = currencyCode;
                    
                    // This must run after editedHotel.currency is assigned, because it persists that
                    // value as the default currency for the next added hotel.
                    saveCurrency();

                    // An empty box leaves fee unassigned. Text that fails to parse is only logged
                    // and also leaves fee unassigned.
                    String costString = priceEdit.getText().toString();
                    if (!costString.isEmpty()) {
                        try {
                            editedHotel.fee = Double.parseDouble(costString);
                        } catch (NumberFormatException e) {
                            Logger.e("invalid price = " + costString);
                        }
                    }
                    // Every saved hotel is flagged for upload; only a successful server reply in
                    // netListener clears the flag.
                    editedHotel.needUpload = true;
                    
                    // The target trip's id is copied onto both the POI and the hotel so that both
                    // rows belong to that trip.
                    if (targetTrip != null) {
                        int tripId = targetTrip.id;
                        selectedPoi.tripId = tripId;
                        editedHotel.tripId = tripId;
                        
                        // Outside mode 20 this is an add: a hotel matching editedHotel is reused,
                        // otherwise a new POI and hotel are inserted.
                        if (mode != 20) {
                            // 操作Hotel表
                            existingHotel = tripCenter.findHotel(editedHotel);
                            
                            long hotelId = 0;
                            if (existingHotel == null) {
                                // 操作POI表
                                long poiId = tripCenter.addPoi(selectedPoi);
                                // When addPoi returns 0 or less, the hotel is still saved, but
                                // poiId is not set.
                                if (poiId > 0) {
                                    editedHotel.poiId = poiId;
                                    selectedPoi.id = poiId;
                                }
                                
                                hotelId = tripCenter.saveHotel(editedHotel);
                                
                                // The local id from saveHotel is put on editedHotel so that the
                                // code-24 reply can update or delete that same row.
                                if (editTrip) {
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                        editedHotel.id = (int)hotelId;
                                        
                                        journeyManager.addHotel(targetTrip.netId, editedHotel, 
                                                24, netListener);
                                    }
                                }
                            } else {
                                // The matched hotel keeps its own id, POI and dates; only its fee,
                                // currency and name take the new values.
                                selectedPoi.id = existingHotel.poiId;
                                hotelId = existingHotel.id;
                                existingHotel.fee = editedHotel.fee;
                                existingHotel.currency = editedHotel.currency;
                                existingHotel.name = editedHotel.name;
                                existingHotel.needUpload = true;
                                
                                // 更新POI信息
                                tripCenter.updatePoi(selectedPoi);
                                
                                // On a trip being edited, the local row is updated before the
                                // upload, so the change stays even when the request fails.
                                if (editTrip) {
                                    tripCenter.updateHotel(existingHotel);
                                    
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                        // The code 25 reply marks originalHotel as uploaded.
                                        originalHotel = existingHotel;
                                        journeyManager.updateHotel(existingHotel.netId, existingHotel, 
                                                25, netListener);
                                    }
                                } else {
                                    // 更新Hotel信息
                                    tripCenter.updateHotel(existingHotel);
                                }
                            }
                            
                            // Only the offline add path finishes here. When editTrip is set,
                            // resultHandler finishes after the code 24 or 25 reply.
                            if (hotelId > 0 && !editTrip) {
                                Intent i = new Intent();
                                // Other screens receive the saved POI through the "action_add_poi"
                                // broadcast, and the caller gets it as the result.
                                i.setAction("action_add_poi");
                                i.putExtra("net_poi", selectedPoi);
                                sendBroadcast(i);
                                
                                Intent result = new Intent();
                                result.putExtra("net_poi", selectedPoi);
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        } else {
                            // Mode 20 with the same hotel and dates: only currency or fee can
                            // differ, so the row is updated in place.
                            if (editedHotel.hotelId == originalHotel.hotelId 
                                    && editedHotel.checkInDate == originalHotel.checkInDate 
                                    && originalHotel.checkOutDate == editedHotel.checkOutDate) {
                                if (!originalHotel.currency.equals(editedHotel.currency) 
                                        || originalHotel.fee != editedHotel.fee) {
                                    originalHotel.currency = editedHotel.currency;
                                    originalHotel.fee = editedHotel.fee;
                                    originalHotel.needUpload = true;
                                    if (editTrip) {
                                        tripCenter.updateHotel(originalHotel);
                                        
                                        if (!progressDialog.isShowing()) {
                                            progressDialog.show();
                                            journeyManager.updateHotel(originalHotel.netId, originalHotel, 
                                                    25, netListener);
                                        }
                                    } else {
                                        if (tripCenter.updateHotel(originalHotel)) {
                                            finish();
                                        }
                                    }
                                } else {
                                    finish();
                                }
                            } else {
                                // existingHotel is set here before the thread starts. The 22 and
                                // 23 replies in resultHandler read existingHotel.poiId to move tracks
                                // onto it.
                                existingHotel = tripCenter.findHotel(editedHotel);
                                // Another hotel already matches the new values, so the original is
                                // deleted, locally as code 23 or remotely as request 22, and
                                // resultHandler then moves its tracks.
                                if (existingHotel != null) {
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                        Thread thread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                long netId = originalHotel.netId;
                                                if (netId == 0) {
                                                    netId = netIdDbManager.getNetId(originalHotel.id, 4);
                                                }
                                                
                                                Logger.e("get net id = " + netId);
                                                
                                                if (netId == -1) {
                                                    Message msg = new Message();
                                                    msg.arg1 = 23;
                                                    if (tripCenter.deleteHotel(originalHotel)) {
                                                        msg.arg2 = 1;
                                                    } else {
                                                        msg.arg2 = 0;
                                                    }
                                                    resultHandler.sendMessage(msg);
                                                } else {
                                                    journeyManager = new NetJourneyManager(hostActivity);
                                                    journeyManager.deleteHotel(netId, 22, netListener);
                                                }
                                            }
                                            
                                        });
                                        
                                        thread.start();
                                    }
                                } else {
                                    // No other hotel matches: originalHotel is rewritten in place,
                                    // keeping its own POI row, which updatePoi then refreshes from
                                    // selectedPoi.
                                    selectedPoi.id = originalHotel.poiId;
                                    
                                    originalHotel.checkInDate = editedHotel.checkInDate;
                                    originalHotel.checkOutDate = editedHotel.checkOutDate;
                                    originalHotel.currency = editedHotel.currency;
                                    originalHotel.fee = editedHotel.fee;
                                    originalHotel.needUpload = true;
                                    originalHotel.name = selectedPoi.name;
                                    originalHotel.hotelId = selectedPoi.netId;
                                    originalHotel.hotelVerified = selectedPoi.verified;
                                    
                                    // 更新POI信息
                                    tripCenter.updatePoi(selectedPoi);
                                    
                                    if (editTrip) {
                                        tripCenter.updateHotel(originalHotel);
                                        
                                        if (!progressDialog.isShowing()) {
                                            progressDialog.show();
                                            journeyManager.updateHotel(originalHotel.netId, originalHotel, 
                                                    25, netListener);
                                        }
                                    } else {
                                        // 更新Hotel信息
                                        if (tripCenter.updateHotel(originalHotel)) {
                                            finish();
                                        }
                                    }
                                }
                            }
                        }
                        
                    } else {
                        // No target trip: the POI is broadcast as "action_poi", and
                        // TripSettingDialogActivity is started with request 2. onActivityResult
                        // then saves editedHotel into the new trip.
                        Intent i = new Intent();
                        i.setAction("action_poi");
                        i.putExtra("net_poi", selectedPoi);
                        sendBroadcast(i);
                        
                        Intent intent = new Intent(hostActivity, TripSettingDialogActivity.class);
                        intent.putExtra("current_trip", selectedTrip);
                        hostActivity.startActivityForResult(intent, 2);
                    }
                    
                    // Runs as soon as the tap is handled, while any upload or delete started above
                    // is still pending.
                    saveButton.setEnabled(true);
                }
            }
            
        });
        
        // Check-in picker. The chosen date is written into checkInDate first, and is then either
        // confirmed, or held back by the conflict dialog.
        checkInLayout.setOnClickListener(new OnClickListener() {
            
            DatePickerDialog datePicker;
            
            @Override
            public void onClick(View v) {
                // show() does not block, so the layout is enabled again right away; disabling it
                // only covers the time spent building the dialog.
                v.setEnabled(false);
                datePicker = new DatePickerDialog(hostActivity, R.style.OblaRelDialogTheme, 
                        new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        checkInDate.set(Calendar.YEAR, year);
                        checkInDate.set(Calendar.MONTH, monthOfYear);
                        checkInDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        
                        // If the date moves past today, the conflict dialog decides.
                        // updateCheckInView is not called, so the cached ints still hold the old
                        // date for a cancel.
                        if (checkinTime > 0 && checkInDate.after(today)) {
                            showCheckInConflictDialog();
                        } else {
                            updateCheckInView();
                            
                            // 同时将离店时间设置到入住时间的下一天
                            if (checkInDate.after(checkOutDate) || checkInDate.equals(checkOutDate)) {
                                // Picking 31 January with check-out on 30 January sets check-out
                                // day 32, which the lenient calendar turns into 1 February.
                                checkOutDate.set(Calendar.YEAR, year);
                                checkOutDate.set(Calendar.MONTH, monthOfYear);
                                checkOutDate.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
                                updateCheckOutView();
                            }
                        }
                    }
                    
                }, checkInYear, checkInMonthIndex, checkInDayOfMonth);
                datePicker.show();
                v.setEnabled(true);
            }
        });
        
        // 离店时间设置
        checkOutLayout.setOnClickListener(new OnClickListener() {

            DatePickerDialog datePicker;
            
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                datePicker = new DatePickerDialog(hostActivity, R.style.OblaRelDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        checkOutDate.set(Calendar.YEAR, year);
                        checkOutDate.set(Calendar.MONTH, monthOfYear);
                        checkOutDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        
                        // With checkinTime set, moving check-out before today opens the conflict
                        // dialog instead of updating the labels.
                        if (checkinTime > 0 && checkOutDate.before(today)) {
                            showCheckOutConflictDialog();
                        } else {
                            updateCheckOutView();
                            
                            // 同时将入住时间设置到离店时间的前一天
                            if (checkInDate.after(checkOutDate) || checkInDate.equals(checkOutDate)) {
                                // Picking 1 March for check-out with check-in on the same day sets
                                // check-in day 0, which normalizes to the last day of February.
                                checkInDate.set(Calendar.YEAR, year);
                                checkInDate.set(Calendar.MONTH, monthOfYear);
                                checkInDate.set(Calendar.DAY_OF_MONTH, dayOfMonth - 1);
                                updateCheckInView();
                            }
                        }
                    }

                }, checkOutYear, checkOutMonthIndex, checkOutDayOfMonth);

                datePicker.show();
                v.setEnabled(true);
            }
        });
        
        nameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unverified POI offers a search or a manual entry; a verified or missing POI
                // goes straight to the chooser.
                if (selectedPoi != null && selectedPoi.verified == false) {
                    if (poiPopDialog == null) {
                        String[] items = new String[] {
                            getString(R.string.net_search), getString(R.string.manual_add)
                        };
                        poiPopDialog = new PopDialog(hostActivity, null, items);
                        poiPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                                // Position 0 is the search entry; the other entry opens the
                                // add-POI screen with request 1, so its result is handled like a
                                // chooser pick.
                                if (pos == 0) {
                                    openPoiChooser();
                                } else {
                                    Intent i = new Intent();
                                    // MapUtil.isGoogleMapMode() selected the add-POI screen of the
                                    // map in use; the Google one is not in the app, so both open
                                    // the AMap screen.
                                    if (MapUtil.isGoogleMapMode()){
                                        i.setClass(hostActivity, AMapAddPoiActivity.class);
                                    }
                                    else{
                                        i.setClass(hostActivity, AMapAddPoiActivity.class);
                                    }
                                    
                                    i.putExtra("net_poi", selectedPoi);
                                    hostActivity.startActivityForResult(i, 1);
                                }
                                // The popup is dismissed after either choice and stays built for
                                // the next tap.
                                poiPopDialog.dismiss();
                            }
                            
                        });
                    }
                    
                    if (!poiPopDialog.isShowing()) {
                        poiPopDialog.show();
                    }
                } else {
                    openPoiChooser();
                }
            }
            
        });
        
        // The spinner is the only source of currencyCode after start-up, so the value read at save
        // time is the last selection made.
        currencySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                currencyCode = currencyAdapter.getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
            
    }

    
    /**
     * Asks whether to keep a check-in date after today. Cancel restores the cached date, and OK
     * commits it and pushes check-out past it.
     */
    public void showCheckInConflictDialog() {
        if (checkInConflictDialog == null) {
            checkInConflictDialog = new OblaRelAlertDialog(hostActivity);
            checkInConflictDialog.setMessage(getString(R.string.change_hotel_time_after_checkin_tip));
            checkInConflictDialog.setTitle(getString(R.string.dialog_tip));
            checkInConflictDialog.setIcon(0);
            checkInConflictDialog.setButton(OblaRelAlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), 
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cached ints still hold the last confirmed date, because the
                            // picker skipped updateCheckInView before opening this dialog.
                            checkInDate.set(Calendar.YEAR, checkInYear);
                            checkInDate.set(Calendar.MONTH, checkInMonthIndex);
                            checkInDate.set(Calendar.DAY_OF_MONTH, checkInDayOfMonth);
                            checkInConflictDialog.dismiss();
                        }
                        
                    });

            checkInConflictDialog.setButton(OblaRelAlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), 
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming refreshes the labels and the cache, then gives check-out
                            // the next day when the range has become empty.
                            updateCheckInView();
                            // 同时将离店时间设置到入住时间的下一天
                            if (checkInDate.after(checkOutDate) || checkInDate.equals(checkOutDate)) {
                                checkOutDate.set(Calendar.YEAR, checkInDate.get(Calendar.YEAR));
                                checkOutDate.set(Calendar.MONTH, checkInDate.get(Calendar.MONTH));
                                checkOutDate.set(Calendar.DAY_OF_MONTH, checkInDate.get(Calendar.DAY_OF_MONTH) + 1);
                                updateCheckOutView();
                            }
                        }
                        
                    });
        }
        
        if (!checkInConflictDialog.isShowing()) {
            checkInConflictDialog.show();
        }
    }
    
    /**
     * The check-out version of the conflict dialog: cancel restores the cached check-out, and OK
     * commits it and pulls check-in before it.
     */
    public void showCheckOutConflictDialog() {
        if (checkOutConflictDialog == null) {
            checkOutConflictDialog = new OblaRelAlertDialog(hostActivity);
            checkOutConflictDialog.setMessage(getString(R.string.change_hotel_time_before_checkout_tip));
            checkOutConflictDialog.setTitle(getString(R.string.dialog_tip));
            checkOutConflictDialog.setIcon(0);
            checkOutConflictDialog.setButton(OblaRelAlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), 
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The labels were never changed for the rejected date, so only the
                            // calendar needs restoring.
                            checkOutDate.set(Calendar.YEAR, checkOutYear);
                            checkOutDate.set(Calendar.MONTH, checkOutMonthIndex);
                            checkOutDate.set(Calendar.DAY_OF_MONTH, checkOutDayOfMonth);
                            checkOutConflictDialog.dismiss();
                        }
                        
                    });

            checkOutConflictDialog.setButton(OblaRelAlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), 
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateCheckOutView();
                            // 同时将入住时间设置到离店时间的前一天
                            if (checkInDate.after(checkOutDate) || checkInDate.equals(checkOutDate)) {
                                // Check-in becomes check-out minus one day, copied field by field
                                // and normalized by the lenient calendar.
                                checkInDate.set(Calendar.YEAR, checkOutDate.get(Calendar.YEAR));
                                checkInDate.set(Calendar.MONTH, checkOutDate.get(Calendar.MONTH));
                                checkInDate.set(Calendar.DAY_OF_MONTH, checkOutDate.get(Calendar.DAY_OF_MONTH) - 1);
                                updateCheckInView();
                            }
                        }
                        
                    });
        }
        
        if (!checkOutConflictDialog.isShowing()) {
            checkOutConflictDialog.show();
        }
    }
    
    /**
     * Opens ChoosePoiActivity with request 1; the picked POI comes back through onActivityResult.
     */
    public void openPoiChooser() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ChoosePoiActivity.class);
        i.putExtra("serch_hint", getString(R.string.serch_hint));
        i.putExtra("serch_type", 10);
        
        if (selectedPoi != null) {
            // Coordinates are sent as int degrees times one million, truncated: a latitude of
            // 31.2304 is sent as 31230400.
            i.putExtra("Latitude", (int)(selectedPoi.lat * 1e6));
            i.putExtra("Longitude", (int)(selectedPoi.lng * 1e6));
        }
        i.putExtra("isEditTrip", editTrip);
        
        startActivityForResult(i, 1);
    }
    
    // 更新入住时间UI
    final void updateCheckInView() {
        checkInYear = checkInDate.get(Calendar.YEAR);
        checkInMonthIndex = checkInDate.get(Calendar.MONTH);
        checkInDayOfMonth = checkInDate.get(Calendar.DAY_OF_MONTH);

        weekdayText = getWeekdayName(checkInDate.get(Calendar.DAY_OF_WEEK));
        checkInWeekText.setText(weekdayText);
        checkInMonthText.setText(getString(R.string.month, formatMonth(checkInMonthIndex + 1)));
        checkInDayText.setText(formatDay(checkInDayOfMonth));
    }
    
    // 更新离店时间UI
    final void updateCheckOutView() {
        // Same as updateCheckInView for check-out; weekdayText is shared with it and holds
        // whichever label was written last.
        checkOutYear = checkOutDate.get(Calendar.YEAR);
        checkOutMonthIndex = checkOutDate.get(Calendar.MONTH);
        checkOutDayOfMonth = checkOutDate.get(Calendar.DAY_OF_MONTH);

        weekdayText = getWeekdayName(checkOutDate.get(Calendar.DAY_OF_WEEK));
        checkOutWeekText.setText(weekdayText);
        checkOutMonthText.setText(getString(R.string.month, formatMonth(checkOutMonthIndex + 1)));
        checkOutDayText.setText(formatDay(checkOutDayOfMonth));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Re-enabled on every return, including a cancel from trip creation.
        saveButton.setEnabled(true);
        
        if (resultCode != RESULT_CANCELED) {
            // After trip creation, editedHotel from the last save tap is stored into the new
            // current trip, together with its POI when there is one.
            if (requestCode == 2) {
                // 创建新行程
                boolean hasCreateTrip = data.getBooleanExtra("trip_state", false);
                if (hasCreateTrip) {
                    Trip trip = tripCenter.getCurrentTrip();
                    
                    int targetTripId = trip.id;
                    if (selectedPoi != null) {
                        selectedPoi.tripId = targetTripId;
                        long poiId = tripCenter.addPoi(selectedPoi);
                        if (poiId > 0) {
                            editedHotel.poiId = poiId;
                            selectedPoi.id = poiId;
                        }
                    }
                    
                    editedHotel.tripId = targetTripId;
                    long hotelId = tripCenter.saveHotel(editedHotel);
                    // The activity finishes only when the hotel row was inserted; otherwise it
                    // stays open with the form intact.
                    if (hotelId > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("net_poi", selectedPoi);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
            
            // A POI chosen or added replaces selectedPoi and the button label; it is saved only on
            // the next save tap.
            if (requestCode == 1) {
                selectedPoi = data.getParcelableExtra("net_poi");
                nameButton.setText(selectedPoi.name);
            }
        }
    }
    
    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array's first entry is
     * used for Sunday.
     */
    public String getWeekdayName(int day) {
        String[] weekdays = getResources().getStringArray(R.array.weekdays);
        return weekdays[day - 1];
    }
    
    /**
     * Pads a day to two digits: 7 becomes "07" and 12 stays "12".
     */
    public String formatDay(int day) {
        String result = day + "";
        if (day < 10) {
            result = "0" + day;
        }
        return result;
    }
    
    /**
     * Same padding for a 1-based month number: 3 becomes "03".
     */
    public String formatMonth(int month) {
        String result = month + "";
        if (month < 10) {
            result = "0" + month;
        }
        return result;
    }
    
    /**
     * Receives the outcome codes sent by netListener and the delete threads, and does the UI work
     * for them: closing progress, toasts, and finishing.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // -1 is sent when the request got status 0; the sync button is enabled again so the
            // user can retry.
            if (msg.arg1 == -1) {
                dismissProgress();
                syncButton.setEnabled(true);
                Utility.showToast(hostActivity, R.string.operate_failed);
            } else if (msg.arg1 == 20 
                    || msg.arg1 == 21) {
                dismissProgress();
                
                if (msg.arg2 == 1) {
                    Utility.showToast(getApplicationContext(), R.string.sync_operate_success);
                    
                    finish();
                } else {
                    Utility.showToast(getApplicationContext(), R.string.sync_operate_failed);
                    syncButton.setEnabled(true);
                }
            } else if (msg.arg1 == 22 
                    || msg.arg1 == 23) {
                dismissProgress();
                if (msg.arg2 == 1) {
                    Utility.showToast(getApplicationContext(), R.string.sync_delete_success);
                    
                    // 查找属于该POI的所有track
                    for (Track track : tripCenter.getTracksByPoi(originalHotel.poiId)) {
                        track.poi_id = existingHotel.poiId;
                        track.needUpload = true;
                        tripCenter.updateTrack(track);
                    }
                    
                    tripCenter.updatePoi(selectedPoi);
                    
                    finish();
                } else {
                    Utility.showToast(getApplicationContext(), R.string.sync_delete_failed);
                }
            } else if (msg.arg1 == 25) {
                dismissProgress();
                
                if (msg.arg2 == 1) {
                    finish();
                } else {
                    String errorMsg = (String)msg.obj;
                    Utility.showToastMessage(getApplicationContext(), errorMsg);
                }
            } else if (msg.arg1 == 24) {
                dismissProgress();
                
                if (msg.arg2 == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("net_poi", selectedPoi);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    String errorMsg = (String)msg.obj;
                    Utility.showToastMessage(getApplicationContext(), errorMsg);
                }
            } else if (msg.arg1 == 100) {
                dismissProgress();
                Utility.showToast(getApplicationContext(), R.string.sync_delete_success);
                finish();
            }
        }
        
    };
    
    /**
     * Stores the saved currency as the default that initViews reads for the next added hotel;
     * commit writes it synchronously.
     */
    final void saveCurrency() {
        SharedPreferences preference = getSharedPreferences("application", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("currency", editedHotel.currency);
        editor.commit();
    }
    
    /**
     * Safe to call whether or not the progress dialog is showing.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Handles replies to the server calls. Local rows are updated or deleted to match the reply,
     * and the outcome is posted to resultHandler.
     */
    HttpTask.EventListener netListener = new HttpTask.EventListener() {

        @Override
        public void onReturnValues(String returnValue, int requestCode,
                int statusCode) {
            Message msg = new Message();
            // Status 0 means no usable reply, and it is reported as -1 whatever the request was.
            if (statusCode == 0) {
                msg.arg1 = -1;
                resultHandler.sendMessage(msg);
            } else if (requestCode == 24) {
                msg.arg1 = requestCode;
                if (statusCode == 200) {
                    msg.arg2 = 1;
                    
                    // The reply's "id" becomes the hotel's netId. On a parse error or a non-200
                    // status the local row saved before the upload is deleted again.
                    try {
                        JSONObject object = new JSONObject(returnValue);
                        long id = object.getLong("id");
                        
                        editedHotel.needUpload = false;
                        editedHotel.netId = id;
                        
                        tripCenter.updateHotel(editedHotel);
                        
                        Utility.setTripChanged(hostActivity, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        
                        msg.arg2 = 0;
                        tripCenter.deleteHotel(editedHotel);
                    }
                } else {
                    tripCenter.deleteHotel(editedHotel);
                    String errorMsg = Utility.parsePrompt(returnValue);
                    msg.arg2 = 0;
                    msg.obj = errorMsg;
                }
                resultHandler.sendMessage(msg);
            } else if (requestCode == 25) {
                msg.arg1 = requestCode;
                if (statusCode == 200) {
                    originalHotel.needUpload = false;
                    tripCenter.updateHotel(originalHotel);
                    msg.arg2 = 1;
                    
                    Utility.setTripChanged(hostActivity, true);
                } else {
                    String errorMsg = Utility.parsePrompt(returnValue);
                    msg.arg2 = 0;
                    msg.obj = errorMsg;
                }
                resultHandler.sendMessage(msg);
            } else if (requestCode == 20 
                    || requestCode == 22) {
                msg.arg1 = requestCode;
                if (statusCode == 200) {
                    tripCenter.deleteHotel(originalHotel);
                    
                    msg.arg2 = 1;
                    if (editTrip) {
                        Utility.setTripChanged(hostActivity, true);
                    }
                } else {
                    msg.arg2 = 0;
                }
                resultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onReturnBytes(byte[] returnData, int requestCode,
                int statusCode) {
            
        }

        @Override
        public void onStart(int requestCode) {
            
        }
        
    };
    
    // 针对价格输入框进行限制，输入的字符长度不能超过8
    class watcher implements TextWatcher {

        private CharSequence temp;
        
        private int editStart;
        
        private int editEnd;
        
        @Override
        public void afterTextChanged(Editable s) {
            editStart = priceEdit.getSelectionStart();
            editEnd = priceEdit.getSelectionEnd();
            
            // When the text grows past eight characters, the span from the character before the
            // cursor to the selection end is removed, which is the character just typed after a
            // single keystroke.
            if (temp.length() > 8) {
                s.delete(editStart -1, editEnd);
                int tempSelection = editStart;
                // setText runs the watcher again; the shortened text is within the limit, so
                // nothing more is removed.
                priceEdit.setText(s);
                priceEdit.setSelection(tempSelection);
            }
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Keeps the text seen before the edit, which afterTextChanged checks for length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        
    }
    
}
