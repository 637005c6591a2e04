/*
 * Runs an account sign-up screen where email, user name and password are each checked as their
 * field loses focus, and submit sends a sign-up request only when all three are marked valid.
 * Email and name availability are asked of the server through NetUtilityManager, while the
 * password is checked locally for length. Every server reply reaches one HttpTask.EventListener,
 * which turns the HTTP code into a Message carrying the request type in arg1 and the outcome in
 * arg2, and posts it to a Handler that updates flags, icons and the progress dialog. A successful
 * sign-up triggers a login request whose user info is stored through UserCenter; once UserCenter
 * accepts it, the screen opens the profile-completion page (and a trip page when a trip id was
 * passed in) and closes itself and any open login screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.NetUtilityManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.net.HttpURLConnection;

public class RegisterActivity extends BaseActivity {
    private ImageButton backButton;
    ImageButton submitButton;
    EditText emailEdit;
    EditText nameEdit;
    EditText passwordEdit;

    private ProgressBar emailProgress;
    private ProgressBar nameProgress;

    private ImageView emailStatusIcon;
    private ImageView nameStatusIcon;
    ImageView passwordStatusIcon;

    Activity activity;
    NetUtilityManager netUtilityManager;
    NetUserManager netUserManager;
    UserCenter userCenter;
    ProgressDialog progressDialog;

    /**
     * All three flags start false and change only through setEmailState, setNameState and the
     * password focus listener; submit requires all of them true, so a field that has never lost
     * focus blocks submission.
     */
    private boolean emailValid;
    private boolean nameValid;
    boolean passwordValid;

    /**
     * Request type codes passed to the network managers and read back as Message.arg1; both the
     * listener and the handler switch on them, so they must stay distinct.
     */
    private final int typeEmailCheck = 0;
    private final int typeNameCheck = 1;
    private final int typeRegister = 2;
    private final int typeFetchUser = 3;
    /**
     * The availability checks are called with these; their values 0 and 1 equal typeEmailCheck and
     * typeNameCheck, so a reply tagged with them lands in the matching branch of the listener and
     * handler.
     */
    private final int checkTypeEmail = 0;
    private final int checkTypeName = 1;
    /**
     * stateValid is 1, which is why the handler tests arg2 == 1 for success and treats 0 as
     * failure; stateLoading is used only by the setters and never travels in a Message.
     */
    private final int stateInvalid = 0;
    private final int stateValid = 1;
    private final int stateLoading = 2;

    // 从bundle获取字段
    long tripId; // 行程id
    long waypointId; // 足迹id

    /**
     * Built as a field initializer, so it binds to the looper of the thread creating the activity,
     * the main thread, and every view change below runs there. After the switch, any non-null
     * msg.obj is shown as a toast, which is how prompt and error strings placed in obj by the
     * listener reach the user.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case typeEmailCheck:
                    if (msg.arg2 == 1) {
                        setEmailState(stateValid);
                    } else {
                        setEmailState(stateInvalid);
                    }
                    break;
                case typeNameCheck:
                    if (msg.arg2 == 1) {
                        setNameState(stateValid);
                    } else {
                        setNameState(stateInvalid);
                    }
                    break;
                case typeRegister:
                    // arg2 is 0 on a failed sign-up, so the dialog closes here; on success it
                    // stays up because the follow-up login is already running and the
                    // typeFetchUser branch closes it.
                    if (msg.arg2 == 0 && progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case typeFetchUser:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (msg.arg2 == 1) {
                        // With arg2 == 1, obj holds the NetUserInfo that BeanFactory parsed in the
                        // listener.
                        User user = userCenter.toUser((NetUserInfo) msg.obj);
                        // Navigation and closing the screen happen only when user.cookie is non-empty
                        // and userCenter.login(user) returns true.
                        if (user.cookie != null && !user.cookie.isEmpty()) {
                            if (userCenter.login(user)) {
                                // -1 is the readIntentExtras default meaning no trip was passed;
                                // the waypoint id is forwarded under the key "trackId" and only
                                // when positive.
                                if (tripId != -1) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, BrowseTripActivity.class);
                                    intent.putExtra("tripId", tripId);
                                    if (waypointId > 0) {
                                        intent.putExtra("trackId", waypointId);
                                    }
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                                }

                                //注册及登录成功后进入上传头像页面
                                Intent intent = new Intent();
                                // Started after the trip page, so the profile page opens on top of
                                // it.
                                intent.setClass(activity, ImproveUserDataActivity.class);
                                startActivity(intent);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Cleared so the toast step after the switch does not show the
                                // NetUserInfo object as text.
                                msg.obj = null;
                                TCAgent.onEvent(activity,
                                        getString(R.string.mta_modeltype_userbehavior),
                                        getString(R.string.mta_eventid_register));
                                // LoginActivity.currentActivity is cleared after finishing, so a later
                                // registration does not finish it again.
                                if (LoginActivity.currentActivity != null && !LoginActivity.currentActivity.isFinishing()) {
                                    LoginActivity.currentActivity.finish();
                                    LoginActivity.currentActivity = null;
                                }
                                activity.finish();
                            }
                        }
                    }
                    break;
            }
            if (msg.obj != null) {
                Utility.showToastMessage(activity, msg.obj.toString());
            }
        }
    };

    HttpTask.EventListener listener = new HttpTask.EventListener() {
        public void onStart(int type) {

        }

        public void onReturnValues(String values, int type, int code) {
            // arg2 starts as stateInvalid (0), so any path that does not overwrite it reports
            // failure; the typeFetchUser branch writes arg2 only on success.
            int state = stateInvalid;
            Message message = new Message();
            message.arg1 = type;
            message.arg2 = state;

            // code 0 means the request could not reach the server
            if (code == 0) {
                message.obj = RegisterActivity.this.getString(R.string.toast_network_error);
                handler.sendMessage(message);
                return;
            }

            Logger.d("error code is " + code);
            switch (type) {
                case typeEmailCheck: {
                    if (code == HttpURLConnection.HTTP_OK) {
                        state = stateValid;
                    } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // A 400 reply carries a server prompt; parsePrompt puts it in obj so the
                        // handler toasts it, while other failure codes only reach the log.
                        message.obj = Utility.parsePrompt(values);
                        state = stateInvalid;
                    } else {
                        state = stateInvalid;
                        Logger.d("error code is " + code);
                    }
                    message.arg2 = state;
                    break;
                }
                case typeNameCheck: {
                    if (code == HttpURLConnection.HTTP_OK) {
                        state = stateValid;
                    } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        message.obj = Utility.parsePrompt(values);
                        state = stateInvalid;
                    } else {
                        state = stateInvalid;
                        Logger.d("error code is " + code);
                    }
                    message.arg2 = state;
                    break;
                }
                case typeRegister:
                    // On 200 the outcome becomes 1, which keeps the dialog open; the login started
                    // next reuses this listener with typeFetchUser and reads the name and password
                    // fields again at reply time.
                    if (code == HttpURLConnection.HTTP_OK) {
                        state = stateValid;
                        // after registering, log in to fetch the new user
                        netUserManager.login(nameEdit.getText().toString(), passwordEdit.getText().toString(), typeFetchUser, listener);
                    } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        message.obj = Utility.parsePrompt(values);
                        state = stateInvalid;
                    } else {
                        state = stateInvalid;
                    }
                    message.arg2 = state;
                    break;
                case typeFetchUser:
                    if (code == HttpURLConnection.HTTP_OK) {
                        message.arg2 = stateValid;
                        // The parsed user info travels in obj for the handler to turn into a User.
                        message.obj = BeanFactory.parseUserInfo(values);
                    } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        message.obj = Utility.parsePrompt(values);
                        state = stateInvalid;
                    } else {
                        state = stateInvalid;
                    }
                    break;
            }

            handler.sendMessage(message);
        }

        // Byte replies are left unhandled; every request made here is read through onReturnValues.
        public void onReturnBytes(byte[] values, int type, int code) {

        }
    };


    public RegisterActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Extras are read first so tripId and waypointId are set before any reply can arrive, and
        // views are looked up before listeners are attached to them.
        readIntentExtras();
        findViews();
        setListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // An absent extra yields -1 for either id.
        tripId = intent.getLongExtra("tripId", -1);
        waypointId = intent.getLongExtra("waypointId", -1);
    }

    private void findViews() {
        // Get the views
        backButton = (ImageButton) findViewById(R.id.button_back);
        submitButton = (ImageButton) findViewById(R.id.submit_button);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);

        emailStatusIcon = (ImageView) findViewById(R.id.email_check_status);
        nameStatusIcon = (ImageView) findViewById(R.id.name_check_status);
        passwordStatusIcon = (ImageView) findViewById(R.id.password_check_status);

        emailProgress = (ProgressBar) findViewById(R.id.email_progress);
        nameProgress = (ProgressBar) findViewById(R.id.name_progress);

        // The anonymous listeners use this reference as their Context and to finish the screen.
        activity = this;
        netUtilityManager = new NetUtilityManager(activity);
        netUserManager = new NetUserManager(activity);
        emailValid = false;

        // UserCenter is obtained as a shared instance built from the application context.
        userCenter = UserCenter.getInstance(getApplicationContext());
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                activity.finish();
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves a non-empty field; clearing a field leaves
                // its previous state and icon unchanged.
                if (!hasFocus) {
                    String email = emailEdit.getText().toString();
                    if (email.length() > 0) {
                        if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                            setEmailState(stateInvalid);
                            Utility.showToast(activity, R.string.validate_email_error);
                        } else {
                            // The spinner shows and emailValid stays false until the server reply
                            // reaches setEmailState through the handler.
                            setEmailState(stateLoading);
                            netUtilityManager.checkEmailAvailable(emailEdit.getText().toString(), checkTypeEmail, listener);
                        }
                    }
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String name = nameEdit.getText().toString();
                    if (name.length() > 0) {
                        // The name has no local format check; only the server reply decides its
                        // state.
                        setNameState(stateLoading);
                        netUtilityManager.checkUsernameAvailable(name, checkTypeName, listener);
                    }
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = passwordEdit.getText().toString();
                if (!hasFocus && password.length() > 0) {
                    // Checked locally with no server call: "abcde" (5 characters) fails and
                    // "abcdef" passes, and the flag and icon are set here directly.
                    if (password.length() >= 6) {
                        passwordValid = true;
                        passwordStatusIcon.setBackgroundResource(R.drawable.icon_validtation_right);
                    } else {
                        passwordValid = false;
                        passwordStatusIcon.setBackgroundResource(R.drawable.validation_icon_error);
                        Utility.showToast(activity, R.string.validate_password_error);

                    }
                    passwordStatusIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        submitButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pulling focus to the button on touch-down makes a field being edited lose focus
                // and start its check; returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    submitButton.requestFocus();
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is the value delivered for a plain Enter key (EditorInfo.IME_NULL);
                // returning false leaves the default editor handling in place.
                if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                    submit();
                }
                return false;
            }
        });

        // Opens the terms page in WebViewActivity, passing its address under the "url" key.
        findViewById(R.id.ver_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("url", "http://travelnotes.example/terms/");
                startActivity(intent);
            }
        });
    }

    /**
     * Checks run in order: all three fields non-empty (else validate_empty), then all three flags
     * true (else validate_error); only then the dialog is shown and emailSignup is sent tagged
     * typeRegister. The dialog is created once and reused across submits.
     */
    final void submit() {
        String email = emailEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (email.length() > 0 && name.length() > 0 && password.length() > 0) {
            if (emailValid && nameValid && passwordValid) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                // While progressDialog.isShowing() is true, a repeated submit sends no second register
                // request.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    netUserManager.emailSignup(email, name, password, listener,
                            typeRegister);
                }
            } else {
                Utility.showToast(activity, R.string.validate_error);
            }
        } else {
            Utility.showToast(activity, R.string.validate_empty);
        }
    }

    /**
     * Keeps emailValid, the spinner and the icon in step: valid and invalid hide the spinner and
     * show the right or error icon, loading shows the spinner and hides the icon, and any other
     * value changes nothing.
     */
    final void setEmailState(int state) {
        switch (state) {
            case stateInvalid:
                emailValid = false;
                emailProgress.setVisibility(View.GONE);
                emailStatusIcon.setVisibility(View.VISIBLE);
                emailStatusIcon.setBackgroundResource(R.drawable.validation_icon_error);
                break;
            case stateValid:
                emailValid = true;
                emailProgress.setVisibility(View.GONE);
                emailStatusIcon.setVisibility(View.VISIBLE);
                emailStatusIcon.setBackgroundResource(R.drawable.icon_validtation_right);
                break;
            case stateLoading:
                emailValid = false;
                emailProgress.setVisibility(View.VISIBLE);
                emailStatusIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Same three-state handling as setEmailState, applied to nameValid, the name spinner and the
     * name icon.
     */
    final void setNameState(int state) {
        switch (state) {
            case stateInvalid:
                nameValid = false;
                nameStatusIcon.setVisibility(View.VISIBLE);
                nameStatusIcon.setBackgroundResource(R.drawable.validation_icon_error);
                nameProgress.setVisibility(View.GONE);
                break;
            case stateValid:
                nameValid = true;
                nameStatusIcon.setVisibility(View.VISIBLE);
                nameStatusIcon.setBackgroundResource(R.drawable.icon_validtation_right);
                nameProgress.setVisibility(View.GONE);
                break;
            case stateLoading:
                nameValid = false;
                nameStatusIcon.setVisibility(View.GONE);
                nameProgress.setVisibility(View.VISIBLE);
                break;
        }
    }
}
