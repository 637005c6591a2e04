/*
 * Lets the user change their user name. It shows the stored name from UserCenter, checks the
 * trimmed input, and sends it through NetUserManager.checkUsername. The HttpTask listener turns
 * each reply into a Message for the handler, which does all UI work. On a 200 status with body
 * "{}", the handler saves the new name into the shared User and returns it to the caller under
 * "new_name" with RESULT_OK. Other statuses show the prompt parsed from the reply, and a zero code
 * shows a network-error toast.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TextEditedActivity extends BaseCompatActivity implements View.OnClickListener {

    private NetUserManager netUserManager;

    private TextView currentNameView;
    private EditText nameInput;
    private View nameSplitLine;
    private ImageButton backButton;
    private ImageButton saveButton;

    private User user;
    private ProgressDialog progressDialog;

    /**
     * Put in arg1 to mark a transport failure; it must differ from requestType so handleMessage
     * can tell the two apart.
     */
    private final int codeFailure = -1;
    private final int statusIdle = 0;

    /**
     * Put in arg2 when the server answered with status 200; any other status leaves arg2 at 0.
     */
    private final int statusOk = 1;
    /**
     * Request id handed to checkUsername; the listener copies the returned reqId into arg1, and
     * handleMessage acts only on messages whose arg1 equals this value.
     */
    private int requestType = 100;
    /**
     * Set by submitName before validation and read by the handler on success, so it holds the name
     * of the latest submit.
     */
    private String newName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        initViews();
    }


    private void initViews() {
        user = UserCenter.getInstance(this).getUser();
        progressDialog = new ProgressDialog(this);
        netUserManager = new NetUserManager(this);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        saveButton = (ImageButton) findViewById(R.id.btn_save);
        currentNameView = (TextView) findViewById(R.id.tv_current_name);
        nameInput = (EditText) findViewById(R.id.et_input_new_name);
        nameSplitLine = findViewById(R.id.nameSplitLine);
        // When the stored name is null or empty, the label keeps its layout text.
        if (!TextUtils.isEmpty(user.userName)) {
            currentNameView.setText(user.userName);
        }
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus styling: the focused line is themeColor at 1dp, and the unfocused line is
                // the split-line colour at 0.5dp, converted to pixels by DisplayUtils.
                nameSplitLine.setBackgroundResource(hasFocus ? R.color.themeColor : R.color.chh_split_line_middle);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameSplitLine.getLayoutParams();
                lp.height = DisplayUtils.dpToPx(TextEditedActivity.this, hasFocus ? 1 : 0.5f);
                nameSplitLine.setLayoutParams(lp);
            }
        });
    }


    /**
     * Created with the activity, so it is bound to the looper of the thread that built the
     * activity, and the network callbacks reach the views through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, because submitName disables the button to block repeat
            // submits while a request is pending.
            saveButton.setClickable(true);
            hideProgress();
            if (msg.arg1 == codeFailure) {
                Utility.showToast(TextEditedActivity.this, R.string.toast_error_network);
            } else if (msg.arg1 == requestType) {
                String string = (String) msg.obj;
                if (msg.arg2 == statusOk) {
                    // Only an empty JSON object counts as success; a 200 with any other body just
                    // ends the wait with no toast.
                    if ("{}".equals(string)) {
                        // Updates the shared User and saves it before finishing, so other screens
                        // reading UserCenter see the new name.
                        user.userName = newName;
                        UserCenter.getInstance(TextEditedActivity.this).saveUser(user);
                        Utility.showToastMessage(TextEditedActivity.this, "用户名修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("new_name", newName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // The text here comes from Utility.parsePrompt, and the toast shows only when
                    // that gives non-empty text.
                    if (!TextUtils.isEmpty(string)) {
                        Utility.showToastMessage(TextEditedActivity.this, string);
                    }
                }
            }
        }
    };

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_save:
                submitName();
                break;
            case R.id.ib_back:
                Utility.closeKeybordQiangZhi(nameInput);
                finish();
                break;
        }
    }

    private void submitName() {
        String userName = VdsAgent.trackEditTextSilent(nameInput).toString().trim();
        newName = userName;
        if (TextUtils.isEmpty(userName)) {
            Utility.showToastMessage(this, getString(R.string.input_new_name));
            return;
        }
        // The comparison ignores case, so changing "Tom" to "tom" is refused as a repeat.
        if (userName.equalsIgnoreCase(user.userName)) {
            Utility.showToastMessage(this, getString(R.string.repeat_name_tips));
            return;
        }
        saveButton.setClickable(false);
        showProgress();
        HttpTask.EventListener eventListener = new HttpTask.EventListener() {
            @Override
            public void onStart(int reqId) {
            }

            @Override
            public void onReturnValues(String jsonString, int reqId, int code) {
                Message msg = new Message();
                // On code 0, a failure message is sent first and a fresh Message is built, since a
                // sent Message cannot be sent again. The code then goes on and also sends a reqId
                // message with arg2 0, so the handler gets two messages in turn.
                if (code == 0) {
                    msg.arg1 = codeFailure;
                    handler.sendMessage(msg);
                    msg = new Message();
                }
                msg.arg1 = reqId;
                if (code == 200) {
                    msg.arg2 = statusOk;
                    msg.obj = jsonString;
                } else {
                    msg.arg2 = 0;
                    // Any status other than 200, including 0, passes the body through
                    // Utility.parsePrompt to get the text shown to the user.
                    msg.obj = Utility.parsePrompt(jsonString);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onReturnBytes(byte[] response, int reqId, int code) {
            }
        };
        netUserManager.checkUsername(userName, eventListener, requestType);
    }
}
