/*
 * Lets the user set a trip's privacy (public 0, friends 1, private 2), Wi-Fi-only sync and a
 * social sharing binding, then saves these in the way picked by the "mode" intent extra. Mode 1
 * updates the current trip locally. Mode 2 edits a trip and sends any privacy change to the server
 * before closing. Any other mode adds the trip as new. onCreate reads the extras, then initViews
 * finds the views and preselects the buttons, then setListeners attaches handlers to the views
 * initViews found. Server replies reach HttpEventListener, which turns them into Messages for
 * UiHandler, and UiHandler closes the screen or shows a toast.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.observer.observable.TripSettingObservable;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.controller.SNSBind;
import com.oblarel.view.customview.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSettingActivity extends BaseActivity
{

    Activity activity;
    ImageButton friendsButton;
    /**
     * Created together with the activity, so its messages are handled on the thread that created
     * the activity.
     */
    Handler handler = new UiHandler(this);
    ImageButton privateButton;
    /**
     * Static, so it is shared by all instances. save writes it and then reads it to decide
     * sinaBind.
     */
    public static int privacy;
    private ProgressDialog progressDialog;
    ImageButton publicButton;
    private ImageButton saveButton;
    private CurrentTripCenter tripCenter;
    /**
     * 1 when the intent has no "mode" extra; it selects the branches in initViews and save.
     */
    private int mode;
    /**
     * In mode 2 this is the privacy the trip had on entry. save compares against it to decide
     * whether a server request is needed.
     */
    private int originalPrivacy;
    private NetTripManager tripManager;
    /**
     * From the "trip_privacy" extra (default 0, public); in mode 2 it picks the preselected
     * button.
     */
    private int initialPrivacy;
    private ImageView renrenIcon;
    private ImageView sinaIcon;
    private SNSBind snsBind;
    ImageButton syncButton;
    private ImageView tencentIcon;
    Trip trip;
    private HttpTask.EventListener eventListener = new HttpEventListener(this);
    NetWayPoints wayPoints;
    RelativeLayout shareOptions;
    private RelativeLayout modeOptions;
    private RelativeLayout contentLayout;

    private void initViews()
    {
        saveButton = ((ImageButton)findViewById(R.id.ib_save));
        publicButton = ((ImageButton)findViewById(R.id.ib_public));
        friendsButton = ((ImageButton)findViewById(R.id.ib_friends));
        privateButton = ((ImageButton)findViewById(R.id.ib_private));
        shareOptions = ((RelativeLayout)findViewById(R.id.rl_share_options));
        modeOptions = ((RelativeLayout)findViewById(R.id.rl_trip_options));
        contentLayout = ((RelativeLayout)findViewById(R.id.rl_content));
        sinaIcon = ((ImageView)findViewById(R.id.iv_sina));
        tencentIcon = ((ImageView)findViewById(R.id.iv_tencent));
        renrenIcon = ((ImageView)findViewById(R.id.iv_renren));
        syncButton = ((ImageButton)findViewById(R.id.ib_sync));
        progressDialog = new ProgressDialog(this);
        // The content block fills the width, wraps its height and is centered in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.snsBind = new SNSBind(this, true);
        // In mode 1 the current trip, when present, replaces the trip from the intent, and the
        // buttons, sync toggle and bindings mirror its stored values.
        if (this.mode == 1)
        {
            if (this.tripCenter.getCurrentTrip() != null)
            {
                this.trip = this.tripCenter.getCurrentTrip();
                if (this.trip.privacy == 1)
                {
                    this.friendsButton.setSelected(true);
                    this.publicButton.setSelected(false);
                    this.privateButton.setSelected(false);
                }
                else if (this.trip.privacy == 0)
                {
                    this.publicButton.setSelected(true);
                    this.friendsButton.setSelected(false);
                    this.privateButton.setSelected(false);
                }
                else if (this.trip.privacy == 2)
                {
                    this.privateButton.setSelected(true);
                    this.publicButton.setSelected(false);
                    this.friendsButton.setSelected(false);
                }
                this.syncButton.setSelected(this.trip.syncOnlyWifi);
                this.snsBind.setSinaBind(this.trip.sinaBind);
                this.snsBind.setTencentBind(this.trip.tencentBind);
            }
            // Share options are hidden whenever Private is the selected button.
            if (this.privateButton.isSelected())
                this.shareOptions.setVisibility(View.INVISIBLE);
            else
                this.shareOptions.setVisibility(View.VISIBLE);
        }
        else if (this.mode == 2)
        {
            // Mode 2 starts with share options hidden; only a public or friends preselection shows
            // them again.
            this.shareOptions.setVisibility(View.INVISIBLE);
            this.modeOptions.setVisibility(View.GONE);
            this.tripManager = new NetTripManager(getApplicationContext());
            // The editing trip wins over the intent's trip. originalPrivacy is read from whichever
            // trip results.
            if (this.tripCenter.getEditingTrip() != null)
                this.trip = this.tripCenter.getEditingTrip();
            this.originalPrivacy = this.trip.privacy;
            if (this.initialPrivacy == 1)
            {
                this.friendsButton.setSelected(true);
                this.publicButton.setSelected(false);
                this.privateButton.setSelected(false);
                this.shareOptions.setVisibility(View.VISIBLE);
            }
            else if (this.initialPrivacy == 0)
            {
                this.publicButton.setSelected(true);
                this.friendsButton.setSelected(false);
                this.privateButton.setSelected(false);
                this.shareOptions.setVisibility(View.VISIBLE);
            }
            else if (this.initialPrivacy == 2)
            {
                this.privateButton.setSelected(true);
                this.publicButton.setSelected(false);
                this.friendsButton.setSelected(false);
            }
        }
        // A fallback object so save can always write fields into a trip.
        if (this.trip == null)
            this.trip = new Trip();
    }

    final void dismissProgress()
    {
        // This is called from the handler after server replies, so it only dismisses a dialog that
        // is actually showing.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to snsBind, whose isBound value save later reads for sinaBind.
        this.snsBind.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back saves instead of discarding. In mode 2 with a changed privacy it shows progress and
        // stays open until the server replies.
        save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_setting_layout);
        this.activity = this;
        this.tripCenter = CurrentTripCenter.getInstance(this);
        Intent intent = getIntent();
        if (intent != null)
        {
            // Missing extras give mode 1, a null trip and privacy 0.
            this.mode = intent.getIntExtra("mode", 1);
            this.trip = ((Trip)intent.getParcelableExtra("current_trip"));
            this.initialPrivacy = intent.getIntExtra("trip_privacy", 0);
        }
        initViews();
        setListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void setListeners()
    {
        this.publicButton.setOnClickListener(new PublicClickListener(this));
        this.friendsButton.setOnClickListener(new FriendsClickListener(this));
        this.privateButton.setOnClickListener(new PrivateClickListener(this));
        this.saveButton.setOnClickListener(new SaveClickListener(this));
        this.syncButton.setOnClickListener(new SyncClickListener(this));
    }

    final void save()
    {
        this.trip.userId = UserCenter.getInstance(this.activity).getUserId();
        this.trip.status = 1;

        // Public, friends and private map to 0, 1 and 2. If no button is selected, trip.privacy
        // keeps its previous value.
        if (this.publicButton.isSelected())
        {
            this.trip.privacy = 0;
            privacy = 0;
        } else if (this.friendsButton.isSelected())
        {
            this.trip.privacy = 1;
            privacy = 1;
        } else if (this.privateButton.isSelected())
        {
            this.trip.privacy = 2;
            privacy = 2;
        }

        this.trip.syncOnlyWifi = this.syncButton.isSelected();
        this.trip.modified = true;
        this.trip.needUpload = true;
        // A private trip always clears sinaBind, whatever the binding screen reports.
        if (privacy == 2)
            this.trip.sinaBind = false;
        else
            this.trip.sinaBind = this.snsBind.isBound;
        this.trip.uploadStatus = 0;

        if (this.mode == 1)
        {
            this.tripCenter.updateTrip(this.trip);
            finish();
        } else if (this.mode == 2)
        {
            this.trip.startLatitude = 2000.0D;
            this.trip.startLongitude = 2000.0D;
            // Example: a trip opened as public (0) and saved as private (2) differs, so a request
            // is sent and the screen waits for UiHandler. Saving it again as public returns the
            // trip at once.
            if (this.originalPrivacy != this.trip.privacy)
            {
                // the result is delivered through the event listener
                this.progressDialog.show();
                // Request code 21 comes back in onReturnValues and selects the privacy branch in
                // both listener and handler.
                this.tripManager.updateTripPrivacy(String.valueOf(this.trip.netId), String.valueOf(this.trip.privacy), 21, this.eventListener);
                return;
            } else
            {
                Intent intent = new Intent();
                intent.putExtra("current_trip", this.trip);
                // The caller gets the updated trip under the same "current_trip" key it passed in.
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        } else
        {
            // A newly added trip is stamped with the current time in milliseconds.
            this.trip.startTime = System.currentTimeMillis();
            this.tripCenter.addTrip(this.trip);
            finish();
        }
        // Mode 2 returns before this line; only mode 1 and the new-trip branch reach it.
        this.activity.finish();
    }

    static class PublicClickListener implements View.OnClickListener {
        final TripSettingActivity activity;

        PublicClickListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // Each privacy listener selects exactly one of the three buttons, so save sees a
            // single choice; public and friends show the share options.
            this.activity.privateButton.setSelected(false);
            this.activity.publicButton.setSelected(true);
            this.activity.friendsButton.setSelected(false);
            this.activity.shareOptions.setVisibility(View.VISIBLE);
        }
    }

    static class FriendsClickListener implements View.OnClickListener {
        final TripSettingActivity activity;

        FriendsClickListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            this.activity.privateButton.setSelected(false);
            this.activity.publicButton.setSelected(false);
            this.activity.friendsButton.setSelected(true);
            this.activity.shareOptions.setVisibility(View.VISIBLE);
        }
    }

    static class PrivateClickListener implements View.OnClickListener {
        final TripSettingActivity activity;

        PrivateClickListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            this.activity.privateButton.setSelected(true);
            this.activity.publicButton.setSelected(false);
            this.activity.friendsButton.setSelected(false);
            // Private hides the share options; save also clears sinaBind for this choice.
            this.activity.shareOptions.setVisibility(View.INVISIBLE);
        }
    }

    static class SaveClickListener implements View.OnClickListener {
        final TripSettingActivity activity;

        SaveClickListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            this.activity.save();
        }
    }

    static class SyncClickListener implements View.OnClickListener {
        final TripSettingActivity activity;

        SyncClickListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // This flips the toggle; save reads the button again, so the value written here is
            // just mirrored there.
            this.activity.syncButton.setSelected(!this.activity.syncButton.isSelected());
            if (this.activity.trip != null)
                this.activity.trip.syncOnlyWifi = this.activity.syncButton.isSelected();
        }
    }

    static class UiHandler extends Handler {
        final TripSettingActivity activity;

        UiHandler(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message)
        {
            // arg1 -1 marks a failed connection. The dialog closes and the screen stays open so
            // the user can save again.
            if (message.arg1 == -1)
            {
                this.activity.dismissProgress();
                Utility.showToast(this.activity.activity, R.string.trip_server_error);
            }
            else if (message.arg1 == 21)
            {
                this.activity.dismissProgress();
                // On success the trip, whose privacy save already updated, is returned to the
                // caller, and the screen closes.
                if (message.arg2 == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("current_trip", this.activity.trip);
                    this.activity.setResult(Activity.RESULT_OK, intent);
                    this.activity.finish();
                    Utility.showToast(this.activity.activity, R.string.trip_privacy_saved);
                }
                else
                {
                    // On failure the screen stays open with the new privacy still selected.
                    Utility.showToast(this.activity.activity, R.string.trip_privacy_failed);
                }
            }
        }
    }

    static class HttpEventListener implements HttpTask.EventListener {
        final TripSettingActivity activity;

        HttpEventListener(TripSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestCode, int statusCode)
        {
        }

        @Override
        public void onReturnValues(String value, int requestCode, int statusCode)
        {
            // An empty reply skips parsing. A missing "privacy" field reads as 0 through optInt,
            // which publishes true.
            if (!TextUtils.isEmpty(value))
            {
                try
                {
                    int privacy = new JSONObject(value).optInt("privacy");
                    // privacy 2 is the private setting
                    TripSettingObservable.getInstance().setData(privacy != 2);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            Message message = new Message();
            // statusCode 0 is checked first, so a connection failure reports -1 whatever the
            // request code.
            if (statusCode == 0)
            {
                message.arg1 = -1;
            }
            else if (requestCode == 21)
            {
                message.arg1 = requestCode;
                // Only HTTP 200 counts as success; any other status gives arg2 0 and the failure
                // toast.
                if (statusCode == 200)
                    message.arg2 = 1;
                else
                    message.arg2 = 0;
            }
            else if (requestCode == 1000)
            {
                // For request code 1000 with status 200, the waypoints are parsed and kept on the
                // activity as well as attached to the message.
                message.arg1 = requestCode;
                if (statusCode == 200)
                {
                    this.activity.wayPoints = BeanFactory.parseWayPoints(value);
                    message.obj = this.activity.wayPoints;
                }
            }
            // A Message whose arg1 is still 0 matches no branch in UiHandler and is ignored.
            // Posting moves the UI work onto the handler's thread.
            this.activity.handler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode)
        {
        }
    }

}
