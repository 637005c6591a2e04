/*
 * Displays the user's messages as a paged list, loading the first page when the activity is
 * created and each further page when the list is pulled up. Network results and downloaded avatars
 * go to messageHandler as Message objects whose arg1 names the kind of update, and the handler
 * applies each one to the adapter on the thread that created the activity. pageIndex and
 * loadingMore carry paging state between the load-more listener and the handler. Tapping a row
 * opens the sender's conversation; tapping an avatar opens the sender's profile.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetMessage;
import com.oblarel.net.bean.NetMessages;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;

import org.apache.http.HttpStatus;

import java.util.List;

public class AllMessageActivity extends BaseActivity {

	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView titleView;

	LoadAnimationView loadingView;
	DropDownListView listView;
	AllMessageAdapter adapter;
	ImageStorage imageStorage;
	NetUserManager userManager;

	Activity activity;

	/**
	 * MSG_REFRESH and MSG_LOAD_MORE double as the request ids given to loadMessages, so
	 * netListener can copy requestId straight into arg1 and the handler branches on it.
	 */
	private final int MSG_ERROR = -1;
	private final int MSG_REFRESH = 0;
	private final int MSG_LOAD_MORE = 1;
	private final int MSG_AVATAR = 10;

	/**
	 * Offsets are pageIndex * PAGE_SIZE, e.g. after the refresh pageIndex is 1, so the first
	 * load-more asks for offset 20 and the next for 40.
	 */
	private final int PAGE_SIZE = 20;
	private final int MAX_IMAGE_COUNT = 13;
	private final int OFFSET_START = 0;
	private final int PAGE_START = 1;

	/**
	 * Blocks a second load-more request while one is in flight; the handler clears it whether or
	 * not the page arrived.
	 */
	boolean loadingMore = false;
	int pageIndex = 0;

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result of 0 produces this toast and then a second message with the request id, so
			// the branches below still run with arg2 0 and stop their spinners.
			if (msg.arg1 == MSG_ERROR) {
				Utility.showToast(activity, R.string.network_exception);
			}

			if (msg.arg1 == MSG_REFRESH) {
				// arg2 is 1 only when the response parsed to a non-null NetMessages, so the fields
				// below can be read.
				if (msg.arg2 == 1) {
					NetMessages netMessages = (NetMessages) msg.obj;
					pageIndex = PAGE_START;

					if (netMessages != null && netMessages.messages.size() > 0) {
						listView.setVisibility(View.VISIBLE);
					}

					// When the server reports no further pages, pull-up loading is switched off
					// for good.
					if (!netMessages.isMore) {
						listView.setPullLoadEnable(false);
					}
					// A refresh replaces the whole list rather than appending.
					adapter.messages = netMessages.messages;
					adapter.notifyDataSetChanged();
					Logger.e("netMessages size = " + netMessages.messages.size());
				}

				// The loading animation stops on both success and failure.
				loadingView.stopAnimation();
				loadingView.setVisibility(View.GONE);
			}

			if (msg.arg1 == MSG_LOAD_MORE) {
				if (msg.arg2 == 1) {
					// pageIndex advances only on success, so a failed page is requested again at
					// the same offset.
					pageIndex++;
					NetMessages netMessages = (NetMessages) msg.obj;
					if (!netMessages.isMore) {
						listView.setPullLoadEnable(false);
					}

					if (adapter.messages == null) {
						adapter.messages = netMessages.messages;
					} else {
						adapter.messages.addAll(netMessages.messages);
					}
					adapter.notifyDataSetChanged();
				}

				// Reset on failure too, otherwise no later pull-up could start a request.
				loadingMore = false;
				listView.stopLoadMore();
			}

			// arg2 is the row position the download was started for. One download serves all rows
			// whose sender has the same avatar URL, so every matching row found by its "avatar"+i
			// tag is updated. Rows without a view on screen yield null and are skipped.
			if (msg.arg1 == MSG_AVATAR) {
				String url = adapter.messages.get(msg.arg2).fromUser.avatarNorm;
				for (int i = 0; i < adapter.messages.size(); i++) {
					if (!TextUtils.equals(url, adapter.messages.get(i).fromUser.avatarNorm)) {
						continue;
					}
					ImageView iconView = (ImageView) listView.findViewWithTag(adapter.AVATAR_TAG_PREFIX + i);
					if(null != iconView){
						iconView.setImageBitmap((Bitmap) msg.obj);
					}
				}
			}
		}
	};

	HttpTask.EventListener netListener = new HttpTask.EventListener() {
		@Override
		public void onStart(int requestId) {
		}

		@Override
		public void onReturnValues(String object, int requestId, int result) {
			Logger.e("values = " + object);
			// After an error message is sent it belongs to the queue and must not be reused, so a
			// fresh Message is built for the request result.
			Message message = new Message();
			if (result == 0) {
				message.arg1 = MSG_ERROR;
				messageHandler.sendMessage(message);
				message = new Message();
			}

			message.arg1 = requestId;
			if (requestId == MSG_REFRESH || requestId == MSG_LOAD_MORE) {
				if (result == HttpStatus.SC_OK) {
					// arg2 flags whether parsing produced anything; on any non-200 status arg2
					// stays 0 and obj is left null.
					NetMessages netMessages = BeanFactory.parseMessages(object, 0);
					message.arg2 = netMessages != null ? 1 : 0;
					message.obj = netMessages;
				} else {
					message.arg2 = 0;
				}
			}

			// Request ids other than the two list ids are still sent, with only arg1 set.
			messageHandler.sendMessage(message);
		}

		@Override
		public void onReturnBytes(byte[] object, int requestId, int result) {

		}
	};

	ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {
		@Override
		public void onProgress(int downloadedSize, int totalSize) {

		}

		@Override
		public void onImageLoaded(Bitmap image, int imageId) {
			// Failed downloads are dropped, so the handler never receives a null bitmap; imageId
			// is the position passed to loadImage in getView.
			if (image != null) {
				Message message = new Message();
				message.arg1 = MSG_AVATAR;
				message.arg2 = imageId;
				message.obj = image;
				messageHandler.sendMessage(message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.all_message);
		initViews();
		initListeners();

		// load all messages
		Logger.e("load all message by group");
		// The first page is requested from offset 0 under the MSG_REFRESH id.
		userManager.loadMessages(OFFSET_START, PAGE_SIZE, netListener, MSG_REFRESH);
	}

	@Override
	protected void onResume() {
		// Rebinding the rows makes getView ask imageStorage again for avatars, which onStop
		// cleared.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		imageStorage.clear();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		homeButton = (ImageButton) findViewById(R.id.btn_home);
		homeButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.all_message);

		loadingView = (LoadAnimationView) findViewById(R.id.loading_view);
		listView = (DropDownListView) findViewById(R.id.xlv_events);
		// The adapter's list is null until the first result, and getCount reports 0 until then.
		adapter = new AllMessageAdapter(this);
		imageStorage = new ImageStorage(this);
		imageStorage.setMaxCount(MAX_IMAGE_COUNT);
		userManager = new NetUserManager(this);

		listView.setAdapter(adapter);
		// onRefresh does nothing, so only pull-up loading is enabled.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);

		activity = this;
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.toHomePage(activity);
			}
		});

		// List View Listeners
		listView.setXListViewListener(new DropDownListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Load More
				if (!loadingMore) {
					loadingMore = true;
					Logger.e("page = " + pageIndex);
					userManager.loadMessages(pageIndex * PAGE_SIZE, PAGE_SIZE, netListener, MSG_LOAD_MORE);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indices, e.g. clicking position 1 opens
				// messages.get(0).
				NetMessage netMessage = adapter.messages.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(activity, NotificationAndPrivateMessageActivity.class);
				intent.putExtra("user_id", netMessage.fromUser.id);
				intent.putExtra("user_name", netMessage.fromUser.name);
				// Messages of type 16 open the private message tab; all other types open the
				// notification tab.
				if (netMessage.type == 16) {
					intent.putExtra("currentTab", "private_message");
				} else {
					intent.putExtra("currentTab", "notification");
				}
				startActivity(intent);
			}
		});

	}

	class AllMessageAdapter extends BaseAdapter {

		public final String AVATAR_TAG_PREFIX = "avatar";
		/**
		 * Assigned or appended to by the handler; null before the first successful response.
		 */
		public List<NetMessage> messages;
		/**
		 * A single holder field, reassigned on every getView call and valid only within that call.
		 */
		private ViewHolder holder;
		private int paddingLeft;
		private int paddingRight;
		private int paddingTop;
		private int paddingBottom;
		final AllMessageActivity outerActivity;

		AllMessageAdapter(AllMessageActivity outer) {
			outerActivity = outer;
		}

		@Override
		public int getCount() {
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Clicks read messages directly by index, so getItem and getItemId are never relied
			// on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(outerActivity.activity);
				rowView = inflater.inflate(R.layout.user_message_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) rowView.findViewById(R.id.tv_username);
				holder.dateView = (TextView) rowView.findViewById(R.id.tv_date);
				holder.avatarView = (ImageView) rowView.findViewById(R.id.iv_avatar);
				holder.summaryView = (TextView) rowView.findViewById(R.id.tv_summary);

				// Base paddings are read once from a freshly inflated row. Recycled rows may carry
				// doubled paddings from below, so reading from them would compound the values.
				if (paddingTop == 0) {
					paddingLeft = rowView.getPaddingLeft();
					paddingRight = rowView.getPaddingRight();
					paddingTop = rowView.getPaddingTop();
					paddingBottom = rowView.getPaddingBottom();
				}
				rowView.setTag(holder);
				// The listener is attached once per inflated row; the position is read from the
				// avatar tag at click time.
				holder.avatarView.setOnClickListener(avatarClickListener);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}

			// The first row gets twice the top padding. The last row gets twice the bottom padding
			// only when load-more is off, e.g. a base of 10 becomes 20.
			if (position == 0) {
				// 第一个的上边距变大
				rowView.setPadding(paddingLeft, paddingTop * 2, paddingRight, paddingBottom);
			} else if (position == messages.size() - 1 && !outerActivity.listView.pullLoadEnable) {
				// 最后一个将下边距变大
				rowView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
			} else {
				rowView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			// Re-tagged on every bind because recycled views move between positions; the handler
			// and avatarClickListener both parse this tag.
			holder.avatarView.setTag(AVATAR_TAG_PREFIX + position);
			NetMessage netMessage = messages.get(position);
			holder.nameView.setText(netMessage.fromUser.name);
			holder.dateView.setText(Utility.formatDate(Utility.toMillis(netMessage.dateAdded)));
			holder.summaryView.setText(netMessage.message);

			String url = netMessage.fromUser.avatarNorm;
			// Cached avatars are shown at once. Otherwise a download starts unless one is already
			// running for the URL, with the position as imageId.
			if (imageStorage.hasImage(url)) {
				Bitmap image = imageStorage.getImage(url);
				holder.avatarView.setImageBitmap(image);
			} else {
				if (!imageStorage.isDownloading(url)) {
					imageStorage.loadImage(url, 0, 0, 0, imageCallback, position);
				}
			}
			return rowView;
		}

		class ViewHolder {
			public TextView nameView;
			public TextView dateView;
			public ImageView avatarView;
			public TextView summaryView;

			@Override
			public String toString() {
				// Joins the name, date and summary texts into one string.
				StringBuilder sb = new StringBuilder();
				sb.append("username = ").append(nameView.getText().toString()).append("; datetime = ")
						.append(dateView.getText().toString()).append("; summary = ")
						.append(summaryView.getText().toString());
				return sb.toString();
			}
		}
	}

	View.OnClickListener avatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			// Strips the prefix from the tag to get the row index, e.g. "avatar7" gives 7.
			int position = Integer.valueOf(tag.replaceAll(adapter.AVATAR_TAG_PREFIX, ""));
			NetUser netUser = adapter.messages.get(position).fromUser;
			UserInfoActivity.launch(activity, netUser.id);
		}
	};
}
