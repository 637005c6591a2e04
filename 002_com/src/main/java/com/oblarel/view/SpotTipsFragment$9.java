package com.oblarel.view;

import com.oblarel.R;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.net.bean.NetTip;
import com.oblarel.net.bean.NetTips;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Utility;

class SpotTipsFragment$9 extends Handler {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$9(SpotTipsFragment spottipsfragment) {
	         fragment = spottipsfragment;
		}
	
	    /**
	     * Dispatches on arg1: -1 network failure, 0 first page, 2 avatar loaded, 3 next page,
	     * 5000-9999 like reply, 10000 and up unlike reply.
	     */
	    public void handleMessage(Message message) {
	        if(message.arg1 == -1) {  // 刷新列表被终止
	            fragment.showToast(R.string.notification_cannot_load_data);
	        } else if(message.arg1 == 0 && !fragment.isRemoving()) {  // 加载tips
	            if(message.arg2 == 1) {
	                fragment.tipsData = (NetTips)message.obj;
	                // A missing or empty list shows the empty hint instead of the list.
	                if(fragment.tipsData != null && fragment.tipsData.netTips != null && fragment.tipsData.netTips.size() > 0) {
	                    fragment.tipsAdapter.tips = fragment.tipsData.netTips;
	                    fragment.tipsAdapter.notifyDataSetChanged();
	                    fragment.pendingTip = null;
	                    if(fragment.isAdded()) {
	                        fragment.refreshTagFilters();
	                    }
	                    fragment.listView.setVisibility(View.VISIBLE);
	                    fragment.emptyView.setVisibility(View.GONE);
	                    // The +1 and the selection of row 1 both account for the header row.
	                    if(fragment.tipsData.position != 0) {
	                        fragment.listView.setSelection(fragment.tipsData.position + 1);
	                    } else if(fragment.reloading) {
	                        fragment.listView.setSelection(1);
	                    }
	                } else {
	                    fragment.emptyView.setVisibility(View.VISIBLE);
	                    fragment.listView.setVisibility(View.GONE);
	                }
	                fragment.nextStart = fragment.tipsData != null ? fragment.tipsData.next_start : 0;
	                if(fragment.nextStart == 0) {
	                    fragment.listView.setPullLoadEnable(false);
	                } else {
	                    fragment.listView.setPullLoadEnable(true);
	                }
	                fragment.loadingView.stopAnimation();
	                fragment.loadingView.setVisibility(View.GONE);
	                fragment.hideProgress();
	                // Finally scrolls to the tip whose id is the "tips_position" argument,
	                // overriding the selections above. indexOfTipById gives 0 when nothing
	                // matches, so the first tip shows. Example: a match at index 4 with one header
	                // selects row 5.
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
	            // The avatar is found by its "avatar" + position tag. It is null once that row is
	            // off screen, and then the bitmap is dropped.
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
	                fragment.nextStart = moreTips != null ? moreTips.next_start : 0;
	                if(fragment.nextStart == 0) {
	                    fragment.listView.setPullLoadEnable(false);
	                } else {
	                    fragment.listView.setPullLoadEnable(true);
	                }
	                // A new page is appended to the current list. loadingMore is cleared even on
	                // failure so a later pull can retry.
	                if(moreTips != null && moreTips.netTips != null) {
	                    fragment.tipsAdapter.tips.addAll(moreTips.netTips);
	                }
	                fragment.tipsAdapter.notifyDataSetChanged();
	            } else if(message.obj != null) {
	                Utility.showToastMessage(fragment.activity, message.obj.toString());
	            }
	            fragment.loadingMore = false;
	        } else if(message.arg1 >= 5000 && message.arg1 < 10000) {
	            if(message.arg2 == 0) {
	                // A failed like undoes the local change from the like listener; for example,
	                // arg1 5003 reverts tip 3.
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
