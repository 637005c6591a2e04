/*
 * Shows a contact screen offering three ways to reach support: an in-app chat, copying a support
 * account to the clipboard, or dialing a phone number after a yes/no dialog. Every tap goes
 * through the single onClick switch. The chat and copy options close the screen at once, while the
 * phone option closes it only after the user confirms.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.Constant;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private RelativeLayout contactLayout;
    private RelativeLayout bottomLayout;

    /**
     * Starts the screen without any extras, so it needs no input from the caller.
     */
    public static void openFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        contactLayout = findViewById(R.id.root_layout_contact);
        bottomLayout = findViewById(R.id.layout_contact_bottom);
        findViewById(R.id.contact_us_online).setOnClickListener(this);
        findViewById(R.id.contact_us_wx).setOnClickListener(this);
        findViewById(R.id.contact_us_phone).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // The root layout is wired to the same listener, and in onClick its id falls through to
        // finish together with the close button, so tapping outside the content dismisses the
        // screen.
        contactLayout.setOnClickListener(this);
    }

    /**
     * Replaces whatever is on the primary clipboard with a fixed plain-text clip, then confirms
     * the copy with a toast.
     */
    private void copyAccount() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("BreadAccount", "support_account");
        cm.setPrimaryClip(clipData);
        Utility.showToastMessage(this, getResources().getString(R.string.bread_account_copy));
    }

    /**
     * The negative button's handler is empty, so "否" only dismisses the dialog and the screen
     * stays open; "是" dials and then finishes.
     */
    private void showCallDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle).setMessage(message).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialCustomerService();
                finish();
            }
        }).create();
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed.
     */
    private void dialCustomerService() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.customer_service_number)));
        // Without this check, startActivity would throw ActivityNotFoundException on a device that
        // has no dialer; the analytics event below is still logged in that case.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        TCAgent.onEvent(this, getString(R.string.talking_data_userinfo_call));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_us_online:
                OblaRelChatActivity.startChat(this, Constant.ID_CUSTOEMER,"客服", "");
                finish();
                break;
            case R.id.contact_us_wx:
                copyAccount();
                finish();
                break;
            case R.id.contact_us_phone:
                // There is no finish here, unlike the other options; the screen closes only from
                // the dialog's positive button.
                showCallDialog(getString(R.string.call_bread_notice));
                break;
            case R.id.close:
            case R.id.root_layout_contact:
                finish();
                break;
            default:
                break;
        }
    }
}
