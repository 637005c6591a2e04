/*
 * Signs a user in with country code, phone number and password, and offers a slide-in verification
 * fragment instead. doLogin validates both fields, shows a loading dialog and sends request 101.
 * netListener turns the reply into message 201 (parsed user) or 202 (error code and prompt), and
 * handler updates the UI from it. On success the user is stored through UserCenter and the
 * activity finishes with RESULT_OK. When a trip id was passed in, BrowseTripActivity is opened
 * first. The selected country drives both phone validation and the phone field's length filter.
 */
package com.oblarel.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

public class PhoneLoginActivity extends BaseCompatActivity implements
		View.OnClickListener, VerificationLoginActivity.BackClickListener {

	/**
	 * Consumes the messages built by netListener. It is created on the thread that constructs the
	 * activity, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// On success the loading dialog closes before the reply is converted; a user with no
			// cookie counts as a failure and gets only a toast.
			case 201: {
				hideLoading();
				NetUserInfo netUser = (NetUserInfo) msg.obj;
				User user = userCenter.toUser(netUser);
				if (user != null && !TextUtils.isEmpty(user.cookie)) {
					loginSuccess(user);
				} else {
					Utility.showToast(getApplicationContext(),
							R.string.toast_login_failed);
				}
				// 发送登录状态改变广播
				Intent intent = new Intent("com.oblarel.view.HotTripFragment.LoginAndLogOutBroadCasetReceiver");
				intent.putExtra("isLogin", true);
				PhoneLoginActivity.this.sendBroadcast(intent);
			}
				break;
			// arg1 carries the parsed error code and obj the prompt; a null prompt just closes the
			// loading dialog with no message.
			case 202:
				hideLoading();
				if (msg.obj != null) {
					// Error 42004 appears as a short toast; every other code, including 0 for
					// non-400 replies, goes to the error dialog.
					if (msg.arg1 == 42004) {
						final Toast tips = Toast.makeText(PhoneLoginActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT);
						VdsAgent.showToast(tips);
					} else
						showErrorDialog(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};

	private FragmentManager fragmentManager;
	/**
	 * Non-null only while the fragment is attached; onBackPressed uses this to choose between
	 * closing the fragment and closing the activity.
	 */
	private VerificationLoginActivity verifyFragment;
	private ImageButton backButton;

	private EditText phoneEdit;
	private EditText pwdEdit;
	private TextView countryView;
	private ImageView countryArrow;

	private TextView countryCodeView;
	private TextView registButton;

	/**
	 * Both default to -1 when the launching intent lacks them; loginSuccess routes to a trip only
	 * when tripId is positive.
	 */
	private long tripId;
	private long waypointId;

	private LoadAnimationDialog loadingDialog;
	private AlertDialog alertDialog;

	private CountryCode country;
	private UserCenter userCenter;

	private TextView findPwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_activity);

		// initViews must run before bindListeners, which attaches to views found there; userCenter
		// and fragmentManager are set later, which works because only later callbacks use them.
		readIntentExtras();
		initViews();
		bindListeners();
		bindListeners();
		bindListeners();
		userCenter = UserCenter.getInstance(this);

		fragmentManager = this.getFragmentManager();
	}

	/**
	 * The first call creates the fragment, registers this activity as its back listener and
	 * replaces the container. The four-argument animation form applies the same slides on pop too.
	 * An existing fragment is just shown again. commitAllowingStateLoss avoids the exception a
	 * plain commit throws after state is saved.
	 */
	public void showVerifyFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (verifyFragment == null) {
			verifyFragment = new VerificationLoginActivity();
			verifyFragment.setBackListener(this);

			// 设置自定义动画
			transaction
					.setCustomAnimations(R.anim.verify_fragment_in,
							R.anim.verify_fragment_out,
							R.anim.verify_fragment_in,
							R.anim.verify_fragment_out);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.replace(R.id.fl_fragment_content, verifyFragment);
			transaction.commitAllowingStateLoss();
		} else {
			transaction.setCustomAnimations(R.anim.verify_fragment_in,
					R.anim.verify_fragment_out);
			transaction.show(verifyFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Removes rather than hides the fragment and clears the reference, so the next
	 * showVerifyFragment builds a fresh one; with no fragment attached nothing happens.
	 */
	public void hideVerifyFragment() {
		if (verifyFragment != null) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction
					.setCustomAnimations(R.anim.verify_fragment_in,
							R.anim.verify_fragment_out);
			transaction.remove(verifyFragment);
			transaction.commitAllowingStateLoss();
			verifyFragment = null;
		}
	}

	/**
	 * Back closes an attached verification fragment first; only without one does the activity
	 * close.
	 */
	@Override
	public void onBackPressed() {
		if (verifyFragment != null) {
			hideVerifyFragment();
		} else {
			super.onBackPressed();
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		tripId = intent.getLongExtra("tripId", -1);
		waypointId = intent.getLongExtra("waypointId", -1);
	}

	private void initViews() {
		// 设置隐藏的item
		findViewById(R.id.rl_regist_msgpin).setVisibility(View.GONE);
		findViewById(R.id.v_msgpin_divider).setVisibility(View.GONE);
		findViewById(R.id.tv_protocol).setVisibility(View.GONE);

		backButton = (ImageButton) findViewById(R.id.ib_login_back);
		backButton.setOnClickListener(this);
		countryView = (TextView) findViewById(R.id.tv_reigst_country);
		countryView.setOnClickListener(this);
		countryArrow = (ImageView) findViewById(R.id.iv_country_arrow);
		countryArrow.setOnClickListener(this);
		countryCodeView = (TextView) findViewById(R.id.tv_country_phonenum);
		countryCodeView.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.et_phone_num);

		pwdEdit = (EditText) findViewById(R.id.et_pwd);

		// The layout's register button is reused for login: it gets a new label, and a width of
		// 180 dp converted to pixels for this screen.
		registButton = (TextView) findViewById(R.id.btn_regist);
		registButton.setText(R.string.login_now);
		((LinearLayout.LayoutParams) registButton.getLayoutParams()).width = Utility
				.dipToPx(this, 180.0F);
		// The setCountry call below runs while this.country is still null, so it always applies
		// China's code, clears both fields and installs the 11-digit limit.
		registButton.setOnClickListener(this);

		// 设置国别码
        setCountry(Utility.getChinaCountryCode(), true);

		findPwdView = (TextView) findViewById(R.id.tv_phone_find_pw);
		findPwdView.setText(R.string.not_pwd_login);
	}

	private void bindListeners() {

		// Whenever the phone field becomes empty, the password field is cleared as well.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					pwdEdit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The keyboard's done action, or an enter reported as IME_NULL, submits like the button;
		// returning false leaves the event unconsumed.
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					doLogin();
				}
				return false;
			}
		});

		// The find-password link, relabeled in initViews, opens the verification fragment and logs
		// an analytics event.
		findPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				showVerifyFragment();
				TCAgent.onEvent(PhoneLoginActivity.this,
						getString(R.string.tv_event_click_loginwithoutpassword));
			}
		});
	}

	/**
	 * Every exit, including after login, uses the slide-down animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.down_out);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.iv_country_arrow:
		case R.id.tv_reigst_country:
		case R.id.tv_country_phonenum:
			openCountryPicker();
			break;
		case R.id.ib_login_back:
			finish();
			break;
		case R.id.btn_regist:
			doLogin();
			break;
		}
	}

	/**
	 * Each reader toasts and returns null on bad input, so one message at most appears and nothing
	 * is sent; netListener recognises the reply by request code 101.
	 */
	private void doLogin() {
		String phoneNumber = readPhone();
		if (phoneNumber == null) {
			return;
		}

		String password = readPassword();
		if (password == null) {
			return;
		}

		showLoading();
		new NetUserManager(this).mobileLogin(country.getCode(), phoneNumber,
				password, netListener, 101);
		TCAgent.onEvent(PhoneLoginActivity.this,
				getString(R.string.talking_data_pv_phone_login),
				getString(R.string.talking_data_event_phone_login));
	}

	private void openCountryPicker() {
        Intent intent = new Intent(this, CountryActivity.class);
        startActivityForResult(intent, 100);
	}

	/**
	 * Accepts only non-empty, digits-only text, and for code 86 exactly 11 digits. Example: with
	 * 86, "12345" gets the phone error toast; with any other code it passes.
	 */
	private String readPhone() {
		String phoneNumber = VdsAgent.trackEditTextSilent(phoneEdit).toString();
		if (phoneNumber.length() > 0) {
			if (!TextUtils.isDigitsOnly(phoneNumber)) {
				Utility.showToast(this, R.string.phone_number_error);
				return null;
			}

			if (country.getCode().equals("86") && phoneNumber.length() != 11) {
				Utility.showToast(this, R.string.phone_number_error);
				return null;
			}
		} else {
			Utility.showToast(this, R.string.phone_number_empty);
			return null;
		}
		return phoneNumber;
	}

	/**
	 * Requires at least 6 characters: "abc12" (5) gets the password error toast, while "abc123"
	 * passes; empty input has its own toast.
	 */
	private String readPassword() {
		String password = VdsAgent.trackEditTextSilent(pwdEdit).toString();
		if (password == null || password.length() == 0) {
			Utility.showToast(this, R.string.password_empty);
			return null;
		}
		if (password.length() < 6) {
			Utility.showToast(this, R.string.password_error);
			return null;
		}
		return password;
	}

	/**
	 * Request 100 comes from openCountryPicker; the picked country is applied without clearing
	 * typed input, and other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100
				&& resultCode == RESULT_OK
				&& data.hasExtra("extra_countrycode_key")) {
			CountryCode countryCode = (CountryCode) data.getSerializableExtra("extra_countrycode_key");
			setCountry(countryCode, false);
		}
	}

	/**
	 * Acts only when the code differs from the current one, so picking the same country again
	 * changes nothing. Code 86 limits the phone field to 11 characters; for any other code the
	 * empty filter array lifts the limit.
	 */
	private void setCountry(final CountryCode country, boolean clearInput) {
		if (this.country == null
				|| !this.country.getCode().equals(country.getCode())) {
			this.country = country;
			countryView.setText(this.country.getName());
			countryCodeView.setText(String.format(
					getResources().getString(R.string.country_code_format),
					this.country.getCode()));
			// 需要时清除输入框内容
			if(clearInput) {
				phoneEdit.setText("");
				pwdEdit.setText("");
			}
			if (this.country.getCode().equals("86")) {
				InputFilter[] fs = new InputFilter[1];
				fs[0] = new InputFilter.LengthFilter(11);
				phoneEdit.setFilters(fs);
			} else {
				InputFilter[] fs = new InputFilter[0];
				phoneEdit.setFilters(fs);
			}
		}
	}

	/* 网络处理 */
	private HttpTask.EventListener netListener = new HttpTask.EventListener() {

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onReturnBytes(byte[] data, int requestCode, int statusCode) {
		}

		@Override
		public void onReturnValues(String data, int requestCode, int statusCode) {
			// Status 200 is parsed into message 201. Any other status becomes message 202 with
			// code 0 and the network error text; a 400 reply instead uses the prompt and code
			// parsed from its body. Example: a 500 reply yields arg1 0 and the network error text.
			if (requestCode == 101) {
				if (statusCode == 200) {
					Message msg = Message.obtain();
					msg.obj = BeanFactory.parseUserInfo(data);
					msg.what = 201;
					handler.sendMessage(msg);
				} else {
					int errorCode = 0;
					String prompt = getString(R.string.toast_error_network);

					if (statusCode == 400) {
						prompt = Utility.parsePrompt(data);
						errorCode = Utility.parseErrorCode(data);
					}

					Message msg = Message.obtain();
					msg.arg1 = errorCode;
					msg.obj = prompt;
					msg.what = 202;
					handler.sendMessage(msg);
				}
			}
		}
	};

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadAnimationDialog(this);
		}
		if (!isFinishing()) {
			loadingDialog.showDialog();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
		}
	}

	/**
	 * Stores the user, posts to RxBus only when it has observers, and broadcasts the login. When
	 * tripId is positive, BrowseTripActivity opens with it, and trackId is added only when
	 * waypointId is positive.
	 */
	private void loginSuccess(final User user) {
		userCenter.login(user);
		if (RxBus.getInstance().hasObservers()) {
			RxBus.getInstance().send(new LoginActivity.UserLoginEvent());
		}
		LoginActivity.sendLoginBroadcast(this, true);
		if (tripId > 0) {
			Intent intent = new Intent();
			intent.setClass(this, BrowseTripActivity.class);
			intent.putExtra("tripId", tripId);
			if (waypointId > 0) {
				intent.putExtra("trackId", waypointId);
			}
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}

		// finish() does not end this method, so ImproveUserDataActivity still starts afterwards
		// when needImproveUserData returns true.
		if(LoginActivity.needImproveUserData(user))
		{
			ImproveUserDataActivity.startActivityFromContext(this, 0L, 0L);
		}
	}

	/**
	 * Built once; later calls only replace the message. The negative button dismisses it; the
	 * positive one opens WebViewActivity at a fixed address with isLoadJS set.
	 */
	private void showErrorDialog(String prompt) {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
					.setTitle(R.string.tv_prompt)
					.setNegativeButton(R.string.btn_reenter,
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									dismissAlert();
								}
							})
					.setPositiveButton(R.string.btn_forget,
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
										int which) {
									VdsAgent.onClick(this, dialog, which);
									Intent intent = new Intent();
									intent.setClass(PhoneLoginActivity.this,
											WebViewActivity.class);
									intent.putExtra("url",
											"http://web.travelapp.example/accounts/password/reset/mobile/?type=phone");
									intent.putExtra("isLoadJS", true);
									startActivity(intent);
								}
							}).create();
		}

		alertDialog.setMessage(prompt);

		if (!isFinishing()) {
			Utility.showDialogWithOblaRelStyle(alertDialog);
		}
	}

	private void dismissAlert() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Called by the verification fragment's back control; it removes the fragment as the back key
	 * does.
	 */
	@Override
	public void onBackClick() {
		hideVerifyFragment();
	}
}
