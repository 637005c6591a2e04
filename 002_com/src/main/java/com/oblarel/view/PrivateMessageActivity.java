/*
 * Shows a private chat with one user, selected by the launching intent's extras, in a list with
 * time headers and sender avatars, and sends new messages to that user. Every network call goes
 * through NetUserManager with requestListener. The listener turns each reply into a Message whose
 * arg1 is the request type, and messageHandler applies it to the list and to the paging cursors
 * firstLetterId, lastLetterId and lastMessageTime. New messages are fetched since lastLetterId in
 * three cases: a 30-second timer while resumed, a broadcast receiver, and a successful send. Older
 * pages load before firstLetterId when the header is tapped. The static loading flag keeps the
 * timer from starting a refresh while another fetch is pending.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetPrivateMessage;
import com.oblarel.net.bean.NetPrivateMessages;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.controller.CustomLinkMovementMethod;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrivateMessageActivity extends BaseActivity {

	/**
	 * Request types, passed as the request id to NetUserManager and echoed back as Message.arg1,
	 * so messageHandler can branch on them.
	 */
	private final int typeError = -1;
	private final int typeLoad = 0;
	private final int typeSend = 2;
	private final int typeRefresh = 5;
	private final int typeLoadMore = 6;
	private final int typeReceive = 7;

	/**
	 * Chosen from the "mode" extra; modeHunter switches every layout to its hunter variant and
	 * enables the text watcher.
	 */
	private final int modeNormal = 0;
	private final int modeHunter = 1;

	private final int pageSize = 25;

	/**
	 * Static state is shared by all instances: resumed is true between onResume and onPause, and
	 * senderName is cleared on pause.
	 */
	private int typeId;
	public static boolean resumed = false;
	public static boolean loading = false;
	public static String senderName;
	private ListView chatListView;
	private EditText inputEdit;
	private Button sendButton;
	private ImageButton backButton;
	
	private RelativeLayout actionBarLayout;

	private TextView titleView;
	
	private SimpleDraweeView myAvatarView;

	private LinearLayout headerLayout;
	
	private RelativeLayout headRelativeLayout;
	
	private String userName;
	private long productId;
	/**
	 * Id of the newest loaded letter, used as the cursor for since-id refreshes; it starts at 0
	 * until the first page arrives.
	 */
	private long lastLetterId = 0;
	/**
	 * Id of the oldest loaded letter, used as the cursor when loading older pages before it.
	 */
	private long firstLetterId;
	/**
	 * Timestamp of the newest shown letter; refreshes append only letters dated after it.
	 */
	private long lastMessageTime;
	private long userId;
	private Activity activity;
	private int mode;

	private TextWatcher inputWatcher;
	/**
	 * Reset on every load, send or broadcast; the timer refreshes only when this is more than 20
	 * seconds old.
	 */
	private long lastActivityTime;
	private Timer refreshTimer;
	private LoadAnimationView loadAnimationView;

	private UserCenter userCenter;
	private NetUser currentUser;
	
	private PrivateLetterAdapter adapter;
	private NetUserManager userManager;
	private long notificationId;
	
	private boolean fromNotification;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must be read first because mode picks the layout, and views can only be found
		// after setContentView.
		readIntent();
		if (mode == modeHunter) {
			setContentView(R.layout.private_message_hunter_activity);
		} else {
			setContentView(R.layout.private_message_activity);
		}
		lastActivityTime = System.currentTimeMillis();
		userCenter = UserCenter.getInstance(this);
		currentUser = userCenter.toNetUser();

		// initViews must run before bindListeners, which attaches listeners to the views it finds.
		initViews();
		bindListeners();
		loading = true;
		userManager.getMessages(userId, pageSize, requestListener, typeLoad);
	}

	/**
	 * Starts polling: the timer first fires after 1 second and then every 30 seconds. It requests
	 * only when more than 20 seconds have passed since the last activity and no fetch is pending.
	 * The task runs on the timer's thread, and results come back through requestListener.
	 */
	protected void onResume() {
		super.onResume();
		resumed = true;
		registerReceiver2();

		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if ((System.currentTimeMillis() - lastActivityTime) > 20000
						& !loading) {
					loading = true;
					userManager.getMessagesSinceId(userId, lastLetterId,
							pageSize, requestListener, typeRefresh);
				}
			}
		}, 1000, 30000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		

	}

	/**
	 * Zeroing lastActivityTime makes the first timer tick after the next onResume refresh at once,
	 * because the elapsed time will exceed 20 seconds. The receiver registered in onResume is
	 * unregistered here so each registration has a matching release.
	 */
	protected void onPause() {
		super.onPause();

		resumed = false;
		refreshTimer.cancel();
		lastActivityTime = 0;
		senderName = "";

		unregisterReceiver(messageReceiver);
	}

	/**
	 * A missing numeric extra becomes -1; a missing user_name leaves the title null.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		userId = intent.getLongExtra("user_id", -1);
		userName = intent.getStringExtra("user_name");
		mode = intent.getIntExtra("mode", -1);
		
		productId = intent.getLongExtra("product_id", -1);
		typeId = intent.getIntExtra("type_id", -1);
		fromNotification = intent.getBooleanExtra("key_from_notification_and_private", false);
		Logger.e("userId = " + userId);
	}

	/**
	 * Holds the whole conversation in messages; getCount is 0 until the first successful load sets
	 * it.
	 */
	private class PrivateLetterAdapter extends BaseAdapter {
		public NetPrivateMessages messages;
		public int minItemHeight;
		public final String avatarKey = "avatar";
		public final String timeKey = "time";
		public final int positionKey = R.id.tag_first;		

		@Override
		public int getCount() {
			return messages != null ? messages.privateLetters.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}			

		private ViewHolder holder;
		private class ViewHolder{
			public TextView timeView;
			public TextView contentView;
			public SimpleDraweeView avatarView;
			long senderId;

		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView only when its holder belongs to the same sender as this letter;
		 * otherwise it inflates a new view, so an incoming row is never recycled into an outgoing
		 * one. Letters whose sender equals userId get the "to" layout and all others get "from",
		 * each in its hunter variant when mode is hunter.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NetPrivateMessage letter = messages.privateLetters
					.get(position);
			long sender_id = letter.sneder_id;

			if (convertView != null && ((ViewHolder)convertView.getTag()).senderId == sender_id){
				holder = (ViewHolder)convertView.getTag();
			}else{
				holder = new ViewHolder();
				if (sender_id == userId) {
					if (mode == modeHunter) {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.private_message_item_hunter_to, null);
					} else {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.private_message_item_to, null);
					}
					holder.senderId = letter.sneder_id;
				} else {
					if (mode == modeHunter) {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.private_message_item_hunter_from, null);
					} else {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.private_message_item_from, null);
					}
					holder.senderId = letter.sneder_id;
				}
				
				holder.timeView = (TextView) convertView
						.findViewById(R.id.chatting_time_tv);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.chatting_content_tv);
				holder.avatarView = (SimpleDraweeView) convertView
						.findViewById(R.id.ivAvatar);
				// The click reads the position tag at click time, not the captured one, so a
				// recycled view opens the profile for the row it now shows.
				holder.avatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
				         int pos = (Integer)v.getTag(adapter.positionKey);
						NetPrivateMessage message = messages.privateLetters.get(pos);
						UserInfoActivity.startForUser(activity, message.sneder_id);
				
					}
				});
				convertView.setTag(holder);
			}
			
			// Set on every bind because reused views move between positions.
			holder.avatarView.setTag(positionKey, position);
			holder.timeView.setTag(timeKey + position);

			holder.contentView.setText(letter.content);
			holder.contentView
					.setMovementMethod(CustomLinkMovementMethod.getInstanceWithContext(activity));

			
			// A long press copies this letter's text to the clipboard and shows a toast.
			holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					manager.setPrimaryClip(ClipData.newPlainText("OblarelMsg", letter.content));
						Utility.showToastMessage(activity, getResources().getString(R.string.tv_copy_to_clipboard));
					return true;
				}
			});
			long senderTime = Utility.toMillis(letter.dateAdded);		
			holder.timeView.setText(Utility.formatSmartDate(activity, senderTime));

			// Keeps the smallest measured row height seen; an unlaid-out view reports 0, which
			// also resets it.
			if ((minItemHeight == 0) || (convertView.getHeight() < minItemHeight)) {
				minItemHeight = convertView.getHeight();
			}

			if (letter.show_time) {			
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			
			// Letters not sent by userId show the current user's avatar; the other party's letters
			// use messages.sender's avatar.
			String url = letter.sneder_id != userId ? currentUser.avatarNorm : messages.sender.avatarNorm; 
			if (!TextUtils.isEmpty(url)) {
				FrescoManager.load(url).setCircle(true)
						.into(holder.avatarView);
			}
			return convertView;
		}
	}

	/**
	 * 初始化视图及组件.
	 */
	private void initViews() {
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
		chatListView = (ListView) findViewById(R.id.chatting_history_lv);	
		if (mode == modeHunter) {
			headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.private_message_listview_hunter_header, null);
		} else {
			headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.private_message_listview_header, null);
		}	
		
		headRelativeLayout = (RelativeLayout) headerLayout.findViewById(R.id.head_RelativeLayout);	
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		chatListView.addHeaderView(headerLayout);
		adapter = new PrivateLetterAdapter();
		chatListView.setAdapter(adapter);
		userManager = new NetUserManager(this);
		// The adapter and listeners use activity, so it must be set before any list binding or
		// callback runs.
		activity = this;
		inputEdit = (EditText) findViewById(R.id.edtInput);
		sendButton = (Button) findViewById(R.id.btnSend);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		actionBarLayout = (RelativeLayout) findViewById(R.id.rl_actionbar);

		
		titleView.setText(userName);
		if (!fromNotification) {
			actionBarLayout.setVisibility(View.VISIBLE);
		}
		// myAvatarView is found only in hunter mode; the watcher that toggles it is also
		// registered only in that mode.
		if (mode == modeHunter) {
			myAvatarView = (SimpleDraweeView) findViewById(R.id.ivMeAvatar);
			if (currentUser != null && !TextUtils.isEmpty(currentUser.avatarNorm)) {
				FrescoManager.load(currentUser.avatarNorm).into(myAvatarView);
			} else {
				myAvatarView.setImageURI(Uri.parse(""));
			}
			titleView.setText(getString(R.string.tv_cityhunter_hunter_private_letter_to, userName));
		}
	}

	/**
	 * 初始化监听器.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager.isActive()){
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				activity.finish();
			}
		});
		inputWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// While text is present the send button replaces the avatar; clearing the input
				// swaps them back.
				if (inputEdit.getText().toString().length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					myAvatarView.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					myAvatarView.setVisibility(View.VISIBLE);
				}
			}
		};
		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			// On key down, D-pad center sends the message, and Alt+Enter inserts a newline;
			// returning true consumes the key, and other keys fall through to the EditText.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						sendMessage();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.isAltPressed()) {
						inputEdit.append("\n");
						return true;
					}

				}
				return false;
			}
		});
		if (mode == modeHunter) {
			inputEdit.addTextChangedListener(inputWatcher);
		}

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();
			}
		});

		
		
		// Tapping the header fetches the page older than firstLetterId; the handler's typeLoadMore
		// branch prepends it and stops the spinner.
		headRelativeLayout.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View view) {
				loadAnimationView.setVisibility(View.VISIBLE);
				loadAnimationView.startLoading();
				userManager
				.getMessagesBeforeId(userId, firstLetterId, pageSize, requestListener, typeLoadMore);
						
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message message) {

			if (message.arg1 == typeError) {
				Utility.showToast((Context) activity, R.string.toast_error_network);
			}

			if (message.arg1 == typeLoad) {

				int option = message.arg2;

				if (option == 1) {
					lastActivityTime = System.currentTimeMillis();
					NetPrivateMessages messages = (NetPrivateMessages) message.obj;

					if (messages.sender != null) {
						senderName = messages.sender.name;
					}

					List<NetPrivateMessage> newLetters = messages.privateLetters;
					// The first and last letters of the page set the cursors. The header shows
					// only if the server's oldest_id differs from the first loaded id, meaning
					// older letters remain.
					if ((newLetters != null) && (newLetters.size() > 0)) {					
						firstLetterId = newLetters.get(0).id;
						if (firstLetterId != messages.oldest_id) {						
							headRelativeLayout.setVisibility(View.VISIBLE);
						}		
						lastLetterId = newLetters.get(newLetters.size() - 1).id;
						lastMessageTime = Utility.toMillis(newLetters
								.get(newLetters.size() - 1).dateAdded);					
					}
					
					// Time flags are recomputed for the whole list because each flag depends on
					// the letter before it.
					newLetters = markShowTime(newLetters);
					messages.privateLetters = newLetters;
					adapter.messages = messages;
					adapter.notifyDataSetChanged();
				}
				// loading is cleared even on failure, so the timer can retry later.
				sendButton.setEnabled(true);
				loading = false;
			}

			if (message.arg1 == typeRefresh) {

				int option = message.arg2;

				if (option == 1) {
					lastActivityTime = System.currentTimeMillis();
					NetPrivateMessages messages = (NetPrivateMessages) message.obj;
					List<NetPrivateMessage> newLetters = messages.privateLetters;

					if ((newLetters == null) || (newLetters.size() <= 0)
							|| isFinishing()) {
						chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
					} else {
						// With nothing loaded yet, a refresh is handled like the initial load:
						// cursors are set and the adapter takes the whole reply.
						if (adapter.messages == null) {
							if (messages.sender != null) {
								senderName = messages.sender.name;
							}

							
							if ((newLetters == null) || (newLetters.size() <= 0)
									|| isFinishing()) {
							} else {
								firstLetterId = newLetters.get(0).id;
								if (firstLetterId != messages.oldest_id) {						
									headRelativeLayout.setVisibility(View.VISIBLE);
								}		
								lastLetterId = newLetters.get(newLetters.size() - 1).id;
								lastMessageTime = Utility.toMillis(newLetters
										.get(newLetters.size() - 1).dateAdded);					
							}
							newLetters = markShowTime(newLetters);
							messages.privateLetters = newLetters;
							adapter.messages = messages;
							adapter.notifyDataSetChanged();
						} else {
							// Only letters dated after lastMessageTime are appended, so a reply
							// that overlaps what is already shown adds no duplicates. For example,
							// with lastMessageTime at 10:05 and a reply holding 10:04 and 10:07,
							// only 10:07 is added and lastMessageTime becomes 10:07.
							for (NetPrivateMessage letter : newLetters) {
								if (Utility.toMillis(letter.dateAdded) > lastMessageTime) {
									adapter.messages.privateLetters.add(letter);
									lastLetterId = newLetters.get(newLetters.size() - 1).id;
									lastMessageTime = Utility.toMillis(letter.dateAdded);
								}
								
							}
							adapter.messages.privateLetters = markShowTime((adapter.messages.privateLetters));
							// ALWAYS_SCROLL makes the list jump to the appended letters; the
							// empty-reply branch resets it to NORMAL.
							chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}
				}
				adapter.notifyDataSetChanged();
				loading = false;
			}
			
			if (message.arg1 == typeLoadMore) {
				
				int option = message.arg2;
				if (option == 1) {
					lastActivityTime = System.currentTimeMillis();
					NetPrivateMessages messages = (NetPrivateMessages) message.obj;					
					List<NetPrivateMessage> newLetters = messages.privateLetters;
					
					if ((newLetters != null) && (newLetters.size() > 0)) {
						
						// Before prepending, the first row's measured height and the top offset of
						// the first visible child are recorded, so the view can be repositioned
						// afterwards.
						View view = adapter.getView(0, null, chatListView);				
						view.measure(0, 0);
						int oldInVisibleHeight = view.getMeasuredHeight();		
						int y = chatListView.getChildAt(0).getTop();
						
						adapter.messages.privateLetters.addAll(0, newLetters);
						adapter.messages.privateLetters = markShowTime((adapter.messages.privateLetters));
						chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
						adapter.notifyDataSetChanged();				
						
						// Repositions the list so the rows that were visible stay in place instead
						// of jumping to the new top. With 25 older letters, it selects index 27
						// with an offset of header height plus the old row height plus the
						// recorded top.
						View lastShowView = adapter.getView(newLetters.size() + 2, null, chatListView);	
						lastShowView.measure(0, 0);				
						chatListView.setSelectionFromTop(newLetters.size() + 2, headerLayout.getHeight() + oldInVisibleHeight + y);
						
						
						
						firstLetterId = newLetters.get(0).id;
						// When the page reaches the server's oldest_id, the load-more header is
						// hidden because nothing older remains.
						if (firstLetterId == messages.oldest_id) {						
							headRelativeLayout.setVisibility(View.GONE);
						}		
					
					}
				}
			
			}

			if (message.arg1 == typeSend) {

				int option = message.arg2;

				if (option == 1) {
					// On success only the input is cleared; the sent letter appears through the
					// refresh that requestListener starts.
					inputEdit.setText("");
				} else {
					if (message.obj != null) {
						Utility.showToastMessage(getApplicationContext(),
								message.obj.toString());
					}
				}
				// Re-enables the controls that sendMessage disabled, whether or not the send
				// succeeded.
				inputEdit.setEnabled(true);
				sendButton.setEnabled(true);
			}

			if (message.arg1 == typeReceive) {
				int option = message.arg2;
				if (option == 1) {
					// A notification for a new letter triggers a since-id refresh, marked loading
					// so the timer does not start a second one.
					lastActivityTime = System.currentTimeMillis();
					loading = true;
					userManager.getMessagesSinceId(userId, lastLetterId,
							pageSize, requestListener, typeRefresh);
				}
			}
			
			loadAnimationView.stopLoading();
			loadAnimationView.setVisibility(View.GONE);

		}
	};

	private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

		public void onStart(int requestId) {

		}

		// Builds one Message per reply and posts it to messageHandler. A responseCode of 0 first
		// posts a separate typeError message and then continues with a fresh Message. Load-type
		// replies are parsed only on HTTP 200, and arg2 stays 0 otherwise.
		public void onReturnValues(String values, int requestId, int responseCode) {
			Logger.e("values = " + values);
			Message message = new Message();

			if (responseCode == 0) {
				message.arg1 = typeError;
				messageHandler.sendMessage(message);
				message = new Message();
			}

			message.arg1 = requestId;

			if ((requestId == typeLoad) || (requestId == typeRefresh) || (requestId == typeLoadMore)) {
				if (200 == responseCode) {
					message.arg2 = 1;
					message.obj = BeanFactory.parsePrivateMessages((values));
				} else {
					message.arg2 = 0;
				}
			}

			if (requestId == typeSend) {

				// A successful send starts a since-id refresh straight away so the new letter
				// shows up in the list.
				if (200 == responseCode) {
					message.arg2 = 1;
					userManager.getMessagesSinceId(userId, lastLetterId,
							pageSize, requestListener, typeRefresh);
				} else {
					message.arg2 = 0;
					// On failure the server's prompt text is passed as obj for the handler to show
					// as a toast.
					message.obj = Utility.parsePrompt(values);
				}
			}
			
			if (requestId == typeReceive) {
				if (responseCode == 200) {
					message.arg2 = 1;
					message.obj = (BeanFactory.parseMessage(values));
				} else {
					message.arg2 = 0;
				}
			}

			messageHandler.sendMessage(message);

		}

		@Override
		public void onReturnBytes(byte[] datas, int requestId, int length) {

		}

	};

	/**
	 * Paired with the unregisterReceiver call in onPause; it is called from onResume, so the
	 * receiver is active only while the screen is in the foreground.
	 */
	private void registerReceiver2() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("breadtravel_action_receiver_private_message");
		registerReceiver(messageReceiver, intentFilter);
	}

	/**
	 * A matching broadcast records activity and fetches the notification named by the
	 * "notificaionId" extra, defaulting to 0. The typeReceive reply then triggers a refresh.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null) {
				if ("breadtravel_action_receiver_private_message"
						.equals(action)) {
					Logger.e("Receiver private Message");
					lastActivityTime = System.currentTimeMillis();
					notificationId = intent.getLongExtra(
							"notificaionId", 0);
					userManager.getNotification(notificationId, requestListener,
							typeReceive);
				}
			}
		}

	};

	/**
	 * Whitespace-only input is ignored, but non-empty content is sent untrimmed. Input and button
	 * stay disabled until the typeSend reply re-enables them, which prevents double sends.
	 */
	void sendMessage() {
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		inputEdit.setEnabled(false);
		sendButton.setEnabled(false);
		hideKeyboard();
		lastActivityTime = System.currentTimeMillis();
		userManager.sendMessage(productId, userId, typeId, content,
				requestListener, typeSend);
	}

	/**
	 * 隐藏键盘.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}
	
	/**
	 * Returns a new list holding the same message objects, whose show_time flags it sets in place.
	 * A time header is shown when a letter is more than five minutes after the last shown header.
	 * Since last starts at 0, the first letter shows its time. For example, 10:00, 10:03 and 10:06
	 * give shown, hidden and shown, because 10:06 is six minutes after 10:00.
	 */
	public List<NetPrivateMessage> markShowTime(List<NetPrivateMessage> letters) {
		long last = 0;		
		List<NetPrivateMessage> messages = new ArrayList<NetPrivateMessage>();
		for (NetPrivateMessage message : letters) {
			long seconds = Utility.toMillis(message.dateAdded);
			if (seconds - last > 5 * 60 * 1000) {
				message.show_time = true;
				last = seconds;
			} else {
				message.show_time = false;
			}
			messages.add(message);
		}
		return messages;
	}
	
}
