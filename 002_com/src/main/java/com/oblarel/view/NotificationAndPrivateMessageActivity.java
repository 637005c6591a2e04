/*
 * Hosts two embedded activities, one for notifications and one for private messages, as tabs of a
 * TabHost driven by a LocalActivityManager, with two buttons acting as the visible tab switch.
 * onCreate builds the manager, then reads the intent extras, then builds the tabs, and finally
 * wires the buttons. The lifecycle overrides forward each resume, pause and destroy to the
 * embedded activities. Every tab switch in this class goes through setCurrentTab, which keeps the
 * button backgrounds, the shown tab and currentTabTag in step.
 */
package com.oblarel.view;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 消息和私信页面。
 * 
 */
public class NotificationAndPrivateMessageActivity extends ActivityGroup {
    private Button btnNotification;
    private Button btnPrivateLetters;

    private TabHost tabHost;
    private ImageButton btnBack;
    private ImageButton btnHome;
    /**
     * Tab tag requested by the caller through the "currentTab" extra; only "private_message"
     * selects that tab, and any other value, null included, falls back to notification.
     */
    private String initialTab;
    private LocalActivityManager localActivityManager;
    /**
     * Tag of the tab last shown by setCurrentTab; it stays null until the first switch, which lets
     * that first call go through.
     */
    private String currentTabTag;
    /**
     * Same object as this, stored at the end of initViews so the anonymous click listeners can
     * refer to the activity.
     */
    private ActivityGroup activityGroup;
    private TextView titleView;

	/**
	 * Holds -1 when the caller sent no "user_id" extra; it is passed on to both tab activities.
	 */
	private long userId;

	private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With singleMode set to true, the manager keeps at most one embedded activity resumed.
        // The manager must exist before initViews, which hands it to tabHost.setup.
        localActivityManager = new LocalActivityManager(this, true);
        // Restores the embedded activities' state from the saved bundle, when there is one.
        localActivityManager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.notification_and_privatemessage_activity);
        // Must run before initViews, which puts userName into the title and userId into both tab
        // intents.
        initIntentData();
        initViews();
        initListeners();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            initialTab = intent.getStringExtra("currentTab");
            userId = intent.getLongExtra("user_id", -1);
            userName = intent.getStringExtra("user_name");
        }
    }

    @Override
    protected void onResume() {
        localActivityManager.dispatchResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // isFinishing tells the manager whether the host is finishing, and that is passed on to
        // the embedded activities.
        localActivityManager.dispatchPause(isFinishing());
        super.onPause();    
    }

    @Override
    protected void onDestroy() {
        localActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
    
    private void initViews() {
    	titleView = (TextView) findViewById(R.id.tvTitle);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setVisibility(View.VISIBLE);
        btnNotification = (Button) findViewById(R.id.btnNotification);
        btnPrivateLetters = (Button) findViewById(R.id.btnPrivateLetters);

        titleView.setText(userName);
        // Must be called with the manager before addTab, because each tab's content is an activity
        // started from an intent.
        tabHost.setup(localActivityManager);
        tabHost.addTab(tabHost
                .newTabSpec("notification")
                .setContent(
                        new Intent(this, NotificationActivity.class).putExtra("user_id", userId
                               ))
                .setIndicator("notification"));
        tabHost.addTab(tabHost
                .newTabSpec("private_message")
                .setContent(
                        new Intent(this, PrivateMessageActivity.class).putExtra("user_id", userId
                                ).putExtra("key_from_notification_and_private", true))
                .setIndicator("private_message"));
        // Chooses the first tab: a "currentTab" extra of "private_message" opens that tab, while
        // null, "notification" or any other text opens notification.
        if ("private_message".equals(initialTab)) {
            setCurrentTab("private_message");
        } else {
            setCurrentTab("notification");
        }
        activityGroup = this;
    }
    
    private void initListeners() {
        btnBack.setOnClickListener(new View.OnClickListener(){
            
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activityGroup.finish();
            }
        });
        btnHome.setOnClickListener(new View.OnClickListener(){
            
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(activityGroup, OblaRelActivity.class);
                // With CLEAR_TOP, if that activity is already in the task, the activities above
                // it, this one included, are removed instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnPrivateLetters.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setCurrentTab("private_message");
            }
        });
        btnNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setCurrentTab("notification");
            }
        });
    }


    /**
     * Switches both the button highlight and the hosted tab. A repeat of the current tag returns
     * early, and so does an unknown tag, leaving the buttons, the tab and currentTabTag unchanged.
     */
    public void setCurrentTab(String tag) {
        // If currentTabTag is null, this is the first time the tab is show.
        if (currentTabTag != null && tag.equals(currentTabTag)) {
            return;
        }
        if ("private_message".equals(tag)) {
            btnPrivateLetters.setBackgroundResource(R.drawable.tab_right_checked);
            btnNotification.setBackgroundResource(R.drawable.tab_left_none);
        } else if ("notification".equals(tag)) {
            btnPrivateLetters.setBackgroundResource(R.drawable.tab_right_none);
            btnNotification.setBackgroundResource(R.drawable.tab_left_checked);
        } else {
            // It isn't a tag that we know about.
            return;
        }
        localActivityManager.dispatchResume();
        tabHost.setCurrentTabByTag(tag);
        Logger.e("tabHost set tag = " + tag);
        // Recorded only after a switch succeeds, so the early return for a repeated tag compares
        // against the tab that is actually shown.
        currentTabTag = tag;
    }
    
}
