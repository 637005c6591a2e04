package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.controller.SNSBind;
import com.oblarel.view.customview.ProgressDialog;

/**
 * Screen for a trip's privacy, sync and sharing options. Mode 1 edits the current trip locally,
 * mode 2 updates privacy on the server, and any other mode creates a new trip.
 */
public class TripSettingActivity extends BaseActivity
{

    Activity activity;
    ImageButton friendsButton;
    Handler handler = new TripSettingActivity$6(this);
    ImageButton privateButton;
    /**
     * Written by save() and read there again. Being static, it is shared by all instances and
     * outlives this screen.
     */
    public static int privacy;
    private ProgressDialog progressDialog;
    ImageButton publicButton;
    private ImageButton saveButton;
    private CurrentTripCenter tripCenter;
    private int mode;
    /**
     * Privacy of the editing trip before any change. In mode 2, save() calls the server only when
     * the chosen value differs from it.
     */
    private int originalPrivacy;
    private NetTripManager tripManager;
    /**
     * From the "trip_privacy" extra, default 0. It selects the starting button in mode 2.
     */
    private int initialPrivacy;
    private ImageView renrenIcon;
    private ImageView sinaIcon;
    private SNSBind snsBind;
    ImageButton syncButton;
    private ImageView tencentIcon;
    Trip trip;
    private HttpTask.EventListener eventListener = new TripSettingActivity$7(this);
    NetWayPoints wayPoints;
    RelativeLayout shareOptions;
    private RelativeLayout modeOptions;
    private RelativeLayout contentLayout;

    /**
     * Reads mode, trip and initialPrivacy, so it must run after onCreate has read the intent.
     */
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
        // The content spans the width, wraps its height and is centred in the parent, with
        // children centred horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(13);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setGravity(1);
        this.snsBind = new SNSBind(this, true);
        if (this.mode == 1)
        {
            // When the centre has a current trip, it replaces the trip from the intent.
            if (this.tripCenter.getCurrentTrip() != null)
            {
                this.trip = this.tripCenter.getCurrentTrip();
                // Privacy values are 0 public, 1 friends and 2 private. Any other value leaves no
                // button selected.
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
            // Share options are made invisible (4) for private trips, so their space is kept.
            if (this.privateButton.isSelected())
                this.shareOptions.setVisibility(4);
            else
                this.shareOptions.setVisibility(0);
        }
        else if (this.mode == 2)
        {
            // In mode 2, share options start hidden and are shown again only for privacy 0 or 1.
            this.shareOptions.setVisibility(4);
            this.modeOptions.setVisibility(8);
            this.tripManager = new NetTripManager(getApplicationContext());
            // Without an editing trip, the intent's trip is used. It must then be non-null,
            // because its privacy is read next.
            if (this.tripCenter.getEditingTrip() != null)
                this.trip = this.tripCenter.getEditingTrip();
            this.originalPrivacy = this.trip.privacy;
            // The buttons follow the intent's initialPrivacy, not the trip's stored privacy.
            if (this.initialPrivacy == 1)
            {
                this.friendsButton.setSelected(true);
                this.publicButton.setSelected(false);
                this.privateButton.setSelected(false);
                this.shareOptions.setVisibility(0);
            }
            else if (this.initialPrivacy == 0)
            {
                this.publicButton.setSelected(true);
                this.friendsButton.setSelected(false);
                this.privateButton.setSelected(false);
                this.shareOptions.setVisibility(0);
            }
            else if (this.initialPrivacy == 2)
            {
                this.privateButton.setSelected(true);
                this.publicButton.setSelected(false);
                this.friendsButton.setSelected(false);
            }
        }
        // Falls back to an empty Trip so save() always has an object to fill.
        if (this.trip == null)
            this.trip = new Trip();
    }

    final void dismissProgress()
    {
        // Does nothing when no dialog is showing.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to snsBind.
        this.snsBind.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Leaving with the back key commits the current choices instead of discarding them.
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
            // Without these extras, mode defaults to 1 and privacy to 0.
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
        this.publicButton.setOnClickListener(new TripSettingActivity$1(this));
        this.friendsButton.setOnClickListener(new TripSettingActivity$2(this));
        this.privateButton.setOnClickListener(new TripSettingActivity$3(this));
        this.saveButton.setOnClickListener(new TripSettingActivity$4(this));
        this.syncButton.setOnClickListener(new TripSettingActivity$5(this));
    }

    /**
     * Copies the UI state onto trip, then commits it according to mode.
     */
    final void save()
    {
        this.trip.userId = UserCenter.getInstance(this.activity).getUserId();
        this.trip.status = 1;

        // If no privacy button is selected, trip.privacy and the static privacy keep their
        // previous values.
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
        // A private trip always has Sina sharing turned off. The check uses the static value,
        // which matches trip.privacy only when a button was selected.
        if (privacy == 2)
            this.trip.sinaBind = false;
        else
            this.trip.sinaBind = this.snsBind.isBound;
        // Marks the trip as not yet uploaded.
        this.trip.uploadStatus = 0;

        if (this.mode == 1)
        {
            this.tripCenter.updateTrip(this.trip);
            finish();
        } else if (this.mode == 2)
        {
            this.trip.startLatitude = 2000.0D;
            this.trip.startLongitude = 2000.0D;
            if (this.originalPrivacy != this.trip.privacy)
            {
                // the result is delivered through the event listener
                this.progressDialog.show();
                this.tripManager.updateTripPrivacy(String.valueOf(this.trip.netId), String.valueOf(this.trip.privacy), 21, this.eventListener);
                // Returns without finishing. The handler closes the screen only after request 21
                // reports HTTP 200.
                return;
            } else
            {
                // With privacy unchanged, there is no server call. The trip goes back with
                // RESULT_OK (-1).
                Intent intent = new Intent();
                intent.putExtra("current_trip", this.trip);
                setResult(-1, intent);
                finish();
                return;
            }
        } else
        {
            // A new trip is stamped with its creation time in milliseconds.
            this.trip.startTime = System.currentTimeMillis();
            this.tripCenter.addTrip(this.trip);
            finish();
        }
        // Only the mode 1 and new-trip branches reach this line.
        this.activity.finish();
    }

}
