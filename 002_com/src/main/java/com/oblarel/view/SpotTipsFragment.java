package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTipsManager;
import com.oblarel.net.bean.NetTag;
import com.oblarel.net.bean.NetTip;
import com.oblarel.net.bean.NetTips;
import com.oblarel.net.bean.NetUser;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tips of one spot with a tag filter header, paging, likes and add/edit results. Every
 * network reply comes back through resultHandler and is handled there.
 */
public class SpotTipsFragment extends BaseFragment {
	
	SpotActivity activity;
	String spotType, spotId, poiName; 
	Bundle arguments;
	private boolean firstLoad;
	/**
	 * nextStart is the paging cursor from the last reply, and 0 means no further page.
	 * editingTipIndex is the list index of the tip opened for editing, set by the item click
	 * listener.
	 */
	int nextStart, editingTipIndex;
	private ImageView addTipButton, addTipHintButton;
	private LinearLayout headerView;
	private FlowLayout tagLayout;
	private final int modeAll = 0, modeFiltered = 1; 
	DropDownNoHeaderListView listView;
	LinearLayout emptyView;
	/**
	 * reloading makes a successful first-page reply scroll past the header row. loadingMore blocks
	 * a second page request until the reply is handled.
	 */
	boolean reloading, loadingMore = false, likeInProgress = false; 
	SpotTipsFragment$ShowTipsAdapter tipsAdapter;
	UserCenter userCenter;
	ImageStorage imageStorage;
	NetTipsManager tipsManager;
	/**
	 * 0 means all tags, which is what the "all" filter button carries. A positive value filters by
	 * that tag id, and -1 is used for a tip with no tags.
	 */
	int selectedTagId;
	LoadAnimationView loadingView;
	NetTips tipsData;
	NetTip pendingTip;
	private ProgressDialog progressDialog;
	private String allTagsLabel;
	private long tipId;
	
	// 判断刷新列表
	HttpTask.EventListener requestListener = new SpotTipsFragment$5(this);
	
	// 点击tag按钮进行过滤，显示progress dialog
	View.OnClickListener tagClickListener = new SpotTipsFragment$6(this);
	
	// 点击喜欢按钮，请求服务器
	View.OnClickListener likeClickListener = new SpotTipsFragment$7(this);
	
	// 点击头像，显示个人信息
	View.OnClickListener avatarClickListener = new SpotTipsFragment$8(this);
	
	// 获取数据 列表操作
	Handler resultHandler = new SpotTipsFragment$9(this);
	
