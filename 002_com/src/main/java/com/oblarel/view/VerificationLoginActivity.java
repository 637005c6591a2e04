/*
 * Runs phone-number login by SMS verification code inside a fragment: the user picks a country,
 * enters a number, requests a code, then submits number and code to sign up or log in. Both
 * network calls report back through HttpTask listeners, which post numbered messages to one
 * Handler, and all toasts, dialog dismissal and login work happen there. The current CountryCode,
 * read by getPhoneNumber, requestVerifyCode and submitLogin, decides the phone-length rule and the
 * code sent. A 90-second CountDownTimer swaps the get-code button for a countdown text. On success
 * the user is stored in UserCenter, broadcasts go out and the host activity finishes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.net.bean.NetValues;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class VerificationLoginActivity extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the country picker; onActivityResult
     * ignores results carrying any other code.
     */
    private final int countryRequestCode = 100;
    //成员属性
    private String timerFormat;//验证码定时器文字格式
    /**
     * Country currently selected; null until onCreateView calls updateCountry, so updateCountry's
     * null check lets that first call through.
     */
    private CountryCode countryCode;
    //控件
    private TextView countryTextView;
    private EditText phoneEditText;
    private TextView countryCodeTextView;
    private EditText verifyCodeEditText;
    private TextView getVerifyCodeButton;
    private TextView timerTextView;
    private TextView loginButton;
    private ImageButton backButton;
    /**
     * Shown by submitLogin before the request and dismissed by handler message 5.
     */
    private LoadAnimationDialog loadingDialog;

    //封装器
    private NetUserManager userManager;
    private UserCenter userCenter;

    //委托
    private BackClickListener backListener;
    private long tripId;
    private long trackId;

    /**
     * Message codes: 0 carries a NetUserInfo to log in with, 1 shows a network-failure toast, 3
     * shows the server's message or a generic get-code error, 4 shows the wrong-code toast and 5
     * closes the loading dialog. Listeners send these instead of touching views, so UI work runs
     * on the handler's thread whichever thread the callback runs on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment is detached there is no context for toasts, broadcasts or activity
            // results, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                NetUserInfo info = (NetUserInfo) msg.obj;
                // An empty coupons field means plain login; a non-empty one is a URL opened in a
                // WebViewActivity after login.
                if (TextUtils.isEmpty(info.getCoupons())) {
                    User user = userCenter.toUser(info);
                    //进行登录
                    if (user != null && !user.cookie.isEmpty()) {
                        userCenter.login(user);
                        onLoginSuccess(user);
                        // Action string that HotTripFragment's receiver listens for; isLogin=true
                        // tells it the user is now logged in.
                        Intent intent = new Intent("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver");
                        intent.putExtra("isLogin", true);
                        getActivity().sendBroadcast(intent);
                    } else {
                        Utility.showToast(getActivity(), R.string.toast_login_failed);
                    }
                } else {
                    User user = userCenter.toUser(info);
                    if (user != null && !user.cookie.isEmpty()) {
                        userCenter.login(user);

                        Intent couponsIntent = new Intent();
                        couponsIntent.setClass(getActivity(), WebViewActivity.class);
                        couponsIntent.putExtra("url", info.getCoupons());
                        couponsIntent.putExtra("isLoadJS", true);
                        // The coupon page is started before onLoginSuccess, which finishes the
                        // host activity.
                        startActivity(couponsIntent);
                        onLoginSuccess(user);

                        Intent intent = new Intent("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver");
                        intent.putExtra("isLogin", true);
                        getActivity().sendBroadcast(intent);


                        getActivity().setResult(Activity.RESULT_OK);
                    } else {
                        Utility.showToast(getActivity(), R.string.toast_login_failed);
                    }
                }
            } else if (msg.what == 1) {
                ToastUtils.showToast(getActivity(), R.string.http_error_netfailed);
            } else if (msg.what == 3) {
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    ToastUtils.showToast(getActivity(), msg.obj.toString());
                } else {
                    ToastUtils.showToast(getActivity(), R.string.get_verify_code_error);
                }
            } else if (msg.what == 4) {
                ToastUtils.showToast(getActivity(), R.string.input_verify_code_error);
            } else if (msg.what == 5) {
                // Message 5 is always sent first from the login listener, so the dialog is closed
                // before any result message for that request is handled.
                loadingDialog.dismissDialog();
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_verify_login, container, false);

        // Resources, NetUserManager and UserCenter are set up before bindViews and updateCountry,
        // which need them.
        timerFormat = getResources().getString(R.string.get_mespin_timer);
        userManager = new NetUserManager(getActivity());
        userCenter = UserCenter.getInstance(getActivity());

        bindViews(view);
        // The screen starts on the China code; with isUpdate true the phone and code fields are
        // cleared and the 11-digit limit for "86" is applied.
        CountryCode chinaCountryCode = Utility.getChinaCountryCode();
        updateCountry(chinaCountryCode, true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //绑定与设置控件
    private void bindViews(View v) {
        countryTextView = (TextView) v.findViewById(R.id.tv_verify_login_country);
        phoneEditText = (EditText) v.findViewById(R.id.et_phone_num);
        countryCodeTextView = (TextView) v.findViewById(R.id.tv_country_phonenum);
        verifyCodeEditText = (EditText) v.findViewById(R.id.et_msg_pin);
        getVerifyCodeButton = (TextView) v.findViewById(R.id.btn_get_verify_code);
        timerTextView = (TextView) v.findViewById(R.id.tv_verify_login_timer);
        loginButton = (TextView) v.findViewById(R.id.btn_verify_login);
        backButton = (ImageButton) v.findViewById(R.id.ib_login_back);
        // The dialog is built with the host activity as its context, so bindViews must run after
        // the fragment is attached.
        loadingDialog = new LoadAnimationDialog(getActivity());

        //弹出键盘
        phoneEditText.requestFocus();

        //设置监听
        setClickListeners();
    }

    //加控件单击监听
    private void setClickListeners() {
        countryTextView.setOnClickListener(this);
        countryCodeTextView.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    //打开国家地区选择界面
    private void openCountryPicker() {
        Intent intent = new Intent(getActivity(), CountryActivity.class);
        startActivityForResult(intent, countryRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a non-null intent carrying the country extra for this
        // request code updates the country.
        if (data != null && requestCode == countryRequestCode && data.hasExtra("extra_countrycode_key")) {
            CountryCode item = (CountryCode) data.getSerializableExtra("extra_countrycode_key");
            updateCountry(item, false);
        }
    }

    //更新界面上的国家码，和文字
    private void updateCountry(CountryCode item, boolean isUpdate) {
        // Nothing changes when the same code is picked again, so picking "86" while on "86" keeps
        // the entered number and any running countdown.
        if (countryCode == null || !countryCode.getCode().equals(item.getCode())) {
            countryCode = item;
            countryTextView.setText(countryCode.getDisplayName());
            countryCodeTextView.setText(String.format(getResources().getString(R.string.country_code_format),
                    countryCode.getCode()));
            // Only the first call from onCreateView passes true; a country picked later keeps
            // whatever number and code were already typed.
            if (isUpdate) {
                phoneEditText.setText("");
                verifyCodeEditText.setText("");
            }
            // A code requested for the old country no longer applies, so the countdown stops and
            // the get-code button shows again.
            countDownTimer.cancel();
            setCountdownVisible(false);
            // "86" caps input at 11 characters; any other code sets an empty filter array,
            // removing the cap. Switching from 86 to 1 lets longer numbers be typed.
            if (countryCode.getCode().equals("86")) {
                phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                phoneEditText.setFilters(new InputFilter[0]);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The country name and the code label both open the same picker.
            case R.id.tv_verify_login_country:
            case R.id.tv_country_phonenum:
                openCountryPicker();
                break;
            case R.id.btn_get_verify_code:
                // Offline taps show a toast and send nothing; submitLogin instead returns silently
                // when offline.
                if (Utility.isNetworkConnected(getActivity())) {
                    requestVerifyCode();
                } else {
                    ToastUtils.showToast(getActivity(), R.string.toast_error_network);
                }
                break;
            case R.id.btn_verify_login:
                submitLogin();
                break;
            case R.id.ib_login_back:
                if (backListener != null) {
                    backListener.onBackClick();
                }
                break;
            default:
                break;
        }
    }

    public interface BackClickListener {
        void onBackClick();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps onTick and onFinish from updating views after the fragment
        // is destroyed.
        countDownTimer.cancel();
        setCountdownVisible(false);
    }

    //提交登录
    private void submitLogin() {
        if (!Utility.isNetworkConnected(getActivity())) {
            return;
        }
        // countryCode was set in onCreateView, so it is non-null here.
        String countryCodeString = countryCode.getCode().trim();
        String verifyCode = VdsAgent.trackEditTextSilent(verifyCodeEditText).toString().trim();
        String countryName = countryCode.getCountryName();

        // getPhoneNumber has already shown its own toast when it returns "", so this return adds
        // no message.
        String phoneNumberString = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumberString)) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(getActivity(), R.string.please_input_verify_code);
            return;
        }
        loadingDialog.showDialog();
        // The last argument 0 is passed as-is to NetUserManager.
        userManager.mobileRandomPwdSignup(countryCodeString, phoneNumberString, verifyCode, countryName, new HttpTask.EventListener() {
            @Override
            public void onReturnBytes(byte[] bytes, int statusCode, int code) {

            }

            @Override
            public void onReturnValues(String result, int statusCode, int code) {
                handler.sendEmptyMessage(5);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            // Status 0 means success: the "data" object is parsed into NetUserInfo
                            // and sent as message 0.
                            NetUserInfo info = BeanFactory.parseUserInfo(jsonObject.optJSONObject("data").toString());
                            //发消息进行登录
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = info;
                            handler.sendMessage(msg);
                        } else if (status == 42005) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            //return failed message
                            Message msg = Message.obtain();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        // A parse error logs and sends message 1. The dialog is already closed by message 5.
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStart(int code) {

            }
        }, 0);
    }

    // 90秒的计时器
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 90, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateTimer(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // The last tick can land above zero, so the text is set to 0 before the timer view is
            // hidden.
            updateTimer(0);
            setCountdownVisible(false);
        }
    };

    //时间定时器
    private void updateTimer(long millis) {
        // Integer division drops the fraction: 89500 ms shows as 89 and 999 ms as 0. Negative
        // input is clamped to 0.
        int seconds = (int) (millis / 1000);
        if (seconds < 0) {
            seconds = 0;
        }
        timerTextView.setText(String.format(timerFormat, seconds));
    }

    //界面的开关，计数器打开关闭时 ，验证码控件相应的开关
    private void setCountdownVisible(boolean visible) {
        // gone holds the timer's visibility and visiable the button's; each branch gives them
        // opposite values, so exactly one of the two is shown. true shows the countdown and hides
        // the button.
        int gone;
        int visiable;
        if (visible) {
            gone = View.VISIBLE;
            visiable = View.GONE;
        } else {
            gone = View.GONE;
            visiable = View.VISIBLE;
        }

        timerTextView.setVisibility(gone);
        getVerifyCodeButton.setVisibility(visiable);
    }

    //请求验证码
    private void requestVerifyCode() {
        String countryCodeString = countryCode.getCode().trim();
        String phoneNumberString = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumberString)) {
            return;
        }

        // Cancelling first makes a second request restart from 90 seconds rather than run two
        // timers. The countdown starts before the request is sent, so the button is hidden at
        // once, and the request's result does not change it.
        countDownTimer.cancel();
        countDownTimer.start();
        setCountdownVisible(true);

        userManager.sendMobileResetCode(countryCodeString, phoneNumberString, new HttpTask.EventListener() {
            @Override
            public void onReturnBytes(byte[] bytes, int statusCode, int code) {

            }

            @Override
            public void onReturnValues(String result, int statusCode, int code) {
                // The third callback argument decides success here: 200 with a parsed NetValues
                // whose isOK() is true shows nothing.
                if (code == 200) {
                    NetValues values = Utility.parseNetValues(result);
                    if (values != null && values.isOK()) {
                        // success
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 3;
                        // When parsing fails msg.obj stays null, so the handler falls back to the
                        // generic get_verify_code_error text.
                        msg.obj = values == null ? null : values.getMsg();
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStart(int code) {

            }
        }, 0);
    }

    //从电话框获取号码
    private String getPhoneNumber() {
        // Goes through VdsAgent.trackEditTextSilent to read the text; an empty result means
        // invalid, and callers stop on it.
        String phone = VdsAgent.trackEditTextSilent(phoneEditText).toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phone = "";
            ToastUtils.showToast(getActivity(), R.string.phone_number_empty);
        } else {
            // Any non-digit fails, so "+86 138..." is rejected; only digits are allowed.
            if (!TextUtils.isDigitsOnly(phone)) {
                phone = "";
                Utility.showToast(getActivity(), R.string.phone_number_error);
            } else if (countryCode.getCode().equals("86") && phone.length() != 11) {
                phone = "";
                Utility.showToast(getActivity(), R.string.phone_number_error);
            }
        }

        return phone;
    }

    //登录成功后的处理
    private void onLoginSuccess(User user) {
        // The login event goes on RxBus only when something is subscribed.
        if (RxBus.getInstance().hasObservers()) {
            RxBus.getInstance().send(new LoginActivity.UserLoginEvent());
        }
        LoginActivity.sendLoginBroadcast(getActivity(), true);

        // BrowseTripActivity is opened only for a positive tripId; trackId is added only when it
        // too is positive.
        if (tripId > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BrowseTripActivity.class);
            intent.putExtra("tripId", tripId);
            if (trackId > 0) {
                intent.putExtra("trackId", trackId);
            }
            startActivity(intent);
        }
        // The host activity gets RESULT_OK and is finished before the profile check, so
        // ImproveUserDataActivity opens over whatever is shown next.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

        if (LoginActivity.needImproveUserData(user)) {
            ImproveUserDataActivity.startActivityFromFragment(this, 0L, 0L);
        }
    }

    public void setBackListener(BackClickListener backListener) {
        this.backListener = backListener;
    }

    /**
     * This and the next three lifecycle overrides call the base method and then report the same
     * event to the GrowingIO agent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
