/*
 * Shows the comments of one trip in a list and lets a signed-in user add a comment, reply to
 * another comment (or to that comment's waypoint), and delete comments they are allowed to delete.
 * Every request goes through NetTripManager with a request code and the shared requestListener.
 * The listener parses each response into a Message: arg1 holds the request code, arg2 is 1 for
 * success, and obj holds the parsed bean or a prompt. The handler then updates the adapter and the
 * views. Item clicks set the reply fields, which sendComment reads and resets. A long click sets
 * deleteIndex, which the confirm dialog and the delete response both read. Leaving through back
 * returns the loaded comment count.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTripComment;
import com.oblarel.net.bean.NetTripComments;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

public class TripCommentsActivity extends BaseCompatActivity {
	
	private DropDownListView commentListView;
	private TripCommentsAdapter adapter;
	private NetTripManager tripManager;
	private Activity activity;
	private TextView noCommentsText;
	private LoadAnimationView loadAnimationView;
	private EditText commentInput;
	private Button sendButton;	
	private UserCenter userCenter;
	private NetUser currentUser;
	private ImageButton backButton;
	private ImageButton browseTripButton;
	private ImageButton homeButton;
	private TextView titleText;
	private PopDialog popDialog;
	private ProgressDialog progressDialog;
	private AlertDialog deleteDialog;
	private String commentText;
	private long tripId;
	/**
	 * Used only when replyType equals replyToWaypointType; it then replaces tripId as the target
	 * id passed to addTimedComment.
	 */
	private long replyWaypointId;		
	/**
	 * -1 means a plain comment rather than a reply. Set by an item click, and reset after every
	 * send and on every scroll state change.
	 */
	private long replyUserId = -1;
	/**
	 * Formatted reply string that is prepended to the typed text whenever a reply is sent.
	 */
	private String replyPrefix;
	private String tripName;
	private boolean inRush;
	private final int pageSize = 20;
	private final int firstOffset = 0;
	/**
	 * Comment-list index already shifted from the list position; -1 until a row is long-clicked,
	 * and it is not reset after a delete.
	 */
	private int deleteIndex = -1;
	/**
	 * 0 targets the trip; replyToWaypointType targets the waypoint of the comment being replied
	 * to.
	 */
	private int replyType = 0;
	private final int replyToWaypointType = 1;
	/**
	 * Sent alone as arg1 when a response has status 0; it differs from every request code, so only
	 * the toast branch of the handler matches it.
	 */
	private final int networkErrorCode = -1;
	/**
	 * Request codes are passed as eventId to tripManager and come back as message.arg1 in the
	 * handler, where they pick the branch.
	 */
	private final int requestLoadComments = 0;
	private final int requestAddComment = 1;
	private final int requestDeleteComment = 2;	
	private final int requestRefreshComments = 4;
	/**
	 * Integer.MAX_VALUE as the count, so one request starting at firstOffset asks for every
	 * comment.
	 */
	private final int maxCount = 0x7FFFFFFF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// readIntentExtras must run before initViews, which reads inRush and tripName;
		// requestComments runs last so its response finds the adapter and listeners already in
		// place.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trip_comments_activity);
		readIntentExtras();
		initViews();
		bindListeners();
		requestComments();
	}
	
	@Override
	public void onBackPressed() {
		// Same result as the back button: the adapter count as a long "commentCount" extra, so
		// added (after refresh) and deleted comments are reflected.
		Intent data = new Intent();
		data.putExtra("commentCount", (long) adapter.getCount());
		this.setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	private void readIntentExtras(){
		// Defaults: tripId 0 and inrush false when absent; tripName may be null, which initViews
		// handles.
		Intent intent = getIntent();
		tripId = intent.getLongExtra("tripId", 0);
		tripName = intent.getStringExtra("tripName");
		inRush = intent.getBooleanExtra("inrush", false);
	}
	
	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.btnBack);
		homeButton = (ImageButton) this.findViewById(R.id.btnHome);
		browseTripButton = (ImageButton) this.findViewById(R.id.btnOK);
		titleText = (TextView) this.findViewById(R.id.tvTitle);
		titleText.setText(R.string.tv_trip_comment);
		loadAnimationView = (LoadAnimationView)this.findViewById(R.id.loadAnimationView);				
		noCommentsText = (TextView) this.findViewById(R.id.tvNoTripComment);
		commentInput = (EditText) this.findViewById(R.id.tvComment);
		sendButton = (Button) this.findViewById(R.id.btnSend);
		commentListView = (DropDownListView) this.findViewById(R.id.lvTripComments);
		tripManager = new NetTripManager(this);
		adapter = new TripCommentsAdapter();
		// Pull-refresh stays off; pull-load is switched on or off later from the server's hasMore
		// flag.
		commentListView.setPullRefreshEnable(false);
		commentListView.setAdapter(adapter);		
		userCenter = UserCenter.getInstance(this.getApplicationContext());
		// Snapshot taken once at creation and used for the ownership checks on long click.
		currentUser = userCenter.toNetUser();
		// The pop dialog has a single entry, so position 0 in its click listener always means
		// delete.
		String[] dialogData = new String[] {getString(R.string.tv_delete_comment)};
		popDialog = new PopDialog(this, getString(R.string.tv_prompt), dialogData);
		// Built once and reused; the positive button acts on whichever row the last long click
		// selected.
		deleteDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
		                              .setTitle(R.string.tv_prompt)
		                              .setMessage(getString(R.string.tv_confirm_del_comment))
		                              .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {					
											@Override
											@Instrumented
											public void onClick(DialogInterface dialog, int which) {
												VdsAgent.onClick(this, dialog, which);
												if (deleteDialog.isShowing()) {
													deleteDialog.dismiss();
												}
											}
										})
										.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

											@Override
											@Instrumented
											public void onClick(DialogInterface dialog, int which) {
												VdsAgent.onClick(this, dialog, which);
												// -1 means no row was selected, and the dialog is
												// only dismissed.
												if (deleteIndex != -1) {
													// Only the id is read here; the row itself is
													// removed by deleteIndex once the success response
													// reaches the handler.
													long commentId = adapter.tripComments.comments.get(deleteIndex).id;
													showProgress();
													tripManager.deleteComment(commentId, requestDeleteComment, requestListener);
												}
												
												if (deleteDialog.isShowing()) {
													deleteDialog.dismiss();
												}
											}
										})
										.create();
		// Chooses which navigation button is shown: the browse-trip button, or the home button.
		if (inRush) {
			browseTripButton.setImageResource(R.drawable.btn_trip);
			browseTripButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.GONE);
		} else {
			browseTripButton.setVisibility(View.GONE);
			homeButton.setVisibility(View.VISIBLE);
		}
		
		// A null or empty trip name falls back to the generic first-comment prompt.
		if (tripName!= null && !tripName.isEmpty()) {
			noCommentsText.setText(getString(R.string.tv_first_tripname_comment, tripName));
		} else {
			noCommentsText.setText(R.string.tv_first_trip_comment);
		}
		
		// Alias used by the anonymous listeners and the handler, where this refers to the inner
		// object.
		activity = this;
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Unlike onBackPressed, calls finish directly after setting the result.
				Intent data = new Intent();
				data.putExtra("commentCount", (long) adapter.getCount());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Utility.toHomePage(activity);
			}
		});
		
		browseTripButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(activity, BrowseTripActivity.class);
				intent.putExtra("tripId", tripId);
				startActivity(intent);
				TripCommentsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
				// Records a TalkingData event that notes this screen as the origin of the trip
				// browse.
				TCAgent.onEvent(TripCommentsActivity.this, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_trip_comments));  					
			}
		});
		
		commentInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// DPAD center sends the comment and Alt+Enter inserts a newline; any other key
				// returns false and gets default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						sendComment();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_ENTER && 
							   event.isAltPressed()) {
						commentInput.append("\n");
						return true;
					}
				}
				return false;
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				sendComment();
			}
		});
		
		commentInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		             // A logged-out user (userId -1) gets the keyboard hidden and the login page
		             // instead. Returning true consumes the touch, so the field does not handle
		             // it.
		             if (userCenter.getUserId() == -1) {
		            	Utility.hideInput(activity);
		            	gotoLogin();
		 	            return true;
		             }	
				}				
				return false;
			}
		});
		
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a scroll, cancels a pending
				// reply: the target is cleared, the typed text is erased and the default hint
				// comes back.
				commentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				replyUserId = -1;
				replyType = 0;
				commentInput.setText("");
				commentInput.setHint(R.string.et_hint_add_comment);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only signed-in users can reach the menu. The trip owner may delete any comment,
				// others only their own; for example, list position 3 gives deleteIndex 2.
				if (userCenter.getUserId() != -1) {
					// list positions are shifted by one against the comment list
					deleteIndex = position - 1;
					if (currentUser.id == adapter.tripComments.ownerId
							|| currentUser.id == adapter.tripComments.comments.get(deleteIndex).user.id) {
						popDialog.show();
					}
				}
				
				return false;
			}
		});
		
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				VdsAgent.onItemClick(this, adapter, view, position, id);
				// A logged-out tap goes to login; a signed-in tap makes the tapped comment the
				// reply target.
				if (userCenter.getUserId() == -1) {
	            	gotoLogin();
				} else {
					int replyIndex = position - 1;
					NetTripComment comment = TripCommentsActivity.this.adapter.tripComments.comments.get(replyIndex);
					if (comment != null) {
						// The prefix and the hint come from the same formatted string, so the text
						// shown in the hint is exactly what will be prepended.
						replyPrefix = TripCommentsActivity.this.getString(R.string.reply_people, comment.user.name);
						commentInput.setHint(getString(R.string.reply_people, comment.user.name));						
						replyUserId = TripCommentsActivity.this.adapter.tripComments.comments.get(replyIndex).user.id;
						// The reply targets the comment's waypoint when it has one;
						// replyWaypointId stays 0 otherwise.
						replyType = TripCommentsActivity.this.adapter.tripComments.comments.get(replyIndex).netWayPoint == null ? 0 : replyToWaypointType;
						replyWaypointId = TripCommentsActivity.this.adapter.tripComments.comments.get(replyIndex).netWayPoint == null ? 0 : TripCommentsActivity.this.adapter.tripComments.comments.get(replyIndex).netWayPoint.waypointId;
					}
				}
				
			}			
		});
		
		popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				VdsAgent.onItemClick(this, arg0, arg1, pos, arg3);
				// The confirmation dialog is shown first; the request is only sent from its
				// positive button.
				if (pos == 0) {
					Utility.showDialogWithOblaRelStyle(deleteDialog);
				}
				
				popDialog.dismiss();
			}
		});
	}
	
	public void sendComment() {
		// The text is read through VdsAgent's tracking call. Whitespace-only input returns early,
		// before the button is disabled.
		commentText = VdsAgent.trackEditTextSilent(commentInput).toString();
		if (TextUtils.isEmpty(commentText.trim())) {
			return ; 
		}
		// Stays disabled until the add response is handled or hideProgress runs.
		sendButton.setEnabled(false);
		showProgress();		
		// Three cases. A waypoint reply sends the prefix plus text to replyWaypointId. A trip
		// reply (for example replyUserId 42) stores prefix plus text in commentText and sends it
		// to tripId with 42. A plain comment sends the text to tripId with -1.
		if (replyType == replyToWaypointType) {
			tripManager.addTimedComment(replyType, replyWaypointId, replyPrefix + commentText, 
					      replyUserId, requestAddComment, requestListener);
		} else {
			if (replyUserId != -1) {
				commentText = replyPrefix + commentText;
				tripManager.addTimedComment(replyType, tripId, commentText, replyUserId, requestAddComment, requestListener);				
			} else {
				tripManager.addTimedComment(replyType, tripId, commentText, -1, requestAddComment, requestListener);
			}
		}
		// Reply state is reset as soon as the request is issued, not on the response, so a failed
		// send drops the reply target. The input text itself is cleared only on success.
		replyUserId = -1;
		replyType = 0;
		replyWaypointId = 0;
	}
	
	private void requestComments() {
		// Uses the load code, so the handler also stops and hides the load animation.
		tripManager.getTripComments(tripId, firstOffset, maxCount, requestLoadComments, 
				      requestListener);
	}
	
	private void showProgress() {
		// Created lazily on first use and reused afterwards.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
		progressDialog.show();
	}
	
	private void hideProgress() {
		// Also re-enables the send button, but only when the dialog was showing.
		if ((progressDialog != null) && progressDialog.isShowing()) { 
			progressDialog.dismiss();
			sendButton.setEnabled(true);
		}
	}
		
	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
                      
	/**
	 * Rows map one-to-one to tripComments.comments, and getView positions are comment indexes.
	 * getItem and getItemId return placeholders, so all listeners read tripComments directly.
	 */
	private class TripCommentsAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by the handler on load and refresh; it starts as an empty bean.
		 */
		public NetTripComments tripComments;		
		/**
		 * Key under which each row's position is stored on its comment layout.
		 */
		public int tagKey;
		/**
		 * Base padding captured from the first inflated row.
		 */
		private int paddingTop;
		private int rightMargin;
		/**
		 * Reassigned on every getView call, so it is only meaningful within that call.
		 */
		private ViewHolder holder;
		
		private class ViewHolder {
			SimpleDraweeView avatarView;
			SimpleDraweeView waypointView;
			TextView commentView;
			TextView timeView;
			RelativeLayout commentLayout;
		}
		
		public TripCommentsAdapter() {
			super();
			tagKey = R.id.tag_first;
			tripComments = new NetTripComments();
			rightMargin = TripCommentsActivity.this.getResources().getDimensionPixelSize(R.dimen.tripNameMarginRight);
		}

		@Override
		public int getCount() {			
			// Returns 0 while the bean or its list is null.
			return tripComments != null && tripComments.comments != null ? 
					tripComments.comments.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = TripCommentsActivity.this.getLayoutInflater().inflate(R.layout.trip_comments_item_listview, null);									
				holder = new ViewHolder();
				holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.rlComments);
				holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.ivAvatar);
				holder.waypointView = (SimpleDraweeView) convertView.findViewById(R.id.ivWayPoint);				
				holder.commentView = (TextView) convertView.findViewById(R.id.tvComment);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
				holder.avatarView.setOnClickListener(avatarClickListener);
				holder.waypointView.setOnClickListener(waypointClickListener);				
				convertView.setTag(holder);
				// Captured only once, because the setPadding calls below change the padding of
				// recycled views, and reading it again would compound it. With 10, the first row
				// gets 20/10, the last 10/20 and the others 10/10; a single-row list takes the
				// first branch.
				if (paddingTop == 0) {
					paddingTop = convertView.getPaddingTop();
				}
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// first and last rows get a doubled outer padding
			if (position == 0) {
				convertView.setPadding(convertView.getPaddingLeft(), paddingTop * 2, 
						               convertView.getPaddingRight(), paddingTop);
			} else if (position == getCount() - 1) {
				convertView.setPadding(convertView.getPaddingLeft(), paddingTop, 
						               convertView.getPaddingRight(), paddingTop * 2);				
			} else {
				convertView.setPadding(convertView.getPaddingLeft(), paddingTop, 
						               convertView.getPaddingRight(), paddingTop);				
			}
			NetTripComment comment = tripComments.comments.get(position);
			String avatarUrl = comment.user.avatarNorm;
			String wayPointThumbUrl = null;
			
			// The thumbnail shows only when the comment has a waypoint with a non-empty
			// smallPhoto; the text then gets rightMargin on its right to leave room. Bottom
			// padding is borrowed from the input field.
			if (comment.netWayPoint != null) {
				wayPointThumbUrl = comment.netWayPoint.smallPhoto;
				if (!TextUtils.isEmpty(wayPointThumbUrl)) {
					holder.commentView.setPadding(0, 0, rightMargin, TripCommentsActivity.this.commentInput.getPaddingBottom());					
					holder.waypointView.setVisibility(View.VISIBLE);	
				} else {
					holder.commentView.setPadding(0, 0, 0, TripCommentsActivity.this.commentInput.getPaddingBottom());
					holder.waypointView.setVisibility(View.GONE);
				}
			} else {
				holder.commentView.setPadding(0, 0, 0, TripCommentsActivity.this.commentInput.getPaddingBottom());					
				holder.waypointView.setVisibility(View.GONE);				
			}
			
			// Position tags let the shared avatar and waypoint listeners find their comment.
			holder.avatarView.setTag(position);
			holder.waypointView.setTag(position);
			holder.commentLayout.setTag(tagKey, position);
			
			if (!TextUtils.isEmpty(avatarUrl)) {
				FrescoManager.load(avatarUrl).into(holder.avatarView);
			}
			
			if (!TextUtils.isEmpty(wayPointThumbUrl)) {
				FrescoManager.load(wayPointThumbUrl).into(holder.waypointView);
			}
			
			String userName = comment.user.name;
			String commentText;
			// For name "Ann" and comment "hi", the text is "Ann: hi": the name style covers 0–5
			// and the content style covers 5–7.
			commentText = userName + ": ";            
            String contentText = commentText + comment.comment;
			SpannableStringBuilder style = new SpannableStringBuilder(contentText);	
			style.setSpan(new TextAppearanceSpan(activity, R.style.comments_user_name), 0, commentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new TextAppearanceSpan(activity, R.style.comments_content), commentText.length(), contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			
			holder.commentView.setText(style);
			// Formatted from addDataTime by Utility.formatSmartDate.
			String timeText = Utility.formatSmartDate(activity, comment.addDataTime);						
			holder.timeView.setText(timeText);
			
			return convertView;
		}		
	}
	
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Reads the position tag set in getView and opens that commenter's profile.
			int index = (Integer)v.getTag();
			NetUser user = adapter.tripComments.comments.get(index).user;
			UserInfoActivity.startForUser(activity, user.id);
		}
	};
	
	private View.OnClickListener waypointClickListener = new View.OnClickListener() {
		
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Only reachable when the thumbnail is visible; it opens the trip browse at the
			// waypoint, passing the waypoint id as trackId.
			int index = (Integer)v.getTag();
			NetTripComment.NetWayPoint waypoint = adapter.tripComments.comments.get(index).netWayPoint;
			Intent intent = new Intent();
			intent.setClass(activity, BrowseTripActivity.class);
			intent.putExtra("tripId", tripId);
			intent.putExtra("trackId", waypoint.waypointId);
			startActivity(intent);							
		}
	};
		
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. Every
	 * branch is a separate if keyed on arg1, and arg2 1 means success.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == networkErrorCode) {
				Utility.showToast((Context) activity, R.string.toast_error_network);
			}
			
			if (msg.arg1 == requestLoadComments) {
				loadAnimationView.stopLoading();
				loadAnimationView.setVisibility(View.GONE);						
				// On success the data is replaced, the list and the empty text are swapped by
				// size, and pull-load follows hasMore.
				if (msg.arg2 == 1) {
					NetTripComments tripComments = (NetTripComments) msg.obj;										
					adapter.tripComments = tripComments;					
					if (tripComments.comments.size() < 1) {
						commentListView.setVisibility(View.GONE);
						noCommentsText.setVisibility(View.VISIBLE);
					} else {
						commentListView.setVisibility(View.VISIBLE);
						noCommentsText.setVisibility(View.GONE);
					}
					if (tripComments.hasMore) {
						commentListView.setPullLoadEnable(true);
					} else {
						commentListView.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();					
				} else {
					// A non-empty server prompt opens a non-cancelable dialog whose two buttons
					// both finish the activity. Without a prompt nothing is shown.
					if (msg.obj != null) {
						String errorMessage = msg.obj.toString();
						if (!TextUtils.isEmpty(errorMessage)) {
							AlertDialog alterDialog = new AlertDialog.Builder(activity , R.style.OblaRelAlerDialogStyle).create();
							alterDialog.setCancelable(false);        
							alterDialog.setTitle("提示");
							alterDialog.setMessage(errorMessage);
							alterDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog, int which) {
									VdsAgent.onClick(this, dialog, which);
									dialog.cancel();
									finish();
								}
							});
							alterDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog, int which) {
									VdsAgent.onClick(this, dialog, which);
									dialog.cancel();
									finish();
								}
							});
							Utility.showDialogWithOblaRelStyle(alterDialog);
						}
					}
				}
			}
			
			if (msg.arg1 == requestRefreshComments) {
				if (msg.arg2 == 1) {
					// Follows a successful add: the data is replaced and the list scrolls back to
					// the top.
					NetTripComments tripComments = (NetTripComments) msg.obj;							
					adapter.tripComments = tripComments;
					adapter.notifyDataSetChanged();
					commentListView.setSelection(0);
					if (tripComments.comments.size() < 1) {
						commentListView.setVisibility(View.GONE);
						noCommentsText.setVisibility(View.VISIBLE);
					} else {
						commentListView.setVisibility(View.VISIBLE);
						noCommentsText.setVisibility(View.GONE);
					}
				}
			}
			
			if (msg.arg1 == requestAddComment) {
				if (msg.arg2 == 1) {
					// The whole list is fetched again with the refresh code instead of inserting
					// the returned comment. On failure the typed text is kept so it can be resent.
					Utility.showToast((Context) activity, R.string.toast_add_comment_succeed);
					tripManager.getTripComments(tripId, firstOffset, maxCount, requestRefreshComments, requestListener);
					commentInput.setText("");
					commentInput.setHint(R.string.et_hint_add_comment);
				} else {
					String errorMessage = (String) msg.obj;
					if (errorMessage != null && !errorMessage.trim().isEmpty()) {
						Utility.showToastMessage(activity, errorMessage);
					}
				}
				sendButton.setEnabled(true);
				hideProgress();
			}
			
			if (msg.arg1 == requestDeleteComment) {
				if (msg.arg2 == 1) {
					// Removes by the index captured at the long press; an emptied list switches to
					// the no-comments text.
					adapter.tripComments.comments.remove(deleteIndex);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						commentListView.setVisibility(View.GONE);
						noCommentsText.setVisibility(View.VISIBLE);
					}
				} else {	
					String errorMessage = (String) msg.obj;
					if (errorMessage != null && !errorMessage.trim().isEmpty()) {
						Utility.showToastMessage(activity, errorMessage);
					}
				}
				hideProgress();
			}
		}
	};
	
	/**
	 * Shared by every request and turns each response into a Message. All UI work is left to the
	 * handler.
	 */
	private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
		
		@Override
		public void onStart(int eventId) {
			
		}

		@Override
		public void onReturnValues(String values, int eventId, int status) {
			// Status 0 sends an extra network-error message, and then the normal message is still
			// built and sent below.
			if (status == 0) {
				Message message = new Message();
				message.arg1 = networkErrorCode;
				handler.sendMessage(message);
			}
			Logger.d("netTripComment", "requestCode = " + eventId + "; returnCode = " + status
					+ "; values = " + values);
			Message message = new Message();
			message.arg1 = eventId;
			
			if (eventId == requestLoadComments
					|| eventId == requestRefreshComments) {
				// Status 200 is success. Any other status sets arg2 to 0 and stores the prompt
				// parsed from the response body.
				if (status == 200) {
					message.arg2 = 1;
					NetTripComments tripComments = BeanFactory.parseTripComments(values);
					message.obj = tripComments;
				}else {
					message.arg2 = 0;
					message.obj = Utility.parsePrompt(values);
				}
			}

			if (eventId == requestAddComment) {
				if (status == 200) {
					message.arg2 = 1;
					NetTripComment tripComment = BeanFactory.parseTripComment(values);
					message.obj = tripComment;
				} else {
					message.arg2 = 0;
					message.obj = Utility.parsePrompt(values);
				}
			}
			
			if (eventId == requestDeleteComment) {
				if (status == 200) {
					message.arg2 = 1;
				} else {
					message.arg2 = 0;
					message.obj = Utility.parsePrompt(values);
				}
			}
			
			handler.sendMessage(message);
		}

		@Override
		public void onReturnBytes(byte[] bytes, int eventId, int requestCode) {
			
		}
	};	
}
