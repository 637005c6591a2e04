/*
 * Shows the tips of one spot in a pull-to-load list with a header of tag filter chips, and lets
 * the user filter, like, add and edit tips. Each network reply goes through RequestListener, which
 * packs it into a Message for ResultHandler, so all list updates happen in the handler. Avatar
 * loads report through the same handler. Request codes route the replies: 0 reloads the list, 3
 * appends a page, 5000 plus a row index is a like, 10000 plus a row index is an unlike, and 2
 * marks a loaded avatar. nextStart carries the paging offset between replies, and selectedTagId
 * holds the active filter, where 0 means all tags.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.bean.User;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTipsManager;
import com.oblarel.net.bean.NetTag;
import com.oblarel.net.bean.NetTip;
import com.oblarel.net.bean.NetTips;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.FlowLayout;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.ProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class SpotTipsFragment extends BaseFragment {
	
	SpotActivity activity;
	String spotType, spotId, poiName; 
	Bundle arguments;
	private boolean firstLoad;
	/**
	 * nextStart is the offset of the next page given by the server, and is 0 once no more pages
	 * exist. editingTipIndex is the list index of the tip opened for editing.
	 */
	int nextStart, editingTipIndex;
	private ImageView addTipButton, addTipHintButton;
	private LinearLayout headerView;
	private FlowLayout tagLayout;
	private final int modeAll = 0, modeFiltered = 1; 
	DropDownNoHeaderListView listView;
	LinearLayout emptyView;
	/**
	 * When reloading is set, a first load that has no target position selects position 1.
	 * loadingMore and likeInProgress each allow only one request of their kind at a time.
	 */
	boolean reloading, loadingMore = false, likeInProgress = false; 
	SpotTipsFragment$ShowTipsAdapter tipsAdapter;
	UserCenter userCenter;
	ImageStorage imageStorage;
	NetTipsManager tipsManager;
	/**
	 * 0 selects all tags, -1 is used after a tip without tags, and any other value is a tag id.
	 */
	int selectedTagId;
	LoadAnimationView loadingView;
	/**
	 * The last successful full reload; its netTags list feeds refreshTagFilters.
	 */
	NetTips tipsData;
	/**
	 * The tip returned by the add or edit screen, kept until a reload succeeds or the list is
	 * patched in place.
	 */
	NetTip pendingTip;
	private ProgressDialog progressDialog;
	private String allTagsLabel;
	/**
	 * Tip id from the arguments, sent only with the first request.
	 */
	private long tipId;
	
	// 判断刷新列表
	HttpTask.EventListener requestListener = new RequestListener(this);
	
	// 点击tag按钮进行过滤，显示progress dialog
	View.OnClickListener tagClickListener = new TagClickListener(this);
	
	// 点击喜欢按钮，请求服务器
	View.OnClickListener likeClickListener = new LikeClickListener(this);
	
	// 点击头像，显示个人信息
	View.OnClickListener avatarClickListener = new AvatarClickListener(this);
	
	// 获取数据 列表操作
	Handler resultHandler = new ResultHandler(this);
	
	// 加载头像，显示在list中
	ImageStorage.LoadImageCallback avatarLoadCallback = new AvatarLoadCallback(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SpotActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Spot type, id and name come from the arguments. A missing tag_id or tip_id reads as 0,
		// meaning all tags and no target tip.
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
		// The header and its chip layout are built once per fragment and added to the list each
		// time its view is created.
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
		addTipButton.setOnClickListener(new AddTipClickListener(this));
		addTipHintButton.setOnClickListener(new AddTipHintClickListener(this));
		listView.setOnItemClickListener(new EditTipItemClickListener(this));
		listView.setXListViewListener(new LoadMoreListener(this));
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
		// On the first attach this requests page one (offset nextStart, still 0 here, 20 tips,
		// code 0). When the view is recreated later, the adapter's tips are reused and only the
		// visibility is restored.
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
				// Tips are still pending from an earlier request, so the spinner stays up until
				// the handler hides it.
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		if (nextStart == 0) {
			listView.setPullLoadEnable(false);
		}
		else {
			listView.setPullLoadEnable(true);
		}
		// The header takes list position 0, so tip i sits at position i + 1. The item click
		// listener and the handler's selection calls take this into account.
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
		if (resultCode == Activity.RESULT_OK) {
			// Code 4 comes from the add screen. The filter is changed to fit the new tip's tags
			// (several tags go to all, one tag to that tag, none to -1). The list then reloads
			// from offset 0, passing the new tip's id so the reply's position can scroll to it.
			if (requestCode == 4) {
				pendingTip = (NetTip)data.getParcelableExtra("key_net_tip");
				// Creates an empty list so the code that follows has a list to work on even when
				// nothing has loaded yet.
				if (tipsAdapter.tips == null) {
					tipsAdapter.tips = new ArrayList<NetTip>();
				}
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
				// Mode 3 means the tip was deleted. It is removed with List.remove(Object), and if
				// the list becomes empty it is reloaded with all tags.
				if (data.getIntExtra("mode", 1) == 3) {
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
					// The edited tip gets the current user as its author, and its like state is
					// copied from the list entry at editingTipIndex.
					NetUser user = userCenter.toNetUser();
					pendingTip.mNetUser = user;
					NetTip tip = tipsAdapter.tips.get(editingTipIndex);
					pendingTip.liked = tip.liked;
					pendingTip.likedCount = tip.likedCount;
					// If the current filter still shows the edited tip, it is swapped in at the
					// same index; otherwise the filter changes to match the tip and the list
					// reloads around its id. For a single tag 7, a filter of 7 swaps in place,
					// while a filter of 3 reloads with filter 7.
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
		// Rebuilds the chips from tipsData, which must hold a successful reply. An all chip tagged
		// 0 comes first, then one chip per tag, and the chip equal to selectedTagId is drawn
		// selected. TagClickListener reads each chip's Integer tag.
		tagLayout.removeAllViews();
		List<NetTag> allTags = tipsData.netTags;
		TextView allTagView = (TextView)LayoutInflater.from(activity).inflate(R.layout.view_tips_tag, null);
		if (selectedTagId == 0) {
			allTagView.setBackgroundResource(R.drawable.btn_tag_selected_blue);
		}
		else {
			allTagView.setBackgroundResource(R.drawable.btn_tag_unselected_blue);
		}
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
	
	/**
	 * Opens the add screen for this spot with request code 4, or the login screen when getUserId()
	 * returns -1; onActivityResult handles the result.
	 */
	static class AddTipClickListener implements View.OnClickListener {
	
		    final SpotTipsFragment fragment;
	
		    AddTipClickListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    public void onClick(View view) {
		        if(fragment.userCenter.getUserId() == -1) {
		            fragment.goToLogin();
		            return;
		        } else {
		            Intent intent = new Intent(fragment.activity, AddTipsActivity.class);
		            intent.putExtra("type", fragment.spotType);
		            intent.putExtra("id", fragment.spotId);
		            intent.putExtra("net_poi_name", fragment.poiName);
		            fragment.startActivityForResult(intent, 4);
		            // Records an analytics event each time the add screen opens.
		            TCAgent.onEvent(fragment.activity, fragment.getString(R.string.talking_data_write_a_tip));
		            return;
		        }
		    }
	}
	
	/**
	 * Behaves the same as AddTipClickListener, but is attached to the hint button.
	 */
	static class AddTipHintClickListener implements View.OnClickListener {
	
		    final SpotTipsFragment fragment;
	
		    AddTipHintClickListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    public void onClick(View view) {
		        if(fragment.userCenter.getUserId() == -1) {
		            fragment.goToLogin();
		            return;
		        } else {
		            Intent intent = new Intent(fragment.activity, AddTipsActivity.class);
		            intent.putExtra("type", fragment.spotType);
		            intent.putExtra("id", fragment.spotId);
		            intent.putExtra("net_poi_name", fragment.poiName);
		            fragment.startActivityForResult(intent, 4);
		            TCAgent.onEvent(fragment.activity, fragment.getString(R.string.talking_data_write_a_tip));
		            return;
		        }
		    }
	}
	
	/**
	 * Position 0 is the header, so tip i is at position i + 1. Only the tip's author can open it
	 * in edit mode (mode 2, code 5). The index is saved so onActivityResult can replace that
	 * entry.
	 */
	static class EditTipItemClickListener implements AdapterView.OnItemClickListener {
	
		    final SpotTipsFragment fragment;
	
		    EditTipItemClickListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		        if(position > 0) {
		            NetTip tip = fragment.tipsAdapter.tips.get(position - 1);
		            User user = fragment.userCenter.getUser();
		            if(user != null && user.userId == tip.mNetUser.id) {
		                Intent intent = new Intent();
		                intent.setClass(fragment.activity, AddTipsActivity.class);
		                intent.putExtra("mode", 2);
		                intent.putExtra("net_tip", tip);
		                intent.putExtra("net_poi_name", fragment.poiName);
		                fragment.startActivityForResult(intent, 5);
		                fragment.editingTipIndex = position - 1;
		            }
		        }
		    }
	}
	
	/**
	 * Asks for the next page from nextStart with code 3 and no target tip. The handler clears
	 * loadingMore when the reply arrives, so pulls made in between are ignored.
	 */
	static class LoadMoreListener implements DropDownNoHeaderListView.IXListViewListener {
	
		    final SpotTipsFragment fragment;
	
		    LoadMoreListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    public void onLoadMore() {
		        if(!fragment.loadingMore) {
		            fragment.loadingMore = true;
		            fragment.tipsManager.requestTips(fragment.spotId, fragment.spotType, fragment.selectedTagId, 0L, fragment.nextStart, 20, 3, fragment.requestListener);
		        }
		    }
	}
	
	/**
	 * Packs each reply into a Message for resultHandler, which does all the view work.
	 */
	static class RequestListener implements HttpTask.EventListener {
	
		    final SpotTipsFragment fragment;
	
		    RequestListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		   public void onReturnBytes(byte[] bytes, int requestCode, int statusCode) {
		    }
	
		    public void onReturnValues(String values, int requestCode, int statusCode) {
		        Logger.debug("debug", "requestCode = " + requestCode + "; values = " + values);
		        Message message = new Message();
		        // Status 0 is sent as its own -1 message, which shows a toast. A new Message is
		        // then built, because the sent one now belongs to the queue, and the reply is
		        // still reported under its request code.
		        if(statusCode == 0) {
		            message.arg1 = -1;
		            fragment.resultHandler.sendMessage(message);
		            message = new Message();
		        }
		        message.arg1 = requestCode;
		        // For codes 0 and 3, arg2 = 1 comes with the parsed NetTips in obj, and arg2 = 0
		        // comes with the parsed error.
		        if(requestCode == 0 || requestCode == 3) { // load tips
		            if(statusCode == 200) {
		                message.arg2 = 1;
		                message.obj = BeanFactory.parseNetTips(values);
		            } else {
		                message.arg2 = 0;
		                message.obj = Utility.parseNetError(values);
		            }
		        }
		        // Codes of 5000 and above are like and unlike replies; the handler needs only
		        // success or failure, plus the error text on failure.
		        if(requestCode >= 5000){ // like / unlike a tip
		            if(statusCode == 200) {
		                message.arg2 = 1;
		            } else {
		                message.arg2 = 0;
		                message.obj = Utility.parseNetError(values);
		            }
		        }
		        fragment.resultHandler.sendMessage(message);
		    }
	    
		    public void onStart(int requestCode) {
		    }
	}
	
	static class TagClickListener implements View.OnClickListener {
	
		    final SpotTipsFragment fragment;
	
		    TagClickListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	    
		    public void onClick(View view) {
		        // Tapping the chip that is already active does nothing. Any other chip reloads
		        // page one (offset 0, 20 tips, code 0) with that filter.
		        int tagId = ((Integer)view.getTag()).intValue();
		        if(fragment.selectedTagId != tagId) {
		            fragment.showProgress();
		            fragment.selectedTagId = tagId;
		            fragment.reloading = false;
		            fragment.tipsManager.requestTips(fragment.spotId, fragment.spotType, fragment.selectedTagId, 0L, 0, 20, 0, fragment.requestListener);
		        }
		    }
	}
	
	/**
	 * Changes the tip before the request is sent and puts the row index into the request code: a
	 * like uses 5000 + index and an unlike uses 10000 + index. For row 3 a like sends 5003, and if
	 * it fails the handler subtracts 5000 to find the tip and undo the change. The user's own tips
	 * are ignored, and likeInProgress blocks further taps until the reply arrives.
	 */
	static class LikeClickListener implements View.OnClickListener {
	
		    final SpotTipsFragment fragment;
	
		    LikeClickListener(SpotTipsFragment spottipsfragment) {
		        this.fragment = spottipsfragment;
		    }
	
		    public void onClick(View view) {
		        if(fragment.userCenter.getUserId() == -1) { // 未登录
		            fragment.goToLogin();
		        } else if(!fragment.likeInProgress) {
		            int index = ((Integer)view.getTag(fragment.tipsAdapter.tagKey)).intValue();
		            NetTip tip = fragment.tipsAdapter.tips.get(index);
		            if(tip.mNetUser.id != fragment.userCenter.getUserId()) { // 本人的tip点赞无效
		                fragment.likeInProgress = true;
		                if(!tip.liked) {
		                    tip.liked = true;
		                    tip.likedCount++;
		                    fragment.tipsManager.likeTip(tip.id, index + 5000, fragment.requestListener);
		                } else {
		                    tip.liked = false;
		                    tip.likedCount--;
		                    fragment.tipsManager.unlikeTip(tip.id, index + 10000, fragment.requestListener);
		                }
		                fragment.tipsAdapter.notifyDataSetChanged();
		            }
		        }
		    }
	}
	
	static class AvatarClickListener implements View.OnClickListener {
	
		    final SpotTipsFragment fragment;
	
		    AvatarClickListener(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    public void onClick(View view) {
		        // Gets the row position back from the adapter's avatar tag, so "avatar4" gives 4,
		        // then opens that tip author's profile.
		        int index = Integer.valueOf(view.getTag().toString().replaceAll("avatar", ""));
		        NetUser user = fragment.tipsAdapter.tips.get(index).mNetUser;
		        UserInfoActivity.launch(fragment.activity, user.id);
		    }
	}
	
	static class ResultHandler extends Handler {
	
		    final SpotTipsFragment fragment;
	
		    ResultHandler(SpotTipsFragment spottipsfragment) {
		         fragment = spottipsfragment;
			}
	
		    /**
		     * Dispatches on arg1, the code chosen by the sender.
		     */
		    public void handleMessage(Message message) {
		        if(message.arg1 == -1) {  // 刷新列表被终止
		            fragment.showToast(R.string.notification_cannot_load_data);
		        } else if(message.arg1 == 0 && !fragment.isRemoving()) {  // 加载tips
		            if(message.arg2 == 1) {
		                fragment.tipsData = (NetTips)message.obj;
		                // A reply with no tips shows the empty view and leaves the adapter's old
		                // tips in place.
		                if(fragment.tipsData != null && fragment.tipsData.netTips != null && fragment.tipsData.netTips.size() > 0) {
		                    fragment.tipsAdapter.tips = fragment.tipsData.netTips;
		                    fragment.tipsAdapter.notifyDataSetChanged();
		                    fragment.pendingTip = null;
		                    if(fragment.isAdded()) {
		                        fragment.refreshTagFilters();
		                    }
		                    fragment.listView.setVisibility(View.VISIBLE);
		                    fragment.emptyView.setVisibility(View.GONE);
		                    // A non-zero position is the target tip's index, and + 1 skips the
		                    // header, so index 5 selects list position 6.
		                    if(fragment.tipsData.position != 0) {
		                        fragment.listView.setSelection(fragment.tipsData.position + 1);
		                    } else if(fragment.reloading) {
		                        fragment.listView.setSelection(1);
		                    }
		                } else {
		                    fragment.emptyView.setVisibility(View.VISIBLE);
		                    fragment.listView.setVisibility(View.GONE);
		                }
		                // A null reply or a next_start of 0 turns pull-to-load off.
		                fragment.nextStart = fragment.tipsData != null ? fragment.tipsData.next_start : 0;
		                if(fragment.nextStart == 0) {
		                    fragment.listView.setPullLoadEnable(false);
		                } else {
		                    fragment.listView.setPullLoadEnable(true);
		                }
		                fragment.loadingView.stopAnimation();
		                fragment.loadingView.setVisibility(View.GONE);
		                fragment.hideProgress();
		                // Runs after the selection above and scrolls to the tip whose id came in
		                // the tips_position argument, or to the first tip when no tip matches.
		                int tipPosition = fragment.tipsAdapter.indexOfTipById(fragment.arguments.getLong("tips_position", 0L));
		                fragment.listView.setSelection(tipPosition + fragment.listView.getHeaderViewsCount());
		            } else {  // 加载tips失败，给予提示
		                if(message.obj != null) {
		                    Utility.showToastMessage(fragment.activity, message.obj.toString());
		                }
		                fragment.loadingView.stopAnimation();
		                fragment.loadingView.setVisibility(View.GONE);
		                fragment.hideProgress();
		            }
		        } else if(message.arg1 == 2) {
		            // The row is found by its avatar tag; if no view currently has that tag, the
		            // bitmap is not shown here.
		            ImageView imageview = (ImageView)fragment.listView.findViewWithTag("avatar" + message.arg2);
		            if(imageview != null) {
		                Bitmap bitmap = (Bitmap)message.obj;
		                if(bitmap != null) {
		                    imageview.setImageBitmap(ImageUtility.toRoundBitmap(bitmap));
		                }
		            }
		        } else if(message.arg1 == 3) {  // 载入更多tips
		            if(message.arg2 == 1) {
		                NetTips moreTips = (NetTips)message.obj;
		                // Existing tips are kept, the page is appended, and nextStart moves to the
		                // reply's value.
		                fragment.nextStart = moreTips != null ? moreTips.next_start : 0;
		                if(fragment.nextStart == 0) {
		                    fragment.listView.setPullLoadEnable(false);
		                } else {
		                    fragment.listView.setPullLoadEnable(true);
		                }
		                if(moreTips != null && moreTips.netTips != null) {
		                    fragment.tipsAdapter.tips.addAll(moreTips.netTips);
		                }
		                fragment.tipsAdapter.notifyDataSetChanged();
		            } else if(message.obj != null) {
		                Utility.showToastMessage(fragment.activity, message.obj.toString());
		            }
		            // Cleared on both success and failure so the next pull can load again.
		            fragment.loadingMore = false;
		        } else if(message.arg1 >= 5000 && message.arg1 < 10000) {
		            if(message.arg2 == 0) {
		                int index = message.arg1 - 5000;
		                NetTip tip = fragment.tipsAdapter.tips.get(index);
		                tip.liked = false;
		                tip.likedCount--;
		                fragment.tipsAdapter.notifyDataSetChanged();
		            }
		            fragment.likeInProgress = false;
		        } else if(message.arg1 >= 10000) {
		            if(message.arg2 == 0) {
		                int index = message.arg1 - 10000;
		                NetTip tip = fragment.tipsAdapter.tips.get(index);
		                tip.liked = true;
		                tip.likedCount++;
		                fragment.tipsAdapter.notifyDataSetChanged();
		            }
		            fragment.likeInProgress = false;
		        }
		    }
	}
	
	static class AvatarLoadCallback implements ImageStorage.LoadImageCallback {
	
		    final SpotTipsFragment fragment;
	
		    AvatarLoadCallback(SpotTipsFragment spottipsfragment) {
		        fragment = spottipsfragment;
			}
	
		    @Override
			public void onProgress(int total, int progress) {
			}
	
			@Override
			public void onImageLoaded(Bitmap bitmap, int requestCode) {
				// Forwards the bitmap with code 2, and the row position the adapter passed as the
				// request code, so the handler can update the row.
				Message message = new Message();
				message.arg1 = 2;
				message.arg2 = requestCode;
				message.obj = bitmap;
				fragment.resultHandler.sendMessage(message);
			}
	}
}
