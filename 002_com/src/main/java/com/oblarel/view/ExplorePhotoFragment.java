/*
 * Shows a place's photos as a paged grid of three per list row, fetched through
 * NetDestinationManager with the id, type and name from the launching intent. onCreate requests
 * the first page. The request listener turns each response into a Message whose arg1 is the
 * request kind and whose arg2 flags success. messageHandler then replaces or appends the adapter's
 * NetLikesPhotos and updates nextStart, which turns pull-to-load on or off. Tapping a photo puts
 * the list in BigDataHolder under "net_photos" and opens the gallery with request code 4;
 * onActivityResult reads that key back to take in pages loaded there and scroll to the photo last
 * viewed.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetLikesPhotos;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.observer.observable.NetPhotosObservable;
import com.oblarel.utility.BigDataHolder;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

public class ExplorePhotoFragment extends BaseFragmentActivity {
	private DropDownNoHeaderListView listView;
	/**
	 * arg1 of the extra message sent for a zero response status; it matches neither request kind,
	 * so messageHandler ignores it.
	 */
	private final int noValue = -1;

	/**
	 * Request kinds passed as taskType to getPlacePhotos and echoed back to the listener, where
	 * they become Message.arg1.
	 */
	private final int loadNewType = 1;
	private final int loadMoreType = 2;

	/**
	 * A multiple of three, so every full page fills whole rows of the three-column grid.
	 */
	private final int pageSize = 21;
	/**
	 * Blocks overlapping load-more requests; set in onLoadMore and cleared once messageHandler
	 * handles a load-more reply, whether or not it succeeded.
	 */
	private boolean loadingMore = false;

	private String id;
	private String type;
	private String name;
	private ImageButton backButton;
	private TextView titleView;

	/**
	 * Server offset of the next page; 0 means no further page, and pull-to-load is then disabled.
	 */
	private int nextStart;

	private ImageView noContentView;
	private SpotAdapter adapter;
	private boolean firstLoad;

	private NetDestinationManager destinationManager;
	private LoadAnimationView loadAnimationView;
	private boolean includeAll = true;
	private int screenWidth;
	private final int modeDefault = 0;
	private final int modeSingle = 1;

	private Activity activity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_trips_fragment);
        activity = this;

		loadIntentExtras();

		backButton = (ImageButton) this.findViewById(R.id.btnBack);

		titleView = (TextView)findViewById(R.id.tvTitle);
        // A missing name extra becomes an empty prefix, so the title is just the photo label.
        titleView.setText((name == null ? "" : name) + getString(R.string.btn_photo).replace("null", ""));

		listView = (DropDownNoHeaderListView) findViewById(R.id.lvTrips);
		loadAnimationView = ((LoadAnimationView)findViewById(R.id.loadAnimationView));
		noContentView = (ImageView) findViewById(R.id.ivNoContent);
		noContentView.setImageResource(R.drawable.img_explore_no_photo);
		
		adapter = new SpotAdapter();
		destinationManager = new NetDestinationManager(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

        firstLoad = true;
		if (firstLoad) {
			loadAnimationView.setVisibility(View.VISIBLE);
			firstLoad = false;
			// First page: offset 0, 21 items, tagged loadNewType so the reply is routed to the
			// replace branch of messageHandler.
			destinationManager.getPlacePhotos(type, id, 0, pageSize, includeAll, loadNewType, requestListener);
		} else {
			if (adapter.photos != null) {
				if (adapter.photos.netTracks.size() == 0) {
					noContentView.setVisibility(View.VISIBLE);
				} else {
					noContentView.setVisibility(View.GONE);
				}
			} else {
				loadAnimationView.setVisibility(View.VISIBLE);
			}
		}

		// Restored offset only decides whether pull-to-load starts enabled below.
		if (savedInstanceState != null) {
			nextStart = savedInstanceState.getInt("nextStart", 0);
		}

		listView.setAdapter(adapter);

		if (nextStart == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

		adapter.notifyDataSetChanged();
		bindListeners();
	}
	
	/**
	 * The launching intent must carry an extras bundle; getExtras returns null when none was
	 * added, and the reads below would then throw.
	 */
	private void loadIntentExtras() {
		Bundle extras = getIntent().getExtras();
		id = extras.getString("id");
		type = extras.getString("type");
		name = extras.getString("name");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("debug", "photo onActivityResult = " + requestCode);
		// 4 is the request code photoClickListener uses to open the gallery.
		if (requestCode == 4) {
			// The gallery gets the same list through this key and may have loaded more pages, so
			// its tracks and offset replace the adapter's.
			NetLikesPhotos result = (NetLikesPhotos) BigDataHolder.getInstance().get("net_photos");
			if (adapter != null && adapter.photos != null && result != null) {
				nextStart = result.nextStart;
				adapter.photos.netTracks = result.netTracks;
				adapter.photos.nextStart = nextStart;
				adapter.notifyDataSetChanged();
			}
			
			int toLocation = -1;
			if (data != null) {
				toLocation = data.getIntExtra("to_location", -1);
			}
			
			if (listView != null) {
				// to_location is a flat photo index, and each row holds three, so photo 7 selects
				// row 2; with no extra, -1 / 3 is 0 in integer division, which selects the first
				// row.
				listView.setSelection(toLocation / 3);
			
				if (nextStart == 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		listView.setXListViewListener(new DropDownNoHeaderListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				if (loadingMore)
					return;
				loadingMore = true;
				// Continues from the stored offset, for example 21 after a first page of 21
				// photos, tagged loadMoreType so the reply is appended.
				destinationManager.getPlacePhotos(type, id, nextStart, pageSize, includeAll, loadMoreType, requestListener);
			}
		});
	}

	/**
	 * Created on the main thread with the default constructor, so messages posted by the listener
	 * are handled there, where views may be touched.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A first-page reply replaces the adapter data and toggles the empty-state image. The
			// loading animation is stopped whether the request succeeded or not.
			if (msg.arg1 == loadNewType) {
				if (msg.arg2 == 1) {
					NetLikesPhotos photos = (NetLikesPhotos) msg.obj;
					if (photos.netTracks == null
							|| photos.netTracks.size() == 0) {
						listView.setVisibility(View.GONE);
						noContentView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noContentView.setVisibility(View.GONE);
					}

					// On the last page the field nextStart is left as it was, and only
					// pull-to-load is switched off.
					if (photos.nextStart == 0) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
						nextStart = photos.nextStart;

					}

					adapter.photos = photos;
					adapter.photos.nextStart = photos.nextStart;
					adapter.notifyDataSetChanged();
				}
				loadAnimationView.stopAnimation();
				loadAnimationView.setVisibility(View.GONE);
			}
			if (msg.arg1 == loadMoreType) {
				if (msg.arg2 == 1) {
					NetLikesPhotos photos = (NetLikesPhotos) msg.obj;
					if (photos != null) {
						if (photos.nextStart == 0) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
							nextStart = photos.nextStart;
						}
						// Appends the new page to the list already shown, then publishes the whole
						// list to NetPhotosObservable for its observers.
						adapter.photos.netTracks.addAll(photos.netTracks);

						NetPhotosObservable.getInstance().setDataAndForceNotify(adapter.photos);
						
						adapter.photos.nextStart = photos.nextStart;
						adapter.notifyDataSetChanged();
					}
				}
				// Runs on failure too, so the footer resets and a later pull can retry.
				listView.stopLoadMore();
				loadingMore = false;
			}
		}
	};

	private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

		@Override
		public void onStart(int taskType) {
		}

		@Override
		public void onReturnValues(String headers, int taskType, int respStatus) {
			Message msg = new Message();

			// A Message cannot be reused once it is queued, so after the ignored noValue message a
			// fresh one is built for the real result.
			if (respStatus == 0) {
				msg.arg1 = noValue;
				messageHandler.sendMessage(msg);
				msg = new Message();
			}

			msg.arg1 = taskType;
			switch (taskType) {
			case loadNewType:
			case loadMoreType:
				// Only status 200 counts as success; the body is parsed here, before posting, so
				// the handler receives a ready NetLikesPhotos.
				if (respStatus == 200) {
					msg.arg2 = 1;// 成功
					msg.obj = BeanFactory.parseLikedPhotos(headers);
				} else {
					msg.arg2 = 0;// 失败
				}
				break;
			}

			messageHandler.sendMessage(msg);
		}

		@Override
		public void onReturnBytes(byte[] bytes, int taskType, int respStatus) {
			
		}
	};

	/**
	 * Turns the flat photo list into rows of three; getCount rounds up, so 22 photos give 8 rows.
	 */
	public class SpotAdapter extends BaseAdapter {
		private class Holder {
			public SimpleDraweeView[] imageViews;
		}

		public NetLikesPhotos photos;
		private Holder holder;

		private int paddingLeft;
		private int paddingRight;
		private int paddingTop;
		private int paddingBottom;

		/**
		 * Computed once from the first inflated row: screen width minus row padding and twice the
		 * middle image's left margin, split three ways. For 1080 px with 12 px side padding and an
		 * 8 px margin, this gives (1080-24-16)/3 = 346, which is used as each cell's height.
		 */
		private int itemWidth = 0;

		@Override
        public int getCount() {
			int count = 0;
			if (photos != null && photos.netTracks != null) {
				count = (int) Math.ceil(photos.netTracks.size() / 3.0f);
			}
			return count;
		}

		@Override
        public Object getItem(int position) {
			return null;
		}

		@Override
        public long getItemId(int id) {
			return 0;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.spot_item_listview, null);
				holder = new Holder();
				holder.imageViews = new SimpleDraweeView[3];
				holder.imageViews[0] = (SimpleDraweeView) convertView
						.findViewById(R.id.iv0);
				holder.imageViews[1] = (SimpleDraweeView) convertView
						.findViewById(R.id.iv1);
				holder.imageViews[2] = (SimpleDraweeView) convertView
						.findViewById(R.id.iv2);

				for (int i = 0; i < holder.imageViews.length; i++) {
					holder.imageViews[i].setOnClickListener(photoClickListener);
				}

				if (itemWidth == 0) {
					int middleMargin = ((LinearLayout.LayoutParams)holder.imageViews[1].getLayoutParams()).leftMargin * 2;
					Logger.debug("debug", "margin = " + middleMargin);
					
					itemWidth = screenWidth - convertView.getPaddingLeft() - convertView.getPaddingRight() - middleMargin;
					itemWidth /= 3;
				}



				for (int i = 0; i < 3; i++) {
					holder.imageViews[i].getLayoutParams().height = itemWidth;
				}

				// Original row padding is captured once, because setPadding below changes the
				// padding of recycled rows.
				if (paddingBottom == 0) {
					paddingLeft = convertView.getPaddingLeft();
					paddingRight = convertView.getPaddingRight();
					paddingTop = convertView.getPaddingTop();
					paddingBottom = convertView.getPaddingBottom();
				}
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			int size = 3;
			// When no more pages exist, the last row shows only size % 3 cells: 22 photos leave 1
			// cell, while 21 give 0, which means a full row of 3. That row also uses the left
			// padding as its bottom padding.
			if (position == getCount() - 1 && !listView.pullLoadEnable) {
				 size = photos.netTracks.size() % 3;
				 if (size == 0) {
					 size = 3;
				 }
				 convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingLeft);
			} else {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			NetTrack track;
			String imgUrl;
			
			Logger.debug("debug", "size = " + photos.netTracks.size());
			
			for (int i = 0; i < 3; i++) {
				// The flat photo index is stored on each cell; photoClickListener passes it to the
				// gallery as to_location.
				holder.imageViews[i].setTag(position * 3 + i);
				if (i < size) {
					track = getTrack(position, i);
					// The cell stays invisible if getTrack finds no photo at this index.
					holder.imageViews[i].setVisibility(View.INVISIBLE);
					if(track != null) {
						imgUrl = track.photoSmall;
						
						Logger.debug("debug", "url = " + imgUrl);
						if (imgUrl != null && !imgUrl.isEmpty()) {
							FrescoManager.load(imgUrl)
								.resize(holder.imageViews[i].getLayoutParams().width, holder.imageViews[i].getLayoutParams().height)
								.into(holder.imageViews[i]);
						} else {
							// Clears any image left from a recycled row when the photo has no
							// small URL.
							holder.imageViews[i].setImageURI((Uri) null);
						}

						holder.imageViews[i].setVisibility(View.VISIBLE);
					
					} 
				} else {
					holder.imageViews[i].setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}

		/**
		 * Maps row and column to a flat index (row 2, column 1 gives 7) and returns null past the
		 * end of the list.
		 */
		public NetTrack getTrack(int lineNumberIndex, int trackIndex) {			
			int index = lineNumberIndex * 3  + trackIndex;
			if (index < photos.netTracks.size()) {
				return photos.netTracks.get(index);
			}
			
			return null;
        }
	}

    @Override
    public void onResume() {
		super.onResume();
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the paging offset so onCreate can restore the pull-to-load state.
		savedInstanceState.putInt("nextStart", nextStart);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			int position = (Integer) v.getTag();
			// The whole list goes through BigDataHolder rather than the intent, and
			// onActivityResult reads the same key back.
			BigDataHolder.getInstance().put("net_photos", adapter.photos);
			Intent intent = new Intent();
			intent.setClass(activity, PhotoWallGalleryModeActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			intent.putExtra("to_location", position);
			intent.putExtra("mode", modeSingle);
			startActivityForResult(intent, 4);
			TCAgent.onEvent(activity, getString(R.string.talking_data_photo_browse_mode), getString(R.string.talking_data_photo_browse_mode_from_destination));
		}
	};
}
