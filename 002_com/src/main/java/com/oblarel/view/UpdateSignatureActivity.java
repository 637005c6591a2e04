/*
 * Edits the signed-in user's signature and saves it to the server. onCreate loads the cached User
 * from UserCenter and fills the text box. SignInputFilter caps the text at 300 characters while a
 * watcher shows the running count. Tapping save copies the text into the User, shows a progress
 * dialog and sends it through NetUserManager. The network listener turns each reply into a Message
 * for the Handler, which hides the progress, saves the User on success and finishes with the new
 * text as an "update_sign" result extra.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSignatureActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Put in Message.arg1 when no response came back (client code 0); the handler checks it before
     * any request-type case.
     */
    private final int errorCode = -1;
    private ImageButton backButton;
    private ImageButton saveButton;
    private EditText signEditText;
    private TextView countText;
    private NetUserManager netUserManager;
    private User user;
    private UserCenter userCenter;
    private ProgressDialog progressDialog;
    /**
     * arg1 value for the signature request. It equals the trailing 2 passed to changeUserProfile
     * and is the only request case the handler acts on.
     */
    private final int signatureRequestType = 2;
    /**
     * arg2 values: successStatus marks an HTTP 200 reply whose raw body is in obj, and
     * defaultStatus marks any other reply, whose obj holds a parsed prompt.
     */
    private final int defaultStatus = 0;
    private final int successStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_signature);
        netUserManager = new NetUserManager(this);
        userCenter = UserCenter.getInstance(this);
        // saveSignature changes this User object and the handler later writes it back with
        // saveUser, so it must be loaded before the views are set up.
        user = userCenter.getUser();
        progressDialog = new ProgressDialog(this);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.iv_back);
        saveButton = (ImageButton)findViewById(R.id.bt_save);
        signEditText = (EditText)findViewById(R.id.et_sign_text);
        countText = (TextView)findViewById(R.id.tv_txt_count);
        bindListeners();

        // The 300 here matches the "/300" counter and the setSelection cap in the watcher.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new SignInputFilter(300);
        signEditText.setFilters(inputFilters);

        // setText runs after bindListeners, so the watcher fires and the counter shows the
        // existing length at once, for example "12/300". The cursor is then put at the end.
        if (!TextUtils.isEmpty(user.userDesc)) {
            signEditText.setText(user.userDesc);
            signEditText.setSelection(user.userDesc.length());
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        signEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 units, so an emoji made of a surrogate pair adds 2.
                int length = s.toString().length();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(length).append("/300");
                countText.setText(stringBuilder.toString());
                // At the cap the cursor is moved to index 300, which is the end of the text once
                // the filter has stopped input at 300.
                if (length >= 300) {
                    signEditText.setSelection(300);
                }
            }
        });
    }


    private void showProgress() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Each click is first reported to the GrowingIO VdsAgent and then dispatched by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_save:
                saveSignature();
                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread. Network results posted here are therefore handled where the progress dialog and the
     * toasts can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is hidden for every message, the network-error one included.
            hideProgress();
            if (msg.arg1 == errorCode) {
                Utility.showToast(UpdateSignatureActivity.this, R.string.toast_error_network);
            } else {
                switch (msg.arg1) {
                    case signatureRequestType:
                        if (msg.arg2 == successStatus) {
                            try {
                                String resultString = (String) msg.obj;
                                JSONObject result = new JSONObject(resultString);
                                // The body is parsed as a JSON object. If "success" is true, the
                                // local User, which already holds the new text, is saved and
                                // returned to the caller. Otherwise a non-empty "prompt" is shown.
                                // A body that fails to parse only logs the exception and leaves
                                // the screen open.
                                if (result.optBoolean("success")) {
                                    userCenter.saveUser(user);
                                    Intent intent = new Intent();
                                    intent.putExtra("update_sign", user.userDesc);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if (!TextUtils.isEmpty(result.optString("prompt"))) {
                                    Utility.showToastMessage(UpdateSignatureActivity.this, result.optString("prompt"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty((String) msg.obj)) {
                            Utility.showToastMessage(UpdateSignatureActivity.this, (String) msg.obj);
                        }
                        break;
                }
            }

        }
    };

    private void updateSignature(String key, String value) {
        netUserManager.changeUserProfile(key, value, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] returnedBytes, int requestCode, int clientCode) {

            }

            @Override
            public void onReturnValues(String returnedBody, int requestCode, int clientCode) {
                // With clientCode 0, an errorCode message is sent first, and then a fresh Message
                // for the same reply is filled and sent as well. Code 200 sends the raw body with
                // successStatus; any other code sends the parsed prompt with defaultStatus.
                Message msg = new Message();
                if (clientCode == 0) {
                    msg.arg1 = errorCode;
                    handler.sendMessage(msg);
                    msg = new Message();
                }
                msg.arg1 = requestCode;
                if (clientCode == 200) {
                    msg.arg2 = successStatus;
                    msg.obj = returnedBody;
                } else {
                    msg.arg2 = defaultStatus;
                    msg.obj = Utility.parsePrompt(returnedBody);
                }
                handler.sendMessage(msg);
            }
        }, 2);
    }

    private void saveSignature() {
        String signature = VdsAgent.trackEditTextSilent(signEditText).toString();
        // The new text goes into the shared User before the empty check. It is only persisted when
        // the handler later sees a successful reply.
        user.userDesc = signature;
        if (TextUtils.isEmpty(signature)) {
            Utility.showToastMessage(this, "个性签名不能为空");
        } else {            
            showProgress();
            updateSignature("user_desc", signature);
        }
    }

    /**
     * InputFilter that trims each edit so the text never grows past maxLength characters, showing
     * the limit toast when input is cut while the activity is not finishing.
     */
    class SignInputFilter implements InputFilter{

        private final int maxLength;

        public SignInputFilter(int maxLength){
            super();
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. Example: dest holds 295
            // characters and 10 are inserted with nothing selected, so keep = 300 - (295 - 0) = 5.
            // That case falls to the last branch and keeps the first 5 characters.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // No room left: returning "" drops the whole insertion.
            if (keep <= 0) {
                if(maxLength - dest.length() < end && !isFinishing()){
                    ToastUtils.showToast(UpdateSignatureActivity.this, "个人介绍不能超过 300 个字");
                }
                return "";
            }else if (keep >= end - start) {
                if(keep < end - start && !isFinishing()){
                    ToastUtils.showToast(UpdateSignatureActivity.this, "个人介绍不能超过 300 个字");
                }
                return null;
            } else {
                if(maxLength - dest.length() < end && !isFinishing()){
                    ToastUtils.showToast(UpdateSignatureActivity.this, "个人介绍不能超过 300 个字");
                }

                // keep becomes an end index in source. If the last kept character is the first
                // half of a surrogate pair, it is dropped so no half emoji gets in. If that leaves
                // nothing, "" is returned.
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

}
