/*
 * Lets the signed-in user write a message of at least 20 characters for an order and posts it to
 * the server, returning a sendOk result on success. onCreate reads the hunter name, order id and
 * hint from the intent, binds the views and listeners, then fills in the avatar, title and draft.
 * A static draft and order id outlive each instance: onDestroy stores the current text, and
 * initContent restores it only when the same order is opened again. The send click locks the input
 * and posts the text. requestListener turns the reply into showSendResult, which either closes the
 * screen or re-enables editing.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendtoHunterActivity extends Activity {

	/**
	 * These are the keys for the extras; the order id is read as a string, not an int.
	 */
	public static String EXTRA_HUNTER_NAME = "hunterName";
	public static String EXTRA_ORDER_ID = "orderId";
	public static String EXTRA_HINT = "hint";

	private String hunterName;
	private int orderId;
	private String hint;
	
	/**
	 * Static, so both outlive the activity: the last opened order, and the text left in the box
	 * when a screen was destroyed.
	 */
	private static int lastOrderId = 0;
	private static String lastDraft = "";
	
	private ImageView btnBack;
	private SimpleDraweeView ivClientImage;
	private TextView tvHunterName;
	private EditText etMessage;
	private TextView tvTips;
	private OblaRelLoadingButton btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_messageto_hunter);

		initViews();
		initListeners();
		initContent();
	}

	private void initViews() {
		hunterName = getIntent().getStringExtra(EXTRA_HUNTER_NAME);
		// The extra must be a decimal integer string; when it is absent the id becomes 0.
		orderId = Integer.valueOf((getIntent().getStringExtra(EXTRA_ORDER_ID) != null ? getIntent().getStringExtra(
				EXTRA_ORDER_ID) : "0"));
		hint = getIntent().getStringExtra(EXTRA_HINT);
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		ivClientImage= (SimpleDraweeView) findViewById(R.id.iv_client_image);
		tvHunterName = (TextView) findViewById(R.id.tv_hunter_name);
		etMessage = (EditText) findViewById(R.id.et_message);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		btnSend = (OblaRelLoadingButton) findViewById(R.id.btn_send);
	}

	private void initListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendtoHunterActivity.this.finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String texting = etMessage.getText().toString();
				// Text shorter than 20 characters gets a toast and no request; the watcher below
				// uses the same threshold for the button look.
				if(texting.length()<20){
					Toast.makeText(SendtoHunterActivity.this, getResources().getString(R.string.sendto_hunter_textlength_toast), Toast.LENGTH_SHORT).show();
				}else{
					lockSending();
					HttpCommCenter center = new HttpCommCenter(getApplicationContext());
					List<NameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("desc_content", texting));
					// The order id fills the path, and request code 0 is what requestListener
					// checks for.
					center.postRequest(String.format("http://api.travel-app.example/tp/order/%s/guest/desc/", Integer.valueOf(orderId)), 
	    					params,
	    					null, requestListener, 0);
				}
			}
		});

		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only toggles the button look; the length check on click is what actually blocks
				// short messages.
				if(s.length()>=20)
					btnSend.showReadyState();
				else 
					btnSend.showInitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initContent() {
		User loginedUser = UserCenter.getInstance(this).getUser(); 
		if (loginedUser != null) {
			String clientImageurl = loginedUser.avatarUrl;
			if (!TextUtils.isEmpty(clientImageurl))
				FrescoManager.fromUrl(clientImageurl)
					.placeholder(R.drawable.avatar)
					.into(ivClientImage);
		}
		tvHunterName.setText(getString(R.string.sendto_hunter_name, hunterName));
		btnSend.showInitState();
		// restore the unsent draft if the same order is opened again
		if (lastOrderId == orderId && !TextUtils.isEmpty(lastDraft)) {
			etMessage.setText(lastDraft);
			etMessage.setSelection(lastDraft.length());
			if(lastDraft.length()>=20)
				btnSend.showReadyState();
		} else
			etMessage.setHint(hint);
		// Updated on every open, so the draft saved by onDestroy belongs to this order.
		lastOrderId = orderId;
	}

	private void lockSending() {
		// Runs the lock through the button's queue on the UI thread.
		btnSend.post(new Runnable() {
	        @Override
	        public void run() {
	        	etMessage.setEnabled(false);
	        	btnSend.showLoadingState();
	        }
	    });
	}

	private void showSendResult(final boolean success) {
		// Called from the network callback, so view changes are posted to the UI thread.
		btnSend.post(new Runnable() {
			public void run() {
				if(success) {
					Intent intent = new Intent();
					intent.putExtra("sendOk",true);
					setResult(RESULT_OK,intent);
					// Clearing the text empties the draft saved in onDestroy, so a sent message is
					// not restored later.
					etMessage.setText("");
					btnSend.post(new Runnable() {
				        @Override
				        public void run() {
				        	SendtoHunterActivity.this.finish();
				        }
				    });
				} else {
					// On failure, editing and the ready state come back so the user can retry with
					// the same text.
					Toast.makeText(SendtoHunterActivity.this, getResources().getString(R.string.sendto_hunter_btn_fail), Toast.LENGTH_SHORT).show();
					etMessage.setEnabled(true);
					btnSend.showReadyState();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saved after every destroy, including after a successful send, when the box is empty.
		lastDraft = etMessage.getText().toString();
	}
	
	private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onReturnValues(String result, int requestCode,
				int errorCode) {
			if (requestCode == 0) {
				if(errorCode == 200){
					// A non-200 code, a body whose status is not 0, or any parse error falls
					// through to the failure path.
					try {
						JSONObject ret = new JSONObject(result);
						if(ret.getInt("status") ==  0) {
							showSendResult(true);
							return;
						}
					} catch(Exception ex) {}
				}
				showSendResult(false);
			}
		}

		@Override
		public void onReturnBytes(byte[] result, int requestCode, int errorCode) {
		}
	};
}
