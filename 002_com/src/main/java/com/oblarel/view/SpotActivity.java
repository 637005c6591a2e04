/*
 * Shows a destination overview screen: a zoomable cover photo, visit, wish and photo counters, a
 * grid of tool entries and a two-column grid of the hottest sites. The place id, type and name
 * come from the launching intent, and the overview is requested from NetDestinationManager.
 * eventListener turns every HTTP reply into a Message, and handler applies it on the main thread.
 * The request tag travels in arg1, and arg2 is flagOne on HTTP 200. The like button reuses the
 * same path with tags actionLike and actionUnlike, and the overview and requesting fields are
 * shared by the click handlers and the handler. Leaving the screen returns the wish count and wish
 * state as the activity result.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetDestinationOverview;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSpotTools;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.DeviceUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.DestinationPlaceTypeAdapter;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NewPlatformsView;
import com.oblarel.view.customview.PullToZoomListView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 目的地总览：封面、工具入口和热门地点列表。
 */
public class SpotActivity extends BaseFragmentActivity {

	/**
	 * Created in initViews; every request it starts reports back to eventListener with the request
	 * tag passed in.
	 */
	private NetDestinationManager destinationManager;
	private RecommendedSpotAdapter recommendedAdapter;

	/**
	 * Tool grid, added as the list's first header; refreshToolList replaces its adapter whenever
	 * an overview arrives.
	 */
	private GridView headerGrid;

	/**
	 * Assigned to this in initViews; the listener fields use it, and they only run after onCreate
	 * has finished.
	 */
	private Activity activity;

	private PullToZoomListView listView;

	private TextView spotNameView;
	private TextView splitLineView;
	private TextView likedCountView;
	private TextView photosCountView;
	private TextView visitedCountView;

	private TextView destinationNameView;
	private ImageButton likeButton;
	private ImageButton backButton;
	private ImageButton shareButton;

	/**
	 * Set true and cleared right away in initViews, so each initViews call starts exactly one
	 * overview request.
	 */
	private boolean loading;
	/**
	 * Fallback for finishWithResult; it is returned as is only while overview is still null.
	 */
	private boolean wished;

	private String placeName;
	private String placeId;
	private String placeType;
	private String tag;

	private UserCenter userCenter;
	private Bundle extras;

	private RelativeLayout coverView;
	private LoadAnimationView loadAnimationView;

	private View actionBarView;

	/**
	 * typeZero is the request tag of the overview fetch and the arg1 the handler checks for it;
	 * resultError is the arg1 of the extra message sent for status 0; resultOk is the arg2 for any
	 * reply that is not 200.
	 */
	private final int typeZero = 0;
	private final int typeOne = 1;
	private final int resultError = -1;
	private final int resultOk = 0;
	private final int typeTwo = 2;

	/**
	 * Request tags for adding and removing the wish, echoed back as arg1.
	 */
	private final int actionLike = 4;
	private final int actionUnlike = 5;

	/**
	 * How long a tapped site cell stays disabled, to block repeated taps.
	 */
	private final int clickDelayMillis = 500;

	/**
	 * True while an add or remove wish request is pending; the like click ignores taps until the
	 * handler clears it on the matching reply.
	 */
	private boolean requesting;

	/**
	 * arg2 value marking an HTTP 200 reply.
	 */
	private final int flagOne = 1;

	private String categoryTitle;

	private IWXAPI wxApi;

