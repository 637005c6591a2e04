/*
 * Screen for one wish list, with back, share and delete buttons, that hosts a WishDetailFragment
 * for the wish id passed in the intent. The fragment reports its product ids through the
 * productsId callback into a list kept here. Sharing opens a dialog at the bottom of the screen
 * with three targets built through SocialShare. Deleting asks for confirmation and calls
 * deleteWish. The handler then turns the HTTP status into either a DeleteWishEvent on RxBus
 * carrying the product ids followed by finish, or a failure toast.
 */
package com.oblarel.view.wish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.im.base.RxBus;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetWishManager;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

// 心愿单详情界面
public class WishDetailActivity extends BaseActivity implements View.OnClickListener,
				WishDetailFragment.ProductiCallback {

	/**
	 * Intent extra key written by start and read in onCreate.
	 */
	public static String WISH_ID_KEY = "wishId";
	
	private WishDetailFragment fragment;
	private NetWishManager wishManager;
	/* 返回，分享和删除按钮 */
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView deleteButton;

	private View shareView;
	private TextView shareCircleView;
	private TextView shareFriendView;
	private TextView shareSinaView;

	private Dialog shareDialog;

	private long wishId;

	/**
	 * Filled by the fragment through productsId and sent with DeleteWishEvent.
	 */
	private List<Long> productIds;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means the delete returned HTTP 200, and what 1 means any other status.
			if (msg.what == 0) {
				notifyWishDeleted();
				finish();
			} else if (msg.what == 1) {
				ToastUtils.show(getApplicationContext(), R.string.delete_wish_fail_tips);
			}
		}
	};

	private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

		@Override
		public void onStart(int requestCode) {

		}

		@Override
		public void onReturnValues(String result, int requestCode, int statusCode) {
			// Only deleteWish is given this listener, so requestCode and the body are not read;
			// success depends on the HTTP status alone.
			if (statusCode == 200) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onReturnBytes(byte[] result, int requestCode, int statusCode) {

		}

	};

	public static void start(Context context, long id) {
		Intent intent = new Intent(context, WishDetailActivity.class);
    	intent.putExtra(WISH_ID_KEY, id);
    	context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_detail);

		initViews();
		bindListeners();

		// Created before the fragment is added, so productsId has a list to clear and fill when
		// the fragment calls back.
		productIds = new ArrayList<Long>();
		wishManager = new NetWishManager(this);
		// Defaults to 0 when the extra is missing; it goes to the fragment and to deleteWish.
		wishId = getIntent().getLongExtra(WISH_ID_KEY, 0);

		fragment = WishDetailFragment.newInstance(wishId);
		fragment.setCallback(this);
		getFragmentManager().beginTransaction()
			.add(R.id.layout_root_wish_product, fragment)
			.commit();

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_wish_back);
		shareButton = (ImageView) findViewById(R.id.iv_wish_share);
		deleteButton = (ImageView) findViewById(R.id.iv_wish_delete);

		initShareView();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_wish_back:
				finish();
				break;
			case R.id.iv_wish_share:
				showShareDialog();
				break;
			// The three share targets are TextViews in shareView whose listener is this activity;
			// each takes the link from fragment.reloadFromStart() and the image from
			// fragment.getFirstPageTitle(), then closes the dialog.
			case R.id.tv_wish_share_circle:
				// 分享到朋友圈
				SocialShare.Builder timelineBuilder = new SocialShare.Builder();
				timelineBuilder.setLinkUrl(fragment.reloadFromStart()).setText("快来围观我在漫游集市上的心愿单").setTitle("快来围观我在漫游集市上的心愿单").setImageUrl(fragment.getFirstPageTitle()).setDefaultPlatform(SharePlatform.WEIXIN_TIMELINE).build().share(this);
				dismissShareDialog();
				break;
			case R.id.tv_wish_share_friend:
				// 分享给微信好友
				SocialShare.Builder friendBuilder = new SocialShare.Builder();
				friendBuilder.setLinkUrl(fragment.reloadFromStart()).setTitle("快来围观我在漫游集市上的心愿单").setText("这里汇集当地最会玩的人群，漫游集市带你发现不一样的生活方式！").setImageUrl(fragment.getFirstPageTitle()).setDefaultPlatform(SharePlatform.WEIXIN_FRIEND).build().share(this);
				dismissShareDialog();
				break;
			case R.id.tv_wish_share_sina:
				// 分享到新浪微博
				SocialShare.Builder weiboBuilder = new SocialShare.Builder();
				weiboBuilder.setLinkUrl(fragment.reloadFromStart()).setText("我在@漫游集市 创建了自己的心愿单，快来一起发现不一样的生活方式！").setImageUrl(fragment.getFirstPageTitle()).setDefaultPlatform(SharePlatform.SINA_WEIBO).build().share(this);
				dismissShareDialog();
				break;
			case R.id.iv_wish_delete:
				showDeleteDialog();
				break;
		}

	}

	// 显示删除提示框
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.OblaRelAlerDialogStyle)

				.setTitle(R.string.tv_prompt)
				.setMessage(getString(R.string.delete_wish_tips))
				.setNegativeButton(R.string.spot_cancal,

		                new DialogInterface.OnClickListener() {

		                    @Override
		                    @Instrumented
		                    public void onClick(DialogInterface dialog, int which) {
		                    	VdsAgent.onClick(this, dialog, which);
		                    	dialog.dismiss();

		                    }

		                })
		        .setPositiveButton(R.string.btn_confirmed,

		                new DialogInterface.OnClickListener() {

		                    @Override
		                    @Instrumented
		                    public void onClick(DialogInterface dialog, int which) {
		                        VdsAgent.onClick(this, dialog, which);
		                        // The response comes back through eventListener, which ends the
		                        // activity on success.
		                        wishManager.deleteWish(wishId, 1000, eventListener);
		                    }

		                });

		Utility.showDialogWithOblaRelStyle(builder.create());
	}

	private void initShareView() {
		// Inflated once with no parent and placed in the share dialog the first time it opens;
		// taps on shareView outside the three options close the dialog.
		shareView = getLayoutInflater().inflate(R.layout.layout_wish_share, null);
		shareCircleView = (TextView) shareView.findViewById(R.id.tv_wish_share_circle);
		shareFriendView = (TextView) shareView.findViewById(R.id.tv_wish_share_friend);
		shareSinaView = (TextView) shareView.findViewById(R.id.tv_wish_share_sina);

		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismissShareDialog();
			}

		});

		shareCircleView.setOnClickListener(this);
		shareFriendView.setOnClickListener(this);
		shareSinaView.setOnClickListener(this);
	}

	private void showShareDialog() {

		// The dialog is built only once because shareView can have a single parent; later calls
		// show the same dialog again, full width at the bottom.
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.WishShareDialog);
			shareDialog.setContentView(shareView);
			shareDialog.setCancelable(true);
			shareDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		VdsAgent.showDialog(shareDialog);
	}

	private void dismissShareDialog() {
		if (shareDialog != null) {
			// Does nothing if the dialog was never created.
			shareDialog.cancel();
		}
	}

	private void notifyWishDeleted() {
		// Sent only when RxBus has observers; the event holds the activity's productIds list
		// object itself, not a copy.
		if (RxBus.getInstance().hasObservers()) {
			DeleteWishEvent event = new DeleteWishEvent();
			event.setroductsId(productIds);
			RxBus.getInstance().send(event);
		}
	}

    /**
     * Event carrying the product ids of a deleted wish list.
     */
    public static class DeleteWishEvent {
		private List<Long> productIds;

		public List<Long> getProductIds() {
			return productIds;
		}

		public void setroductsId(List<Long> productIds) {
			this.productIds = productIds;
		}
	}

	@Override
	public void productsId(List<Long> productIds) {
		// A null list is ignored. Each call replaces the ids with the fragment's current list.
		if (productIds != null) {
			this.productIds.clear();
			this.productIds.addAll(productIds);
		}
	}

	@Override
	public void shareUrl(String url) {
	}

	/**
	 * Event pairing a wish id with a product count.
	 */
	public static class ProductCountEvent {
		private long wishId;
		private int count;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public long getWishId() {
			return wishId;
		}

		public void setWishId(long wishId) {
			this.wishId = wishId;
		}
	}

	/**
	 * Event carrying one product id.
	 */
	public static class DeleteProductEvent {
		private long productId;

		public long getProductId() {
			return productId;
		}

		public void setmProductId(long productId) {
			this.productId = productId;
		}
	}

}
