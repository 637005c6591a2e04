/*
 * Shows two pageable user lists for one target: those who have been there and those who wish to
 * go, switched by two tab labels that also show the counts. Selecting a tab, the wish and been
 * buttons, and list paging all send requests through NetDestinationManager with a request code.
 * netListener turns each response into a Message whose arg1 is that code and whose arg2 is a
 * success flag, and handler applies it to the adapters, counts and buttons. Avatar downloads
 * return through two callbacks into the same handler, and the final counts and flags go back to
 * the caller when the screen closes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage.LoadImageCallback;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetUsers;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.DropDownListView.IXListViewListener;
import com.oblarel.view.customview.LoadAnimationView;

import org.apache.http.HttpStatus;

public class WishAndBeenActivity extends BaseActivity {
	NetDestinationManager netManager;
	/**
	 * One adapter per list; both share this activity's netListener and handler.
	 */
	WishAndBeenActivity$WishAndBeenAdapter beenAdapter;
	WishAndBeenActivity$WishAndBeenAdapter wishAdapter;
	
	String userName;
	long beenCount;
	long wishCount;
	String targetType;
	String targetId;
	/**
	 * Read from the intent and flipped only by a successful wish or unwish response; returned to
	 * the caller on close.
	 */
	boolean wished;
	/**
	 * Value from the intent: 0 lets the been button send a mark request, 1 only shows a toast, and
	 * 2 sends the requestUnbeen request; any value above 0 shows the been icon.
	 */
	int beened;
	NetUser currentUser;
	private UserCenter userCenter;
	/**
	 * Set to this in bindViews; the adapters inflate rows through it and handler shows toasts with
	 * it.
	 */
	Activity hostActivity;
	
	private ImageButton backButton;
	ImageButton beenButton;
	ImageButton wishButton;
	TextView wishCountView;
	TextView beenCountView;
	private TextView titleView;
	DropDownListView beenListView;
	DropDownListView wishListView;
	LoadAnimationView loadView;
	TextView emptyView;
	
	private ImageStorage beenImageStorage;
	private ImageStorage wishImageStorage;
	
	/**
	 * Request codes 0 to 7 and the avatar codes 10 and 11 share msg.arg1 in handler, with -1
	 * marking a failed connection, so all of them must stay distinct.
	 */
	private final int errorCode = -1;
	private final int requestBeenList = 0;
	private final int requestWishList = 1;
	private final int requestMoreBeen = 2;
	private final int requestMoreWish = 3;
	private final int requestUnwish = 4;
	private final int requestWish = 5;
	private final int requestUnbeen = 6;
	private final int requestBeen = 7;
	private final int messageBeenAvatar = 10;
	private final int messageWishAvatar = 11;
	
	private final int tabBeen = 0;
	private final int tabWish = 1;
	/**
	 * The paging offset uses pageSize while each load-more asks for defaultPageSize rows, so the
	 * two must stay equal for pages to line up.
	 */
	private final int pageSize = 20;
	private final int defaultPageSize = 20;
	
	/**
	 * -1 only until readIntentExtras replaces it with the intent's value.
	 */
	int tab = -1;
	/**
	 * Set only after a successful first page, so a failed first load is retried the next time the
	 * tab is shown.
	 */
	boolean beenLoaded = false;
	boolean wishLoaded = false;
	/**
	 * Pages loaded so far: the first-page response sets it to 1 and each successful load-more adds
	 * 1.
	 */
	int beenPage = 0;
	int wishPage = 0;
	
	/**
	 * Set when a wish or been request is sent and cleared when its response arrives, successful or
	 * not, so repeated taps send no duplicate requests.
	 */
	boolean wishPending = false;
	boolean beenPending = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishandbeen);
		
		// Order matters: bindViews writes the counts and title read from the intent, and
		// bindListeners needs the views that bindViews finds.
		readIntentExtras();
		bindViews();
		bindListeners();
		
		// initialize is true because tab already holds the requested value from the intent, which
		// would otherwise make showTab return at once.
		showTab(tab, true);
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	

	private void readIntentExtras() {
		Intent intent = getIntent();
		
		userName = intent.getStringExtra("name");
		beenCount = intent.getLongExtra("beenCount", 0);
		wishCount = intent.getLongExtra("wishCount", 0);
		targetType = intent.getStringExtra("type");
		targetId = intent.getStringExtra("id");
		// Defaults to the been tab when the intent has no tab extra.
		tab = intent.getIntExtra("tab", 0);
		wished = intent.getBooleanExtra("wished", false);
		beened = intent.getIntExtra("beened", 0);
	}
	
	private void bindViews() {
		backButton = (ImageButton)findViewById(R.id.imgBtnBack);
		beenButton = (ImageButton)findViewById(R.id.imgBtnBeen);
		wishButton = (ImageButton)findViewById(R.id.imgBtnWish);
		wishCountView = (TextView)findViewById(R.id.txtWantTabWant);
		beenCountView = (TextView)findViewById(R.id.txtWantTabBeen);
		titleView = (TextView)findViewById(R.id.txtTitle);
		beenListView = (DropDownListView)findViewById(R.id.listViewContent);
		wishListView = (DropDownListView)findViewById(R.id.listViewContent2);
		loadView = (LoadAnimationView)findViewById(R.id.loadAnimation);
		
		emptyView = (TextView)findViewById(R.id.emptyList);
		
		beenCountView.setText(this.getString(R.string.main_trip_been_format, beenCount));
		wishCountView.setText(this.getString(R.string.main_trip_wish_format, wishCount));
		
		titleView.setText(userName);
		
		netManager = new NetDestinationManager(this);
		
		// Each list has its own ImageStorage and callback, so a finished avatar is routed to the
		// list that asked for it.
		beenImageStorage = new ImageStorage(this);
		wishImageStorage = new ImageStorage(this);
		beenImageStorage.setMaxCount(20);
		wishImageStorage.setMaxCount(20);
		
		beenAdapter = new WishAndBeenActivity$WishAndBeenAdapter(this, beenImageStorage, beenAvatarCallback);
		wishAdapter = new WishAndBeenActivity$WishAndBeenAdapter(this, wishImageStorage, wishAvatarCallback);
		
		beenListView.setPullRefreshEnable(false);
		wishListView.setPullRefreshEnable(false);
		
		beenListView.setAdapter(beenAdapter);
		wishListView.setAdapter(wishAdapter);
		
		this.hostActivity = this;
		
		userCenter = UserCenter.getInstance(hostActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshed on every resume, e.g. after returning from the login screen, because handler
		// inserts or removes this user in the lists by id.
		currentUser = userCenter.toNetUser();
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		beenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user id of -1 opens the login screen instead of sending anything.
				if (UserCenter.getInstance(WishAndBeenActivity.this.getApplicationContext()).getUserId() == -1) {
					openLogin();
				} else {
					if (!beenPending) {						
						// When beened is 1, no request is sent and beenPending stays false.
						if (beened == 0) {
							beenPending = true;
							netManager.markHaveBeenTo(targetType, targetId, requestBeen, netListener);
						} else if (beened == 1) {
							Utility.showToast(hostActivity, R.string.composetrip_been_been);
						}
						else if (beened == 2) {
							beenPending = true;
							netManager.getHaveBeenTo(targetType, targetId, requestUnbeen, netListener);
						}
					}
				}
			}
		});
		
		wishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserCenter.getInstance(WishAndBeenActivity.this.getApplicationContext()).getUserId() == -1) {
					openLogin();
				} else {					
					if (!wishPending) {	
						wishPending = true;
						if (wished) {
							netManager.removeWishToGo(targetType, targetId, requestUnwish, netListener);
						} else {
							netManager.addWishToGo(targetType, targetId, requestWish, netListener);
						}
					}
				}
			}
		});
		
		beenCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(tabBeen);
			}
		});

		wishCountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(tabWish);
			}
		});
		
		beenListView.setXListViewListener(new DropDownListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// With beenPage 1 the offset is 1 * 20 = 20, so the request asks for rows 20 to
				// 39.
				netManager.requestBeenUsers(targetType, targetId, beenPage * pageSize, defaultPageSize, requestMoreBeen, netListener);
			}
		});
		
		wishListView.setXListViewListener(new DropDownListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				netManager.requestWishUsers(targetType, targetId, wishPage * pageSize, defaultPageSize, requestMoreWish, netListener);
			}
		});
		
		beenListView.setOnItemClickListener(itemClickListener);
		wishListView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Shared by both lists; it chooses the adapter from the selected tab, not from the list that
	 * was clicked.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			NetUser user = null;
			// the list header takes the first row
			int position = index - 1;
			if (tab == tabBeen) {
				user = beenAdapter.items.get(position);
			}
			else if (tab == tabWish) {
				user = wishAdapter.items.get(position);
			}
			
			if (user != null) {
				UserInfoActivity.launch(hostActivity, user.id);
			}
		}
	};
	
	final void openLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
	
	private void showTab(int tabType, boolean initialize) {
		// Reselecting the current tab does nothing unless initialize forces a redraw.
		if (!initialize && tab == tabType) {
			return;
		}
		
		tab = tabType;
		
		if (tab == tabBeen) {			
			beenButton.setVisibility(View.VISIBLE);
			wishButton.setVisibility(View.GONE);
			
			if (beened > 0) {
				beenButton.setImageResource(R.drawable.btn_been);
			} else {
				beenButton.setImageResource(R.drawable.btn_tobeen);
			}
			
			// The first visit requests page 0 and hides both lists behind the loading animation
			// until handler shows the result; later visits show the cached rows or the empty
			// message.
			if (!beenLoaded) {
				netManager.requestBeenUsers(targetType, targetId, 0, pageSize, requestBeenList, netListener);
				
				loadView.startLoadAnimation();
				loadView.setVisibility(View.VISIBLE);
				beenListView.setVisibility(View.GONE);
				wishListView.setVisibility(View.GONE);
			} else {
				beenListView.setVisibility(View.VISIBLE);
				wishListView.setVisibility(View.GONE);
				if (beenAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.been_empty_list);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
			
			beenCountView.setBackgroundResource(R.drawable.bg_edittitle_left_button_pressed_orange);
			wishCountView.setBackgroundResource(R.drawable.bg_edittitle_right_button_normal_orange);
		}
		else if (tabType == tabWish) {
			beenButton.setVisibility(View.GONE);
			wishButton.setVisibility(View.VISIBLE);
			
			if (wished) {
				wishButton.setImageResource(R.drawable.btn_wished);
			} else {
				wishButton.setImageResource(R.drawable.btn_towish);
			}
			
			if (!wishLoaded) {
				netManager.requestWishUsers(targetType, targetId, 0, pageSize, requestWishList, netListener);
				
				loadView.startLoadAnimation();
				loadView.setVisibility(View.VISIBLE);
				beenListView.setVisibility(View.GONE);
				wishListView.setVisibility(View.GONE);
			} else {
				beenListView.setVisibility(View.GONE);
				wishListView.setVisibility(View.VISIBLE);
				if (wishAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.wish_empty_list);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
			
			beenCountView.setBackgroundResource(R.drawable.bg_edittitle_left_button_normal_orange);
			wishCountView.setBackgroundResource(R.drawable.bg_edittitle_right_button_pressed_orange);
		}		
	}
	
	final void selectTab(int tabType) {
		showTab(tabType, false);
	}
	
	/**
	 * Every network response and downloaded avatar arrives here as a Message. The branches are
	 * independent ifs chosen by arg1, and arg2 is 1 on success, except for avatar messages, where
	 * it carries the row position.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed connection arrives as a separate message with arg1 -1, ahead of the
			// request's own message, which then carries arg2 0.
			if (msg.arg1 == errorCode) {
				Utility.showToast(hostActivity, R.string.loaddata_failed);
			}
			
			if (msg.arg1 == requestBeenList) {
				// On failure the tab stays unloaded, but the animation below still stops.
				if (msg.arg2 == 1) {
					beenPage = 1;
					
					NetUsers users = (NetUsers)msg.obj;
					
					beenListView.setPullLoadEnable(users.hasMore);
					beenAdapter.items = users.netUsers;
					beenAdapter.notifyDataSetChanged();
					
					// The response may arrive after the user has switched tabs, so the list and
					// the empty message are shown only if this tab is still selected.
					if (tab == tabBeen) {
						if (users.netUsers.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(R.string.been_empty_list);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						
						beenListView.setVisibility(View.VISIBLE);
						wishListView.setVisibility(View.GONE);
					}
					
					beenLoaded = true;
				}
				
				loadView.stopLoadAnimation();
				loadView.setVisibility(View.GONE);
			}
			
			if (msg.arg1 == requestWishList) {
				if (msg.arg2 == 1) {
					wishPage = 1;
					
					NetUsers users = (NetUsers)msg.obj;
					
					wishListView.setPullLoadEnable(users.hasMore);
					wishAdapter.items = users.netUsers;
					wishAdapter.notifyDataSetChanged();
					
					if (tab == tabWish) {
						beenListView.setVisibility(View.GONE);
						wishListView.setVisibility(View.VISIBLE);
						
						if (users.netUsers.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(R.string.wish_empty_list);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
					
					wishLoaded = true;
				}
				
				loadView.stopLoadAnimation();
				loadView.setVisibility(View.GONE);
			}
			
			if (msg.arg1 == requestMoreWish) {
				if (msg.arg2 == 1) {
					wishPage += 1; 
					
					NetUsers users = (NetUsers)msg.obj;
					wishListView.setPullLoadEnable(users.hasMore);
					
					// Appends to the list set by the first-page response.
					wishAdapter.items.addAll(users.netUsers);
					wishAdapter.notifyDataSetChanged();
				}
			}
			
			if (msg.arg1 == requestMoreBeen) {
				if (msg.arg2 == 1) {
					beenPage += 1; 
					
					NetUsers users = (NetUsers)msg.obj;
					beenListView.setPullLoadEnable(users.hasMore);
					
					beenAdapter.items.addAll(users.netUsers);
					beenAdapter.notifyDataSetChanged();
				}
			}
			
			if (msg.arg1 == requestWish) {
				if (msg.arg2 == 1) {
					wished = true;
					wishCount++;
					
					if (wishLoaded) {
						// while more pages remain, drop the last row so paging offsets stay aligned
						if (wishListView.pullLoadEnable) {
							// With 20 rows loaded and more to fetch, row 19 is dropped and the
							// user is put first, which keeps 20 rows to match wishPage * pageSize.
							int last = wishAdapter.items.size() - 1;
							wishAdapter.items.remove(last);
						}
						
						// currentUser comes from onResume; the new entry goes to the top of the
						// list.
						wishAdapter.items.add(0, currentUser);
						wishAdapter.notifyDataSetChanged();
					}
					
					if (tab == tabWish && wishAdapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
					}

					wishCountView.setText(getString(R.string.main_trip_wish_format, wishCount));
					wishButton.setImageResource(R.drawable.btn_wished);
					Utility.showToastMessage(hostActivity, getString(R.string.toast_wished_formatter, userName));
				}
				
				wishPending = false;
			}
			
			if (msg.arg1 == requestUnwish) {
				if (msg.arg2 == 1) {
					wished = false;
					// The count drops even when this user is not among the loaded rows; the search
					// below removes at most one row with a matching id.
					wishCount--;
					wishCountView.setText(getString(R.string.main_trip_wish_format, wishCount));
					wishButton.setImageResource(R.drawable.btn_towish);	
					
					if (wishLoaded) {
						int size = wishAdapter.items.size();
						for (int i = 0; i < size; i++) {
							if (wishAdapter.items.get(i).id == currentUser.id) {
								wishAdapter.items.remove(i);
								break;
							}
						}
						
						wishAdapter.notifyDataSetChanged();
					}
					
					// The empty message is shown only when the wish tab is visible with no rows,
					// and hidden in every other case.
					if (tab == tabWish && wishAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.wish_empty_list);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					
					Utility.showToastMessage(hostActivity, getString(R.string.toast_unwished_formatter, userName));
				}
				
				wishPending = false;
			}
			
			if (msg.arg1 == requestBeen) {
				if (msg.arg2 == 1) {
					// After a successful mark, beened becomes 2, so the next tap sends the
					// requestUnbeen request.
					beened = 2;
					beenCount++;
					
					if (beenLoaded) {
						if (beenListView.pullLoadEnable) {
							int last = beenAdapter.items.size() -1;
							beenAdapter.items.remove(last);					
						}
						
						beenAdapter.items.add(0, currentUser);
						beenAdapter.notifyDataSetChanged();
					}
					
					if (tab == tabBeen && beenAdapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
					}

					beenCountView.setText(getString(R.string.main_trip_been_format, beenCount));
					beenButton.setImageResource(R.drawable.btn_been);
					Utility.showToastMessage(hostActivity, getString(R.string.toast_beened_formatter, userName));
				}
				
				beenPending = false;
			}
			
			if (msg.arg1 == requestUnbeen) {
				if (msg.arg2 == 1) {
					// Back to 0, so the next tap sends a mark request again.
					beened = 0;
					beenCount--;
					beenCountView.setText(getString(R.string.main_trip_been_format, beenCount));
					beenButton.setImageResource(R.drawable.btn_tobeen);	

					if (beenLoaded) {
						int size = beenAdapter.items.size();
						for (int i = 0; i < size; i++) {
							if (beenAdapter.items.get(i).id == currentUser.id) {
								beenAdapter.items.remove(i);
								break;
							}
						}
						
						beenAdapter.notifyDataSetChanged();
					}
					
					if (tab == tabBeen && beenAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(R.string.been_empty_list);
					} else {
						emptyView.setVisibility(View.GONE);
					}

					
					Utility.showToastMessage(hostActivity, getString(R.string.toast_unbeened_formatter, userName));
				}
				
				beenPending = false;
			}
			
			if (msg.arg1 == messageBeenAvatar) {
				// Finds the row by the same "avatar" plus position tag the adapter set; a null
				// result means no visible row shows that position any more, and the bitmap is not
				// placed.
				ImageView imageView = (ImageView)beenListView.findViewWithTag(beenAdapter.avatarTag + msg.arg2);
				
				if (imageView != null) {
					imageView.setImageBitmap((Bitmap)msg.obj);
				}
			}
			
			if (msg.arg1 == messageWishAvatar) {
				ImageView imageView = (ImageView)wishListView.findViewWithTag(wishAdapter.avatarTag + msg.arg2);
				
				if (imageView != null) {
					imageView.setImageBitmap((Bitmap)msg.obj);
				}
			}
		}
	};
	
	/**
	 * Converts each HTTP result into a handler message, so every change to lists, counts and
	 * buttons happens inside handler.
	 */
	HttpTask.EventListener netListener = new HttpTask.EventListener() {
		
		@Override
		public void onStart(int requestCode) {	
		}
		
		@Override
		public void onReturnValues(String values, int requestCode,
				int statusCode) {
			Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + statusCode);
			Logger.debug("debug", "values = " + values);
			
			Message msg = new Message();
			
			// status 0 means the request failed to connect
			if (statusCode == 0) {
				msg.arg1 = errorCode;
				handler.sendMessage(msg);
				// A fresh Message is needed because the first one now belongs to the handler's
				// queue and must not be changed.
				msg = new Message();
			}	
			
			msg.arg1 = requestCode;
			
			// List requests carry the parsed users in obj; only a 200 response is parsed.
			if (requestCode == requestBeenList || requestCode == requestWishList
					|| requestCode == requestMoreBeen || requestCode == requestMoreWish) {
				if (statusCode == HttpStatus.SC_OK) {
					msg.arg2 = 1;
					msg.obj = BeanFactory.parseNetUsers(values);
				} else {
					msg.arg2 = 0;
				}
			}
			
			// Wish and been requests report only success or failure, through arg2.
			if (requestCode == requestWish || requestCode == requestUnwish ||
					requestCode == requestBeen || requestCode == requestUnbeen) {
				if (statusCode == HttpStatus.SC_OK) {
					msg.arg2 = 1;
				} else {
					msg.arg2 = 0;
				}
			}
			
			handler.sendMessage(msg);
		}
		
		@Override
		public void onReturnBytes(byte[] values, int requestCode, int statusCode) {
		}
	};
	
	private ImageStorage.LoadImageCallback beenAvatarCallback = new ImageStorage.LoadImageCallback() {		
		@Override
		public void onImageLoaded(Bitmap bitmap, int position) {			
			// A null bitmap posts nothing, so the row keeps the default icon.
			if (bitmap != null) {
				Message msg = new Message();
				msg.arg1 = messageBeenAvatar;
				msg.arg2 = position;
				msg.obj = bitmap;
				
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onProgress(int progresss, int max) {	
		}
	};
	
	private ImageStorage.LoadImageCallback wishAvatarCallback = new ImageStorage.LoadImageCallback() {		
		@Override
		public void onImageLoaded(Bitmap bitmap, int position) {			
			if (bitmap != null) {
				Message msg = new Message();
				msg.arg1 = messageWishAvatar;
				msg.arg2 = position;
				msg.obj = bitmap;
				
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onProgress(int progresss, int max) {	
		}
	};
	
	final void finishWithResult() {
		// Both the back button and the system back key end here, returning the possibly changed
		// counts and flags with RESULT_OK.
		Intent intent = new Intent();

		intent.putExtra("wishCount", wishCount);
		intent.putExtra("wished", wished);
		intent.putExtra("beenCount", beenCount);
		intent.putExtra("beened", beened);
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