	// 加载头像，显示在list中
	ImageStorage.LoadImageCallback avatarLoadCallback = new SpotTipsFragment$10(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SpotActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		spotType = arguments.getString("type");
		spotId = arguments.getString("id");
		poiName = arguments.getString("name");
		tipsManager = new NetTipsManager(activity);
		selectedTagId = arguments.getInt("tag_id");
		tipId = arguments.getLong("tip_id");
		imageStorage = new ImageStorage(activity);
		imageStorage.setMaxCount(10);
		firstLoad = true;
		progressDialog = new ProgressDialog(activity);
		userCenter = UserCenter.getInstance(activity);
		// Inflated once per fragment instance and re-attached in onActivityCreated, so the filter
		// header is reused when the view is recreated.
		headerView =  (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.header_tips_view, null);
		tagLayout = (FlowLayout)headerView.findViewById(R.id.tagLayout);
		tipsAdapter = new SpotTipsFragment$ShowTipsAdapter(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		allTagsLabel = getString(R.string.all);
	}
	
	// 绑定点击事件
	private void initListeners() {
		addTipButton.setOnClickListener(new SpotTipsFragment$1(this));
		addTipHintButton.setOnClickListener(new SpotTipsFragment$2(this));
		listView.setOnItemClickListener(new SpotTipsFragment$3(this));
		listView.setXListViewListener(new SpotTipsFragment$4(this));
	}
	
	// inflate基本view和添加点击事件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_spot_tips, container, false);
		loadingView = (LoadAnimationView)v.findViewById(R.id.loading_view);
		listView = (DropDownNoHeaderListView)v.findViewById(R.id.list_tips);
		emptyView = (LinearLayout)v.findViewById(R.id.layout_empty_tips_hint);
		addTipHintButton = (ImageView)v.findViewById(R.id.button_add_tips_hint);
		addTipButton = (ImageView)v.findViewById(R.id.button_add_tips);
		initListeners();
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation, request the first page (20 tips, request code 0) behind the loading
		// animation. On later view recreation the adapter still holds its tips, so only visibility
		// is restored and no request is made.
		if (firstLoad) {
			reloading = true;
			loadingView.setVisibility(View.VISIBLE);
			firstLoad = false;
			tipsManager.requestTips(spotId, spotType, selectedTagId, tipId, nextStart, 20, 0, requestListener);		
		}
		else {
			reloading = false;
			if (tipsAdapter.tips != null) {
				if (tipsAdapter.tips.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					refreshTagFilters();
				}
			}
			else {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		// Pull-to-load-more is enabled only while the server has reported a further page.
		if (nextStart == 0) {
			listView.setPullLoadEnable(false);
		}
		else {
			listView.setPullLoadEnable(true);
		}
		// The header goes in before setAdapter, as older Android ListView requires. It also shifts
		// list positions by one relative to adapter indexes.
		listView.addHeaderView(headerView);
		listView.setAdapter(tipsAdapter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	// 未登录时跳转登录
	final void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		imageStorage.clear();
		super.onDestroy();
	}
	
	// 显示进度条dialog
	final void showProgress() {
		// Checking isFinishing avoids showing or dismissing a dialog on a closing activity, which
		// can throw a window token error.
		if (!progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.show();
		}
	}
	
	// 隐藏进度条dialog
	final void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing() && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	// 写tips/编辑/删除tips之后，更新Tips列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 returns a new tip. Request code 5 returns an edit or delete of the tip at
		// editingTipIndex, and "mode" 3 means it was deleted.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 4) {
				pendingTip = (NetTip)data.getParcelableExtra("key_net_tip");
				if (tipsAdapter.tips == null) {
					tipsAdapter.tips = new ArrayList<NetTip>();
				}
				// Pick a filter that includes the new tip: all tags if it has several, its only
				// tag if it has one, -1 if none. Then reload from start 0 so it appears.
				if (pendingTip.tags != null) {
					if (pendingTip.tags.size() > 1) {
						selectedTagId = 0;
					}
					else if (pendingTip.tags.size() == 1) {
						selectedTagId = pendingTip.tags.get(0).tagId;
					}
					else {
						selectedTagId = -1;
					}
				}
				showProgress();
				tipsManager.requestTips(spotId, spotType, selectedTagId, pendingTip.id, 0, 20, 0, requestListener);
			}
			else if (requestCode == 5) {
				pendingTip = (NetTip)data.getParcelableExtra("key_net_tip");
				if (data.getIntExtra("mode", 1) == 3) {
					// The deleted tip is removed locally. If the list becomes empty, reload all
					// tags from the start so the empty hint matches the server.
					tipsAdapter.tips.remove(pendingTip);
					pendingTip = null;
					tipsAdapter.notifyDataSetChanged();
					if (tipsAdapter.tips.size() == 0) {
						showProgress();
						selectedTagId = 0;
						tipsManager.requestTips(spotId, spotType, selectedTagId, 0L, 0, 20, 0, requestListener);
					}
				}
				else {
					// The edited tip gets the current user as author and keeps the like state of
					// the list entry it replaces.
					NetUser user = userCenter.toNetUser();
					pendingTip.mNetUser = user;
					NetTip tip = tipsAdapter.tips.get(editingTipIndex);
					pendingTip.liked = tip.liked;
					pendingTip.likedCount = tip.likedCount;
					// If the current filter still includes the edited tip, replace it in place.
					// Otherwise switch the filter the same way as for a new tip and reload.
					if (pendingTip.tags.size() > 1) {
						if (selectedTagId == 0) {
							tipsAdapter.tips.remove(editingTipIndex);
							tipsAdapter.tips.add(editingTipIndex, pendingTip);
							pendingTip = null;
							tipsAdapter.notifyDataSetChanged();
						}
						else {
							showProgress();
							selectedTagId = 0;
							tipsManager.requestTips(spotId, spotType, selectedTagId, pendingTip.id, 0, 20, 0, requestListener);
						}
					}
					else if (pendingTip.tags.size() == 1) {
						if (selectedTagId == pendingTip.tags.get(0).tagId) {
							tipsAdapter.tips.remove(editingTipIndex);
							tipsAdapter.tips.add(editingTipIndex, pendingTip);
							pendingTip = null;
							tipsAdapter.notifyDataSetChanged();
						}
						else {
							showProgress();
							selectedTagId = pendingTip.tags.get(0).tagId;
							tipsManager.requestTips(spotId, spotType, selectedTagId, pendingTip.id, 0, 20, 0, requestListener);
						}
					}
					else {
						showProgress();
						selectedTagId = -1;
						tipsManager.requestTips(spotId, spotType, selectedTagId, pendingTip.id, 0, 20, 0, requestListener);
					}
				}
			}
		}
	}
	
	// 绘制全部tip的tags过滤按钮
	public void refreshTagFilters() {
		tagLayout.removeAllViews();
		// tipsData must already be set by a successful load before this runs.
		List<NetTag> allTags = tipsData.netTags;
		TextView allTagView = (TextView)LayoutInflater.from(activity).inflate(R.layout.view_tips_tag, null);
		if (selectedTagId == 0) {
			allTagView.setBackgroundResource(R.drawable.btn_tag_selected_blue);
		}
		else {
			allTagView.setBackgroundResource(R.drawable.btn_tag_unselected_blue);
		}
		// Each button's tag is its tag id as an Integer, which tagClickListener reads back; the
		// "all" button uses 0.
		allTagView.setTag(0);
		allTagView.setTextColor(Color.WHITE);
		allTagView.setText(allTagsLabel);
		tagLayout.addView(allTagView);
		allTagView.setOnClickListener(tagClickListener);
		for (NetTag tag : allTags) {
			TextView view = (TextView)LayoutInflater.from(activity).inflate(R.layout.view_tips_tag, null);
			view.setBackgroundResource(R.drawable.btn_tag_unselected_blue);
			view.setTextColor(Color.WHITE);
			view.setText(tag.name);
			tagLayout.addView(view);
			view.setTag(tag.tagId);
			if (selectedTagId == tag.tagId) {
				view.setBackgroundResource(R.drawable.btn_tag_selected_blue);
			}
			view.setOnClickListener(tagClickListener);
		}
	}
}
