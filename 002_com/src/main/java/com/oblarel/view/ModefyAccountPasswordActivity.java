/*
 * Checks the entered passwords on a submit tap, sends them with NetUserManager.changePassword
 * under request code 1, and turns the reply into a toast. The reply comes to listener, which packs
 * the status code and any error prompt into a Message for handler, so the toasts and finish run on
 * the activity's main thread. The is_sns_password extra, read once in onCreate, hides the
 * old-password field and skips its check.
 */
package com.oblarel.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;

/**
 * Changes the account password. An account without a usable password of its own ("is_sns_password",
 * signed up through SNS or an SMS code) sets one without giving an old one.
 */
public class ModefyAccountPasswordActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private boolean isSnsPassword;

    /**
     * arg1 holds the HTTP status: 200 closes the screen, 0 is taken as no response, and any other
     * code shows the server's prompt from obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 200) {
                Utility.showToast(ModefyAccountPasswordActivity.this, R.string.toast_password_changed);
                finish();
            } else if (msg.arg1 == 0) {
                Utility.showToast(ModefyAccountPasswordActivity.this, R.string.toast_error_network);
            } else {
                Utility.showToastMessage(ModefyAccountPasswordActivity.this, (String) msg.obj);
            }
        }
    };

    private HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
        }

        @Override
        public void onReturnValues(String values, int requestCode, int statusCode) {
            Message msg = Message.obtain();
            msg.arg1 = statusCode;
            // The body is parsed only for other codes; for 200 or 0 obj stays null, and handler
            // reads obj only in its last branch.
            msg.obj = statusCode == 200 || statusCode == 0 ? null : Utility.parsePrompt(values);
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        isSnsPassword = getIntent().getBooleanExtra("is_sns_password", false);
        ((TextView) findViewById(R.id.tvTitle)).setText(isSnsPassword
                ? R.string.tv_modify_account_sns_password : R.string.tv_modify_account_password);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        oldPasswordEdit.setVisibility(isSnsPassword ? View.GONE : View.VISIBLE);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
            return;
        }
        // The old password is read even when its field is hidden, and is then sent as whatever
        // that field holds.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        // Checks run in order and stop at the first failure: a missing old password, a new one
        // under six characters ("abc12" fails), then a confirmation that differs.
        if (!isSnsPassword && TextUtils.isEmpty(oldPassword)) {
            Utility.showToast(this, R.string.password_empty);
        } else if (newPassword.length() < 6) {
            Utility.showToast(this, R.string.password_error);
        } else if (!newPassword.equals(confirmPasswordEdit.getText().toString())) {
            Utility.showToast(this, R.string.toast_password_not_same);
        } else {
            // The confirmation is sent too, after it was checked to match the new password.
            new NetUserManager(this).changePassword(oldPassword, newPassword,
                    confirmPasswordEdit.getText().toString(), listener, 1);
        }
    }
}