	/**
	 * Null until the handler receives a parsed overview; the like and share clicks do nothing
	 * while it is null.
	 */
	private NetDestinationOverview overview;
	/**
	 * Opens DestinationPlaceActivity for all places of this destination, with the same extras that
	 * tool type "2" sends.
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			Intent intent = new Intent();
			intent.setClass(activity, DestinationPlaceActivity.class);
			intent.putExtra("name", placeName);
			intent.putExtra("type", placeType); 
			intent.putExtra("id", placeId);
			intent.putExtra("place_type", "all");
			intent.putExtra("number_type", "all");
			intent.putExtra("count", 10);
			intent.putExtra("display_category", "display_category_place");
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
			TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_more));

		}
	};
	View.OnClickListener toolClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);

			// The grid item's tag is cast to NetSpotTools. Types 7, 4, 1, 5 and 6 all open
			// tools.url in WebViewActivity and differ only in the analytics event. Type 2 opens
			// the place list, type 3 starts ExploreTripsFragment as an activity, and any other
			// type does nothing.
			NetSpotTools tools = (NetSpotTools) v.getTag();
			if (tools.type.equals("7")) {
				startWebViewActivity(tools.url);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_can_not_miss));
			} else if (tools.type.equals("2")) {
				Intent intent = new Intent();
				intent.setClass(activity, DestinationPlaceActivity.class);
				intent.putExtra("name", placeName);
				intent.putExtra("type", placeType);
				intent.putExtra("id", placeId);
				intent.putExtra("place_type", "all");
				intent.putExtra("number_type", "all");
				intent.putExtra("count", 10);
				intent.putExtra("display_category", "display_category_place");
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_places));
			} else if (tools.type.equals("4")) {
				startWebViewActivity(tools.url);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_themes));
			} else if (tools.type.equals("3")) {
				Intent intent = new Intent();
				intent.putExtra("id", placeId);
				intent.putExtra("type", placeType);
				intent.setClass(activity, ExploreTripsFragment.class);
				startActivity(intent);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_best_trips));
			} else if (tools.type.equals("1")) {
				startWebViewActivity(tools.url);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_overview));
			} else if (tools.type.equals("5")) {
				startWebViewActivity(tools.url);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_experience));
			} else if (tools.type.equals("6")) {
				startWebViewActivity(tools.url);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_tools_route_maps));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // A static setting, so it applies to every PullToZoomListView created from here on,
	    // including the one in this layout.
	    PullToZoomListView.zoomRatio = 0.6875f;
		// The layout, views and listeners are set up before super.onCreate runs, so the base class
		// already finds them in place.
		setContentView(R.layout.spot_activity);
		parseIntent();
		initViews();
		bindListeners();
		super.onCreate(savedInstanceState);
	}

	/**
	 * For an ACTION_VIEW deep link the values come from the URI query parameters, otherwise from
	 * string extras. When the deep-link intent has an extras bundle, the parsed id and type
	 * overwrite those keys in it. tag is read in both cases.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			placeName = uri.getQueryParameter("name");
			placeId = uri.getQueryParameter("id");
			placeType = uri.getQueryParameter("type");
			extras = intent.getExtras();
			if (extras != null) {
				if (placeId != null) {
					extras.putString("id", placeId);
				}
				if (placeType != null) {
					extras.putString("type", placeType);
				}
			}
		} else {
			placeId = intent.getStringExtra("id");
			placeType = intent.getStringExtra("type");
			placeName = intent.getStringExtra("name");
		}
		tag = intent.getStringExtra("tag");
	}

	/**
	 * Binds the views and starts the overview request before the adapter is attached; the reply
	 * only takes effect later, when the handler processes it.
	 */
	private void initViews() {

		activity = this;
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		listView = (PullToZoomListView) findViewById(R.id.main_listview);
		coverView = (RelativeLayout)findViewById(R.id.rlCover);
		spotNameView = (TextView) findViewById(R.id.tvSpotName);
		splitLineView = (TextView) findViewById(R.id.tvSplitLine);
		visitedCountView = (TextView) findViewById(R.id.tvVisitedCount);
		likedCountView = (TextView) findViewById(R.id.tvLikedCount);
		photosCountView = (TextView) findViewById(R.id.tvPhotosCount);
		destinationManager = new NetDestinationManager(this);
		userCenter = UserCenter.getInstance(getApplicationContext());
		// Creates and registers the WeChat API object.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		destinationNameView = (TextView) findViewById(R.id.tvDestinationName);
		likeButton = (ImageButton) findViewById(R.id.btnLiked);
		shareButton = (ImageButton) findViewById(R.id.btnShare);

		// Inflated without a parent, so it can be added as a list header view.
		headerGrid = (GridView) LayoutInflater.from(activity).inflate(R.layout.destination_place_head_listview, null);
		loading = true;
		if (recommendedAdapter == null) {
			recommendedAdapter = new RecommendedSpotAdapter();
		}

		if (loading) {
			loadAnimationView.setVisibility(View.VISIBLE);
			loading = false;
			destinationManager.getPlace(placeType, placeId, typeZero, eventListener);
		}


		if(placeName!=null){
			destinationNameView.setText(placeName);
		}
		actionBarView = findViewById(R.id.rl_actionbar); 
		// The list uses the action bar as its title view and reports scroll alpha back to it
		// through the listener set in bindListeners.
		listView.setTitleView(actionBarView);
		listView.addHeaderView(headerGrid);
		listView.setIvCoverResourceBitmap(R.drawable.userinfo_defalut_cover);
		listView.setAdapter(recommendedAdapter);
		recommendedAdapter.notifyDataSetChanged();
		((RelativeLayout)findViewById(R.id.main_layout)).removeView(coverView);
		listView.setHeadViewContent(coverView);

	}

