/*
 * Asks whether to share a trip that has just ended, using the trip name from the launching intent.
 * Choosing share passes the incoming intent, with its extras, on to ChooseSnsTypeDialogActivity,
 * adding the share text, type 6 and the cities. Any way the dialog closes finishes this activity.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareEndTripActivity extends BaseActivity {

    private String tripName;
    private long tripId;
    private String citys;
    private Activity activity;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntent();
        setupDialog();
    }

    private void setupDialog() {
        activity = this;
        // The message and the share text both insert tripName, which is null when the "name" extra
        // is missing.
        dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.tv_share_trip_in_end, tripName))
                .setNegativeButton(R.string.btn_wait,  new  DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface arg0, int arg1) {
                        VdsAgent.onClick(this, arg0, arg1);
                        // Dismissing here fires the dismiss listener, which finishes the activity.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface arg0, int arg1) {
                        VdsAgent.onClick(this, arg0, arg1);
                        // Reusing the launching intent keeps its other extras such as "name" and
                        // "id". Only the target class and the "text", "type" and "citys" values
                        // are replaced.
                        Intent intent = getIntent();
                        intent.setClass(activity, ChooseSnsTypeDialogActivity.class);
                        intent.putExtra("text",getString(R.string.tv_share_trip_end_content, tripName));
                        intent.putExtra("type", 6);
                        intent.putExtra("citys", citys);
                        startActivity(intent);
                        activity.finish();
                    }
                })
                .create();
        // A cancel, such as the back key on this cancelable dialog, finishes the activity
        // directly.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * The trip id defaults to 0 when no "id" extra is given.
     */
    private void readIntent() {
        Intent intent = getIntent();
        tripName = intent.getStringExtra("name");
        tripId = intent.getLongExtra("id", 0);
        citys = intent.getStringExtra("citys");
    }
}
