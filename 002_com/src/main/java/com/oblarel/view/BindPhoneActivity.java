/*
 * Lets the signed-in user bind or change the phone number on their account in two steps. Tapping
 * the code button validates the number and asks the server through Retrofit whether it already
 * belongs to another account. Depending on the answer, the app refuses, asks for confirmation in a
 * dialog, or requests an SMS code at once, and requesting a code starts a 90-second countdown that
 * hides the button. Submitting sends the number and code. Both HttpTask replies are posted as
 * Messages to one Handler, which tells them apart by task id in arg1 (201 for the bind, 202 for
 * the code). A successful bind saves the user and returns the number as the activity result.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetValues;
import com.oblarel.net.bean.PhoneState;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.CityHunterApi;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends BaseCompatActivity {
    private RelativeLayout bindNumberLayout;
    private TextView countryText;
    private EditText phoneEdit;
    private Button getCodeButton;
    private EditText codeEdit;
    private CountryCode countryCode;
    private NetUserManager userManager;
    private UserCenter userCenter;
    private User user;
    private TextView timerText;
    private String timerFormat;
    private ProgressDialog progressDialog;
    private final int bindModeValue = 0;
    private final int modifyModeValue = 1;

    /**
     * Opens the screen for a result with request code 13; the is_modify extra only chooses the
     * title text in initTitle.
     */
    public static void startBindPhone(Activity activity, boolean isPhoneNumberModify) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("is_modify", isPhoneNumberModify);
        activity.startActivityForResult(intent, 13);
    }

    /**
     * Shorthand for bind mode, which is the non-modify title.
     */
    public static void lanchBindPhoneActivity(Activity activity) {
        startBindPhone(activity, false);
    }

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        setContentView(R.layout.activity_bind_phone);
        initTitle();
        userManager = new NetUserManager(this);
        userCenter = UserCenter.getInstance(this);
        // The user object is read once here; submitBind later writes the new number into it, and
        // messageHandler saves it.
        user = userCenter.getUser();
        progressDialog = new ProgressDialog(this);
        initViews();
    }

    private void initTitle() {
        Intent intent=getIntent();
        // A missing extra defaults to false, so the bind title is shown.
        boolean isPhoneNumberModify=intent.getBooleanExtra("is_modify",false);
        if(!isPhoneNumberModify){
            ((TextView)findViewById(R.id.tvTitleNumber)).setText("绑定手机号");
        }else{
            ((TextView)findViewById(R.id.tvTitleNumber)).setText("修改手机号");
        }
    }

    private void initViews() {
        bindNumberLayout = (RelativeLayout) findViewById(R.id.rl_bind_number);
        countryText = (TextView) findViewById(R.id.tv_country_show);
        phoneEdit = (EditText) findViewById(R.id.et_number);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        codeEdit = (EditText) findViewById(R.id.et_number_code);
        timerText = (TextView) findViewById(R.id.tv_timer);
        timerFormat = getResources().getString(R.string.get_mespin_timer);
        // The initial country is assigned directly rather than through setCountry, so the
        // countdown reset, input filter and field clearing done there are not applied to it.
        countryCode = Utility.getChinaCountryCode();
        findViewById(R.id.btnBackNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        findViewById(R.id.rl_country).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(BindPhoneActivity.this, CountryActivity.class);
                // Request code 100 is matched in onActivityResult, which reads the chosen
                // CountryCode.
                startActivityForResult(intent, 100);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                String countryCodeStr = countryCode.getCode();
                // getValidPhone shows its own toast and returns null on bad input, and
                // TextUtils.isEmpty treats null as empty, so no request is made.
                String phoneNumber = getValidPhone();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Both Retrofit callbacks hide the progress dialog again.
                    showProgress();
                    checkPhoneState(countryCodeStr, phoneNumber);
                }

            }
        });
        findViewById(R.id.btnOKNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                submitBind();
            }
        });
    }

    private void checkPhoneState(final String countryCodeStr, final String phoneNumber) {
        Call<NetCityHunterBase<PhoneState>> call = ApiService.create(CityHunterApi.class).changeMobile(countryCodeStr, phoneNumber);
        call.enqueue(new Callback<NetCityHunterBase<PhoneState>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<PhoneState>> call, Response<NetCityHunterBase<PhoneState>> response) {
                // A non-successful HTTP response or an empty body only hides the progress dialog,
                // with no message to the user.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (response.body().status == 0) {
                        // A number not bound to any account goes straight to the code request. If
                        // its account can log in only by mobile, the bind is refused when that
                        // account has orders; otherwise the user is asked to confirm. A bound
                        // account with other logins also asks for confirmation, with a different
                        // message.
                        if (response.body().data.has_bind_user) {
                            if (response.body().data.only_login_by_mobile) {
                                if (response.body().data.has_order) {
                                    showBindFailedDialog();
                                } else {
                                    showBindNoticeDialog(getString(R.string.login_bind_notice_no_order), countryCodeStr, phoneNumber);
                                }
                            } else {
                                showBindNoticeDialog(getString(R.string.login_bind_notice_unbind), countryCodeStr, phoneNumber);
                            }
                        } else {
                            requestVerifyCode(countryCodeStr, phoneNumber);
                        }
                    } else {
                        // A non-zero status shows the server's message and stops the flow.
                        ToastUtils.showToast(getApplication(), response.body().message);
                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<PhoneState>> call, Throwable t) {
                ToastUtils.showToast(getApplication(), getString(R.string.login_bind_net_faile));
                hideProgress();
            }
        });
    }

    //绑定提示信息弹窗
    private void showBindNoticeDialog(String message, final String countryCode, final String phoneNumber) {
        // The countryCode parameter is the dial-code string and shadows the field. Only the
        // positive button goes on to requestVerifyCode with the number that was checked; the
        // negative button just closes the dialog.
        DialogInterface.OnClickListener canceListener = new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
            }
        };
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int whichButton) {
                VdsAgent.onClick(this, dialog, whichButton);
                requestVerifyCode(countryCode, phoneNumber);
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(message)
                .setNegativeButton("否", canceListener)
                .setPositiveButton("是", okListener)
                .create();
        Utility.showDialogWithOblaRelStyle(alertDialog);
    }

    //索要绑定的手机号已被使用
    private void showBindFailedDialog() {
        // This dialog has only a dismiss button, so the flow stops and no code is requested.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .setMessage(getString(R.string.login_bind_failed))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VdsAgent.onClick(this, dialog, whichButton);
                    }
                })
                .create();
        Utility.showDialogWithOblaRelStyle(alertDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result delivers null data, which leaves the current country
        // unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (data.hasExtra("extra_countrycode_key")) {
                    CountryCode countryCode = (CountryCode) data.getSerializableExtra("extra_countrycode_key");
                    setCountry(countryCode, false);
                }
                break;
        }
    }

    private void setCountry(CountryCode countryCode, boolean fromUser) {
        // Picking the same code again changes nothing, so the typed number and any running
        // countdown are kept.
        if (this.countryCode == null || !this.countryCode.getCode().equals(countryCode.getCode())) {
            this.countryCode = countryCode;
            countryText.setText(this.countryCode.getName());
            // Switching country cancels any running countdown and shows the code button again, and
            // the number field is cleared below, so a new code has to be requested.
            countDownTimer.cancel();
            setCountingDown(false);
            // Under code "86" input is capped at 11 characters, matching the length check in
            // getValidPhone; other countries have no cap.
            if (this.countryCode.getCode().equals("86")) {
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                phoneEdit.setFilters(new InputFilter[]{});
            }
            phoneEdit.setText("");
        }
    }

    private void requestVerifyCode(String countryCodeStr, String phoneNumber) {
        getCodeButton.setEnabled(false);
        // An empty number re-enables the button and returns before any countdown starts.
        if (TextUtils.isEmpty(phoneNumber)) {
            getCodeButton.setEnabled(true);
            return;
        }
        // Calling cancel before start restarts the 90-second timer from the top even if one was
        // running. The countdown begins before the server answers, and messageHandler stops it if
        // the request fails.
        countDownTimer.cancel();
        countDownTimer.start();
        setCountingDown(true);
        getCodeButton.setEnabled(true);
        // Task id 202 comes back as taskid and sends the reply to the code-request branch of
        // messageHandler.
        userManager.sendMobileResetCode(countryCodeStr, phoneNumber, new HttpTask.EventListener() {
            @Override
            public void onStart(int taskid) {
            }

            @Override
            public void onReturnBytes(byte[] values, int taskid, int errNo) {
            }

            @Override
            public void onReturnValues(String values, int taskid, int errNo) {
                Message msg = new Message();
                // errNo 0 means no response: report a network error before the result message
                if (errNo == 0) {
                    msg.arg1 = -1;
                    messageHandler.sendMessage(msg);
                    msg = new Message();
                }
                // errNo 200 marks success and carries the raw body; any other value carries the
                // prompt text from Utility.parsePrompt. For example, errNo 0 first posts a -1
                // message, then a second message with taskid and arg2 0.
                msg.arg1 = taskid;
                if (errNo == 200) {
                    msg.arg2 = 1;
                    msg.obj = values;
                } else {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(values);
                }
                messageHandler.sendMessage(msg);
            }
        }, 202);
    }

    /**
     * Built when the activity object is constructed, so it runs on that thread's looper and may
     * update views. Every message hides the progress dialog first, whatever its kind.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            if (msg.arg1 == -1) {
                // Network error
                Utility.showToast(BindPhoneActivity.this, R.string.toast_error_network);
            } else if (msg.arg1 == 201) {
                String values = (String) msg.obj;
                if (msg.arg2 == 1) {
                    if (!TextUtils.isEmpty(values)) {
                        try {
                            // In the bind reply, status 0 with a data object is success; any other
                            // status shows the server's message.
                            JSONObject result = new JSONObject(values);
                            int status = result.optInt("status");
                            if (status == 0) {
                                JSONObject data = result.optJSONObject("data");
                                // If status is 0 but data is missing, nothing is shown and the
                                // screen stays open.
                                if (data != null) {
                                    // optInt gives 0 when the field is missing, so the plain
                                    // success toast is used; a count of 3 gives the long toast
                                    // naming 3 coupons.
                                    int migratedCount = data.optInt("migrated_coupon_count");
                                    if (migratedCount > 0) {
                                        ToastUtils.showLongToast(getApplication(), String.format("保存成功！原账号中有%d张优惠券已迁移到当前账号，赶快使用哦~", migratedCount));
                                    } else {
                                        ToastUtils.showToast(getApplication(), "绑定成功");
                                    }
                                    // user.mobile was set when the bind was submitted, so the saved
                                    // user and the returned extra carry the new number.
                                    userCenter.saveUser(user);
                                    Intent intent = new Intent();
                                    intent.putExtra("phone_num", user.mobile);
                                    // The caller gets RESULT_OK with the new number under
                                    // phone_num, and this screen closes.
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                ToastUtils.showToast(getApplication(), result.optString("message"));
                            }
                        } catch (JSONException ex) {
                            // Malformed JSON is only logged, and the user sees no message.
                            Log.e(BindPhoneActivity.class.getSimpleName(), ex.getMessage());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(values)) {
                        Utility.showToastMessage(BindPhoneActivity.this, values);
                    }
                }
            } else if (msg.arg1 == 202) {
                String values = (String) msg.obj;
                if (msg.arg2 == 1) {
                    NetValues netValues = Utility.parseNetValues(values);
                    // A successful code request needs no action because the countdown is already
                    // running.
                    if (netValues.isOK()) {
                        // Success
                    } else {
                        // A failed result with no message text leaves the countdown running. With
                        // a message, the countdown stops and the code button comes back for a
                        // retry.
                        if (netValues.getMsg() != null && netValues.getMsg().length() > 0) {
                            Utility.showToastMessage(BindPhoneActivity.this, netValues.getMsg());
                            countDownTimer.cancel();
                            setCountingDown(false);
                        }
                    }
                } else {
                    // A transport-level failure always stops the countdown, whether or not there
                    // is text to show.
                    if (!TextUtils.isEmpty(values))
                        Utility.showToastMessage(BindPhoneActivity.this, values);
                    countDownTimer.cancel();
                    setCountingDown(false);
                }
            }
        }
    };

    private void submitBind() {
        String countryCodeStr = countryCode.getCode();
        // The country name is sent along with the dial code, the validated number and the code.
        String country =countryCode.getCountry();
        String validPhone = getValidPhone();
        // null means getValidPhone has already shown why the number was rejected.
        if (validPhone != null) {
            String authCode = VdsAgent.trackEditTextSilent(codeEdit).toString();
            if (TextUtils.isEmpty(authCode)) {
                Utility.showToastMessage(BindPhoneActivity.this, "请输入手机中的验证码");
            } else {
                showProgress();
                // Set before the request so that messageHandler's success branch can save it and
                // return it as phone_num. The text is the same as validPhone, which passed
                // validation just above.
                user.mobile = VdsAgent.trackEditTextSilent(phoneEdit).toString();
                userManager.changeMobile(countryCodeStr, country, validPhone, authCode, new HttpTask.EventListener() {
                    @Override
                    public void onStart(int taskid) {
                    }

                    @Override
                    public void onReturnBytes(byte[] values, int taskid, int errNo) {
                    }

                    @Override
                    public void onReturnValues(String values, int taskid, int errNo) {
                        Message msg = new Message();
                        if (errNo == 0) {
                            msg.arg1 = -1;
                            messageHandler.sendMessage(msg);
                            msg = new Message();
                        }
                        // Same message scheme as in requestVerifyCode; task id 201 sends the reply
                        // to the bind branch.
                        msg.arg1 = taskid;
                        if (errNo == 200) {
                            msg.arg2 = 1;
                            msg.obj = values;
                        } else {
                            msg.arg2 = 0;
                            msg.obj = Utility.parsePrompt(values);
                        }
                        messageHandler.sendMessage(msg);
                    }
                }, 201);
            }
        }
    }

    private void updateCountdownText(long millisUntilFinished) {
        // Converts to whole seconds and clamps negatives to 0. For example, 45800 ms shows 45, and
        // 0 shows 0 through timerFormat.
        millisUntilFinished /= 1000;
        int second = (int) millisUntilFinished < 0 ? 0 : (int) millisUntilFinished;
        timerText.setText(String.format(timerFormat, second));
    }

    private void setCountingDown(boolean countingDown) {
        // The countdown text and the code button are never visible together, so no new code can be
        // requested while counting down.
        int timer_visibility = countingDown ? View.VISIBLE : View.GONE;
        int normal_visibility = countingDown ? View.GONE : View.VISIBLE;
        timerText.setVisibility(timer_visibility);
        getCodeButton.setVisibility(normal_visibility);
    }

    /**
     * Runs 90 seconds with a tick each second, and the button comes back when it finishes. As a
     * field initializer it exists before onCreate, so setCountry and requestVerifyCode can cancel
     * it whether or not it was started.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        public void onTick(long millisUntilFinished) {
            updateCountdownText(millisUntilFinished);
        }

        public void onFinish() {
            updateCountdownText(0);
            setCountingDown(false);
        }
    };

    private String getValidPhone() {
        String phoneText = VdsAgent.trackEditTextSilent(phoneEdit).toString();
        String validPhone = null;
        // Empty text, any non-digit character, or a length other than 11 under code "86" each show
        // a toast and give null. For example, "12345" is rejected under 86, but any all-digit
        // string passes for other codes.
        if (phoneText.length() > 0) {
            if (!TextUtils.isDigitsOnly(phoneText)) {
                Utility.showToast(BindPhoneActivity.this, R.string.phone_number_error);
            } else if (countryCode.getCode().equals("86") && phoneText.length() != 11) {
                Utility.showToast(BindPhoneActivity.this, R.string.phone_number_error);
            } else {
                validPhone = phoneText;
            }
        } else {
            Utility.showToast(BindPhoneActivity.this, R.string.phone_number_empty);
        }
        return validPhone;
    }

    private void showProgress() {
        // The isShowing guards make repeated calls harmless. Both Retrofit callbacks and every
        // handler message call hideProgress.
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so that onTick and onFinish do not update views after the activity is
        // destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }
}
