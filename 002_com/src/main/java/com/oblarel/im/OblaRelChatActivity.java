/*
 * Hosts a one-to-one chat screen. The static starters refuse to open a chat with the current user;
 * otherwise they pass the user id, display name, optional product id and conversation id as
 * extras. Each setup, in onCreate and in onNewIntent after the old chat fragment is removed, sets
 * the layout (which also runs ButterKnife binding), reads the parameters, adds a ChatFragment on
 * fresh starts and styles the toolbar by preference mode. The overflow menu stays hidden until
 * updateMenu supplies a block state; its popup then toggles the blacklist through ImApi or opens
 * IMReportActivity.
 */
package com.oblarel.im;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.im.http.ImApi;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OblaRelChatActivity extends AppCompatActivity {

	private long userId;
	private String fromUserName;
	@Bind(R.id.iv_back)
	protected ImageView iv_back;
	@Bind(R.id.tv_name)
	protected TextView tv_name;
	@Bind(R.id.iv_menu)
	protected  ImageView iv_menu;
	@Bind(R.id.toolbar)
	protected RelativeLayout toolbar;
	@BindColor(R.color.color_2e9dab)
	int primaryDarkColor;
	@BindColor(R.color.chh_dark_accent)
	int hunterPrimaryDarkColor;
	@BindColor(R.color.chh_accent)
	int hunterToolBarColor;
	PopupWindow popupWindow;
    private TextView blockTextView;
    private TextView reportTextView;
    /**
     * The menu reads it this way: 0 shows the unblock label and sends removeFromBlacklist, and any
     * other value shows the block label and sends addToBlacklist. Each successful call flips it
     * between 0 and 1.
     */
    private int blockState;
    /**
     * Holds -1 when the intent carries no product_id extra.
     */
    private long productId;
    private String convId;


	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as the
	 * application context.
	 */
	public static void startChat(Context context, long userId, String fromUserName, String convId) {
		if (canChatWith(context, userId, fromUserName)) {
			Intent intent = new Intent(context, OblaRelChatActivity.class);
			intent.putExtra("INTENT_PARAM_USER_ID", userId);
			intent.putExtra("from_user_name", fromUserName);
			intent.putExtra("conv_id", convId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Same as startChat plus a product_id extra; without that extra, initFromIntent reads -1.
	 */
	public static void startChatWithProduct(Context context, long userId, String fromUserName, long productId, String convId) {
		if (canChatWith(context, userId, fromUserName)) {
			Intent intent = new Intent(context, OblaRelChatActivity.class);
			intent.putExtra("INTENT_PARAM_USER_ID", userId);
			intent.putExtra("from_user_name", fromUserName);
			intent.putExtra("product_id", productId);
			intent.putExtra("conv_id", convId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Compares against UserCenter's current net id. On a match it toasts a message formatted with
	 * fromUserName and returns false, so neither starter sends an intent.
	 */
	public static boolean canChatWith(Context context, long userId, String fromUserName) {
		if (UserCenter.getDefaultInstance().getNetId() == userId) {
			Utility.showToastMessage(context, context.getString(R.string.cannot_chat_with_yourself, fromUserName));
			return false;
		}
		return true;
	}

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

    @Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupPage(savedInstanceState, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FragmentManager fm = getFragmentManager();
		// Pending transactions are flushed first, so a fragment whose add is still queued is found
		// and removed. setupPage then adds a fresh one, because it is given a null state.
		fm.executePendingTransactions();
		Fragment oldChat = fm.findFragmentById(R.id.fragment_chat);
		if (oldChat != null) {
			fm.beginTransaction().remove(oldChat).commit();
		}
		setupPage(null, intent);
	}

	private void setupPage(Bundle savedInstanceState, Intent intent) {
		setContentView(R.layout.im_activity_chat);

		initFromIntent(savedInstanceState, intent);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putLong("STATE_PARAM_USER_ID", userId);
			outState.putString("STATE_PARAM_USER_NAME", fromUserName);
			outState.putLong("STATE_PARAM_PRODUCT_ID", productId);
		}
		super.onSaveInstanceState(outState);
	}

	private void initFromIntent(Bundle savedInstanceState, Intent intent) {
		// A null state means a fresh start or a new intent: the extras are read, with -1 for
		// missing ids, and a new ChatFragment is added. Otherwise the values come from
		// onSaveInstanceState and no fragment is added, because the FragmentManager restores the
		// existing one.
		if (savedInstanceState == null) {
			fromUserName = intent.getStringExtra("from_user_name");
			userId = intent.getLongExtra("INTENT_PARAM_USER_ID", -1);
			productId = intent.getLongExtra("product_id", -1);
            convId = intent.getStringExtra("conv_id");

			// chat fragment
			addFragment(R.id.fragment_chat, ChatFragment.newInstance(userId, productId, convId));
		} else {
			userId = savedInstanceState.getLong("STATE_PARAM_USER_ID");
			fromUserName = savedInstanceState.getString("STATE_PARAM_USER_NAME");
			productId = savedInstanceState.getLong("STATE_PARAM_PRODUCT_ID");
		}
	}

	private void initViews() {

        int mode = PrefUtils.getCurrentMode(this);
        // city hunter mode
        if (mode == 2) {
            // Other modes keep the layout's own styling; only mode 2 swaps in the cityhunter
            // drawables and white title text.
            toolbar.setBackgroundColor(hunterToolBarColor);
            iv_back.setBackgroundResource(R.drawable.cityhunter_hunter_orange_btn_bg_selector);
            iv_back.setImageResource(R.drawable.cityhunter_hunter_back_btn);
            iv_menu.setBackgroundResource(R.drawable.cityhunter_hunter_orange_btn_bg_selector);
            iv_menu.setImageResource(R.drawable.cityhunter_hunter_more_btn_white);
            tv_name.setTextColor(Color.WHITE);
        }
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        // The menu stays hidden until updateMenu runs. INVISIBLE rather than GONE keeps its space
        // in the toolbar layout.
        iv_menu.setVisibility(View.INVISIBLE);
		tv_name.setText(fromUserName);
	}

    /**
     * Stores the given block state (see blockState), reveals the menu and attaches the popup
     * handler. A later call replaces both the state and the listener.
     */
    public void updateMenu(int block){
        this.blockState=block;
        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideUserDialog(v);
            }
        });
    }

    public void showHideUserDialog(View v) {
        // The popup and its two text views are built once and reused; later calls only refresh the
        // block label and show the popup again.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.im_menu, null);
            blockTextView = (TextView) contentView.findViewById(R.id.tv_block_sb);
            reportTextView = (TextView) contentView.findViewById(R.id.tv_report);
            blockTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the request is sent, so it closes whatever the
                    // outcome.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    ImApi api = ApiService.create(ImApi.class);
                    if (blockState == 0) {
                        api.removeFromBlacklist(userId).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // Only a successful response flips the state. A failed response or
                                // onFailure leaves blockState, and so the next label, unchanged.
                                if (response.isSuccessful()) {
                                    blockState = 1;
                                    Toast.makeText(OblaRelChatActivity.this, getString(R.string.toast_unblock_succeed), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    } else {
                        api.addToBlacklist(userId).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    blockState = 0;
                                    Toast.makeText(OblaRelChatActivity.this, getString(R.string.toast_blacklist_succeed), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    }
                }
            });
            reportTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(OblaRelChatActivity.this, IMReportActivity.class);
                    intent.putExtra("INTENT_PARAM_USER_ID", userId);
                    intent.putExtra("from_user_name", fromUserName);
                    startActivity(intent);
                }
            });
            // Passing focusable true, with a background drawable and outside touches enabled, lets
            // a tap outside the popup close it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }

        if (blockState == 0) {
            blockTextView.setText(getString(R.string.dialog_btn_unblock_user));
        } else {
            blockTextView.setText(getString(R.string.dialog_btn_block_user));
        }
        // The popup is placed below the anchor and shifted up by 47dp converted to pixels, so its
        // top sits 47dp above the anchor's bottom edge.
        popupWindow.showAsDropDown(v, 0, -Utility.dipToPx(this, 47.0F));
    }


	/**
	 * The commit runs asynchronously, so the fragment is not attached on return; this is why
	 * onNewIntent flushes pending transactions before looking the fragment up.
	 */
	protected void addFragment(int containerViewId, Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(containerViewId, fragment);
		transaction.commit();
	}
}