	private void bindListeners() {

		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);

				// A user id of -1 means nobody is logged in, so the login screen opens instead.
				if (userCenter.getUserId() == -1) {
					gotoLogin();
				} else if (!requesting && overview != null) {
					requesting = true;
					if(overview.wishedToGo){
						destinationManager.removeWishToGo(placeType, placeId, actionUnlike, eventListener);
					} else {
						destinationManager.addWishToGo(placeType, placeId, actionLike, eventListener);
					}
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (userCenter.getUserId() == -1) {
					gotoLogin();
					return;
				}
				if (overview == null) {
					return;
				}

				new SocialShare.Builder()
						.setPlatformsView(new NewPlatformsView())
						.setPlatforms(new SharePlatform[]{
								SharePlatform.WEIXIN_TIMELINE,
								SharePlatform.WEIXIN_FRIEND,
								SharePlatform.SINA_WEIBO})
						.setContentCallback(new SocialShare.CustomContentCallback() {
							// Weibo shares use the default share fields, and both WeChat targets
							// use the wechatCircle fields. If there is no image path, the launcher
							// icon is decoded as the share bitmap. The method always returns true,
							// so the share goes ahead.
							@Override
							public boolean allowShare(ShareData shareData, SharePlatform platform) {
								String imagePath = "";
								String title = "";
								String text = "";
								String url = "";
								switch (platform) {
									case SINA_WEIBO:
										imagePath = overview.defaultShareImage;
										title = overview.defaultShareTitle;
										text = overview.defaultShareText;
										url = overview.defaultShareUrl;
										break;
									case WEIXIN_FRIEND:
									case WEIXIN_TIMELINE:
										imagePath = overview.wechatCircleShareImage;
										title = overview.wechatCircleShareTitle;
										text = overview.wechatCircleShareText;
										url = overview.wechatCircleShareUrl;
										break;
									default:
										break;
								}

								if (!TextUtils.isEmpty(imagePath)) {
									shareData.imagePath = imagePath;
								} else {
									// 图片为空的话要设置默认图片
									shareData.bitmap = BitmapFactory.decodeResource(
											getResources(), R.drawable.ic_launcher);
								}

								// 获取用户ID
								long btid = userCenter.getNetId();
								// A net id of -1 leaves the url unchanged. Otherwise it is
								// appended as the btid parameter, so id 42 adds btid=42 through
								// UrlUtils.appendParam.
								String webUrl;
								if (btid != -1L) {
									webUrl = UrlUtils.appendParam(url, "btid", btid + "");
								} else {
									webUrl = url;
								}

								shareData.title = title;
								shareData.text = text;
								shareData.webUrl = webUrl;
								return true;
							}
						})
						.setShareListener(new OnShareListener() {
							@Override
							public void onShareToPlatform(SharePlatform platform) {
								Utility.showToast(getApplicationContext(), R.string.toast_share_success);
							}

							@Override
							public void onCancel() {

							}
						})
						.build()
						.share(activity);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finishWithResult();
			}
		});

		coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent();
				intent.setClass(activity, ExplorePhotoFragment.class);
				intent.putExtra("type", placeType);
				intent.putExtra("id", placeId);
				intent.putExtra("name", placeName);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
				TCAgent.onEvent(activity, getString(R.string.talking_data_destination_place), getString(R.string.talking_data_destination_place_cover_image_click));
			}
		});
		// The action bar background follows the list's alpha. The destination name is hidden at 0
		// and shown from 1 to 254; at 255 its visibility is left as it was.
		listView.setOnAlphaChangeListener(new PullToZoomListView.OnAlphaChangeListener() {
			@Override
			public void change(int alpha) {
				actionBarView.getBackground().setAlpha(alpha);
				if(alpha == 0){
					actionBarView.findViewById(R.id.tvDestinationName).setVisibility(View.GONE);
				} else if (alpha < 255){
					actionBarView.findViewById(R.id.tvDestinationName).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}


	private long wishToGoCount;

	/**
	 * Copies the current count and wish state from overview when it is loaded; otherwise the
	 * fields keep their defaults of 0 and false. It then finishes with RESULT_OK.
	 */
	private void finishWithResult() {

		if (overview != null) {
			wishToGoCount = overview.wishToGoCount;
			wished = overview.wishedToGo;
		}
		Intent intent = new Intent();
		intent.putExtra("wishToGoCount", wishToGoCount);
		intent.putExtra("wished", wished);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each list row holds two sites side by side, so getCount rounds up half the site count; for
	 * example, 5 sites give ceil(2.5) = 3 rows.
	 */
	private class RecommendedSpotAdapter extends BaseAdapter {

		private final String imageTag = "img";
		/**
		 * Reassigned on every getView call to the holder of the row being bound.
		 */
		private ViewHolder holder;

		public List<NetSite> sites;

		/**
		 * Row paddings are captured from the first inflated row; the paddingBottom == 0 check
		 * means they are captured again only if that bottom padding was 0.
		 */
		private int paddingLeft;
		private int paddingRight;
		private int paddingTop;
		private int paddingBottom;

		public RecommendedSpotAdapter() {
			sites = new ArrayList<NetSite>();
		}

		@Override
		public int getCount() {
			return sites != null ? (int) Math.ceil(sites.size() / 2f) : 0;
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

			// actualColumnCount shrinks only on the last row. With 5 sites, row 2 gets 5 % 2 = 1,
			// so the right cell is hidden; with an even count the remainder 0 maps back to 2.
			int columnCount = 2;
			int actualColumnCount = 2;

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.spot_poi_item, null);
				holder = new ViewHolder();

				holder.photos = new SimpleDraweeView[columnCount];
				holder.nameViews = new TextView[columnCount];
				holder.tipsViews = new TextView[columnCount];
				holder.ratingViews = new TipsStarLinearLayout[columnCount];
				holder.nineImages = new ImageView[columnCount];
				holder.itemLayouts = new RelativeLayout[columnCount];

				holder.photos[0] = (SimpleDraweeView) convertView.findViewById(R.id.ivLeft);
				holder.photos[1] = (SimpleDraweeView) convertView.findViewById(R.id.ivRight);

				holder.nameViews[0] = (TextView) convertView.findViewById(R.id.tvLeftPoiName);
				holder.nameViews[1] = (TextView) convertView.findViewById(R.id.tvRightPoiName);
				holder.tipsViews[0] = (TextView) convertView.findViewById(R.id.tvLeftTipsCount);
				holder.tipsViews[1] = (TextView) convertView.findViewById(R.id.tvRightTipsCount);
				holder.ratingViews[0] = (TipsStarLinearLayout) convertView.findViewById(R.id.rbLeftPoi);
				holder.ratingViews[1] = (TipsStarLinearLayout) convertView.findViewById(R.id.rbRightPoi);
				holder.itemLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
				holder.itemLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.rlRight);

				holder.nineImages[0] = (ImageView) convertView.findViewById(R.id.ivLeftNine);
				holder.nineImages[1] = (ImageView) convertView.findViewById(R.id.ivRightNine);

				for (int j = 0; j < holder.itemLayouts.length; j++) {
					holder.itemLayouts[j].setOnClickListener(poiClickListener);
				}

				// Cell size is (screen width − row left and right padding − left photo margin) / 2
				// in integer pixels, and the cell is square. For example, 1080 − 20 − 20 − 10 =
				// 1030 gives 515 × 515 for both photos and both overlay images.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int leftMargin = ((RelativeLayout.LayoutParams) holder.photos[0].getLayoutParams()).leftMargin;
				int screenWidth = (metrics.widthPixels - convertView.getPaddingLeft() - convertView.getPaddingRight() - leftMargin)
						/ columnCount;
				int screenHeight = screenWidth;
				holder.photos[0].getLayoutParams().height = screenHeight;
				holder.photos[0].getLayoutParams().width = screenWidth;
				holder.photos[1].getLayoutParams().height = screenHeight;
				holder.photos[1].getLayoutParams().width = screenWidth;
				holder.nineImages[0].getLayoutParams().height = screenHeight;
				holder.nineImages[0].getLayoutParams().width = screenWidth;
				holder.nineImages[1].getLayoutParams().height = screenHeight;
				holder.nineImages[1].getLayoutParams().width = screenWidth;

				if (paddingBottom == 0) {
					paddingLeft = convertView.getPaddingLeft();
					paddingRight = convertView.getPaddingRight();
					paddingTop = convertView.getPaddingTop();
					paddingBottom = convertView.getPaddingBottom();
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == getCount() - 1) {
				actualColumnCount = sites.size() % columnCount;
				actualColumnCount = actualColumnCount == 0 ? columnCount : actualColumnCount;
				// The last row uses paddingLeft as its bottom padding; all other rows use the
				// captured paddingBottom.
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingLeft);
			} else {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			for (int i = 0; i < columnCount; i++) {
				NetSite site = getSite(position, i);

				// The photo tag holds the flat site index row * 2 + column.
				holder.photos[i].setTag(Integer.valueOf(position * 2 + i));
				// poiClickListener reads this site back from the tag to decide where to navigate.
				holder.itemLayouts[i].setTag(site);

				if (i < actualColumnCount) {
					holder.itemLayouts[i].setVisibility(View.VISIBLE);
					String iconUrl = "";
					if (site != null) {
						iconUrl = site.coverSmall;
						Logger.debug("debug", "url = " + iconUrl);
						if (iconUrl != null && !iconUrl.isEmpty()) {
							FrescoManager.loadUrl(iconUrl).
									resize(holder.photos[i].getLayoutParams().width, holder.photos[i].getLayoutParams().height).
									into(holder.photos[i]);
						} else {
							int defaultImage = R.drawable.featured_photo;
							FrescoManager.loadResource(defaultImage).
									resize(holder.photos[i].getLayoutParams().width, holder.photos[i].getLayoutParams().height).
									into(holder.photos[i]);
						}
					}

					if (site != null) {

						holder.nameViews[i].setVisibility(View.VISIBLE);
						holder.nameViews[i].setText(site.name);
						holder.tipsViews[i].setVisibility(View.VISIBLE);
						holder.tipsViews[i].setText(getString(R.string.tv_tips_count, site.tipsCount));
						holder.ratingViews[i].setVisibility(View.VISIBLE);
						holder.ratingViews[i].removeAllViews();
						holder.ratingViews[i].setStars(site.rating, R.drawable.rb_destination_place_item_press,
								R.drawable.rb_destination_place_item_half, R.drawable.rb_destination_place_item_normal);
					} else {

						holder.nameViews[i].setVisibility(View.INVISIBLE);
						holder.tipsViews[i].setVisibility(View.INVISIBLE);
						holder.ratingViews[i].setVisibility(View.INVISIBLE);

					}

					// When handlingtype is 1 and the id is not "SG", the rating and tips count are
					// hidden and the name gets 30 px bottom padding; otherwise both are shown
					// again, overriding the INVISIBLE set above for a missing site.
					if (String.valueOf(overview.handlingtype).equals("1") && !overview.id.equals("SG")) {
						holder.nameViews[i].setPadding(0, 0, 0, 30);
						holder.ratingViews[i].setVisibility(View.GONE);
						holder.tipsViews[i].setVisibility(View.GONE);
					} else {

						holder.ratingViews[i].setVisibility(View.VISIBLE);
						holder.tipsViews[i].setVisibility(View.VISIBLE);
					}

				} else {
					// 空位
					holder.itemLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			SimpleDraweeView[] photos;
			ImageView[] nineImages;
			TextView[] nameViews;
			TextView[] tipsViews;
			TipsStarLinearLayout[] ratingViews;
			RelativeLayout[] itemLayouts;
		}

		/**
		 * Maps a row and column to the flat index row * 2 + column and returns null past the end
		 * of the list; for example, row 2, column 1 is index 5, which is null when there are 5
		 * sites.
		 */
		public NetSite getSite(int row, int column) {
			int position = row * 2 + column;
			return position < sites.size() ? sites.get(position) : null;
		}
	}

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread. arg1
	 * picks the branch, and arg2 == flagOne means success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == resultError) {
				Utility.showToast(activity, R.string.toast_error_network);
			} else if (msg.arg1 == typeZero) {
				if (msg.arg2 == flagOne) {
					overview = (NetDestinationOverview) msg.obj;

					// A null parse result hides the list while the loading animation keeps
					// running.
					if (overview == null) {
						listView.setVisibility(View.GONE);
					} else {
						loadAnimationView.stopAnimation();
						loadAnimationView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}


					if (overview != null) {
						recommendedAdapter.sites = overview.hottestNetSites;
						recommendedAdapter.notifyDataSetChanged();

						spotNameView.setText(overview.name);
						splitLineView.setText(" / ");
						// The same condition used in poiClickListener: sites are labelled
						// "recommended cities" when they open another SpotActivity, and "popular
						// places" otherwise.
						if (("1".equals(String.valueOf(overview.handlingtype)) && "1".equals(String.valueOf(overview.type))) && !overview.id.equals("SG")) {
							categoryTitle = "推荐城市";
						} else {
							categoryTitle = "热门地点";
						}

						// 设置控件值
						if (overview.wishedToGo) {
							likeButton.setImageResource(R.drawable.btn_spot_liked_check);
						}
						setCountText(visitedCountView, overview.visitedCount, R.string.tv_visited_count);
						setCountText(likedCountView, overview.wishToGoCount, R.string.tv_like_count);
						// Photo counts above 1000 are shown in thousands with no fraction digits,
						// using NumberFormat's default half-even rounding, so 15400 gives 15.4,
						// shown as "15". A count of exactly 1000 is shown as is.
						String photoCountStr = overview.photo_count + "";
						if (overview.photo_count > 1000) {
							double photoCount = overview.photo_count;
							NumberFormat numberFormat = NumberFormat.getInstance();
							numberFormat.setMaximumFractionDigits(0);
							photoCountStr = getString(R.string.tv_count_k, numberFormat.format(photoCount / 1000));
						}
						photosCountView.setText(photoCountStr);
						refreshToolList();
						// 热门地点的分类标题
						if(overview.hottestNetSites!=null){

							// The category title header goes after the tool grid header, and a new
							// one is added each time a successful overview arrives.
							RelativeLayout rl_head = new RelativeLayout(activity);
							rl_head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							LayoutInflater layoutInflater = LayoutInflater.from(activity);
							View placeTitleView = layoutInflater.inflate(R.layout.destination_place_partition, null);
							TextView tv_place_category = (TextView) placeTitleView.findViewById(R.id.tv_destination_category);
							tv_place_category.setText(categoryTitle);
						
							RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							placeTitleView.setLayoutParams(titleParams);
							
							rl_head.addView(placeTitleView);
							// Before API 19, ListView throws if a header is added after
							// setAdapter. On those versions the exception is swallowed and the
							// title header is simply missing.
							if(DeviceUtils.getSdkVersion() >= 19){
								listView.addHeaderView(rl_head);
							}else {
								try {
									listView.addHeaderView(rl_head);
								} catch (Exception e) {
								}
							}

						}

						// 查看更多 景点
						if(overview.hottestNetSites!=null && overview.hottestNetSites.size()>=6){
							RelativeLayout rl = new RelativeLayout(activity);
							rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							ImageView moreImageView = new ImageView(activity);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							moreImageView.setImageResource(R.drawable.btn_poi_more);
							moreImageView.setLayoutParams(params);
							rl.addView(moreImageView);
							rl.setPadding(0, 0, 0, 20);
							moreImageView.setOnClickListener(moreClickListener);

							listView.addFooterView(rl);
						}

						// 顶部景点图片 显示

						if(overview.hottestPlaces !=null && !overview.hottestPlaces.isEmpty()){
							// The cover image comes from the first hottest place's photo,
							// replacing the default cover set in initViews.
							listView.setIvCoverFromUrl(overview.hottestPlaces.get(0).photo);
						}
					}
				}
			} else if (msg.arg1 == actionLike) {
				// On 200 the local wish state and count are updated; requesting is cleared whether
				// or not the call succeeded.
				if (msg.arg2 == flagOne) {
					markWished();
					Utility.showToastMessage(activity, getString(R.string.toast_add_to_like_success, overview.name));
				}
				requesting = false;
			} else if (msg.arg1 == actionUnlike) {
				if (msg.arg2 == flagOne) {
					unmarkWished();
					Utility.showToastMessage(activity, getString(R.string.toast_remove_to_like_success, overview.name));
				}
				requesting = false;
			}
		}
	};

	/**
	 * Uses the same handlingtype, type and "SG" test as the handler. When it matches, the tapped
	 * site opens in a new SpotActivity; otherwise it opens in DestinationPoiDetailActivity. The
	 * cell is disabled and re-enabled after clickDelayMillis.
	 */
	View.OnClickListener poiClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(final View v) {
			VdsAgent.onClick(this, v);
			Logger.debug("debug", "SpotActivity Type = " + overview.type + ", SpotActivity handlingtype = " + overview.handlingtype);
			v.setEnabled(false);
			if (("1".equals(String.valueOf(overview.handlingtype)) && "1".equals(String.valueOf(overview.type))) && !overview.id.equals("SG")) {
				Intent intent = new Intent();
				NetSite poi = (NetSite) v.getTag();
				intent.setClass(activity, SpotActivity.class);
				intent.putExtra("id", poi.id);
				intent.putExtra("type", poi.type);
				intent.putExtra("name", poi.name);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
			} else {
				Intent intent = new Intent();
				NetSite poi = (NetSite) v.getTag();
				intent.setClass(activity, DestinationPoiDetailActivity.class);
				intent.putExtra("id", poi.id);
				intent.putExtra("type", poi.type);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
			}

			// 防止连续点击
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, clickDelayMillis);

		}
	};

	/**
	 * Converts each reply into a handler message. Status 0 first sends a separate resultError
	 * message, then a fresh message carrying the tag. For the overview, like and unlike tags, arg2
	 * is flagOne only on 200, and only the overview reply carries a parsed object.
	 */
	private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

		@Override
		public void onStart(int requestTag) {
		}

		@Override
		public void onReturnValues(String htmlContent, int requestTag, int statusCode) {
			Message msg = new Message();
			if (statusCode == 0) {
				msg.arg1 = resultError;
				handler.sendMessage(msg);
				msg = new Message();
			}
			msg.arg1 = requestTag;
			if (requestTag == typeZero) {
				if (statusCode == 200) {
					msg.arg2 = flagOne;
					msg.obj = BeanFactory.parseDestinationOverview(htmlContent);
				} else {
					msg.arg2 = resultOk;
				}
			}
			if (requestTag == actionLike || requestTag == actionUnlike) {
				if (statusCode == 200) {
					msg.arg2 = flagOne;
				} else {
					msg.arg2 = resultOk;
				}
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onReturnBytes(byte[] bytes, int requestTag, int statusCode) {
		}
	};

	/**
	 * Opened from the application context, with no result expected.
	 */
	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Tools with a url are always kept. Without a url, types 7, 2, 4 and 3 are kept unless the
	 * overview type is "1", in which case types 7, 2, 3 and 1 are kept. For example, a type "4"
	 * tool with an empty url is dropped when the overview type is "1".
	 */
	private List<NetSpotTools> buildToolList() {
		List<NetSpotTools> tools = new ArrayList<NetSpotTools>();
		if (overview != null && overview.tools != null && !overview.tools.isEmpty()) {
			for (int i = 0; i < overview.tools.size(); i++) {
				NetSpotTools tmpTool = overview.tools.get(i);
				if (!TextUtils.isEmpty(tmpTool.url)) {
					tools.add(tmpTool);
				} else if (!overview.type.equals("1")) {
					if (tmpTool.type.equals("7") || tmpTool.type.equals("2") || tmpTool.type.equals("4")
							|| tmpTool.type.equals("3")) {

						tools.add(tmpTool);

					}
				} else if (tmpTool.type.equals("7") || tmpTool.type.equals("2") || tmpTool.type.equals("3")
						|| tmpTool.type.equals("1")) {

					tools.add(tmpTool);
				}
			}
		}

		return tools;
	}

	/**
	 * A new DestinationPlaceTypeAdapter is built on each call and wired to toolClickListener
	 * before its items are set.
	 */
	public void refreshToolList() {
		List<NetSpotTools> list = buildToolList();
		DestinationPlaceTypeAdapter adapter = new DestinationPlaceTypeAdapter(this, toolClickListener);
		headerGrid.setAdapter(adapter);
		adapter.setItem(list);
	}

	/**
	 * Opens url in WebViewActivity with isLoadJS set to true.
	 */
	public void startWebViewActivity(String url) {
		Intent intent = new Intent();
		intent.setClass(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isLoadJS", true);
		startActivity(intent);
	}

	/**
	 * Mirrors a successful add on the local overview, so finishWithResult reports the new count
	 * without a new fetch.
	 */
	private void markWished() {

		overview.wishedToGo = true;
		overview.wishToGoCount++;
		likeButton.setImageResource(R.drawable.btn_spot_liked_check);
	}

	private void unmarkWished() {

		overview.wishedToGo = false;
		overview.wishToGoCount--;
		likeButton.setImageResource(R.drawable.btn_spot_liked);
	}

	/**
	 * Counts below 10000 are shown as plain integers. Larger counts are divided by 10000 and
	 * formatted through tv_mileage_w with exactly one fraction digit, or none once the quotient
	 * reaches 100. For example, 123456 gives 12.3456, shown as "12.3", and 1234567 gives 123.4567,
	 * shown as "123".
	 */
	private void setCountText(TextView textView, long count, int textResId) {
		String countStr;
		if (count >= 10000) {
			double sum = count;
			sum /= 10000;
			int precision = 1;

			if (sum >= 100) {
				precision = 0;
			} else if (sum >= 10) {
				precision = 1;
			} else {
				precision = 1;
			}
			Logger.e("sum = " + sum);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(precision);
			numberFormat.setMinimumFractionDigits(precision);

			countStr = getString(R.string.tv_mileage_w, numberFormat.format(sum));
		} else {
			countStr = "" + Math.round(count);
		}
		textView.setText(getString(textResId, countStr));
	}
}
