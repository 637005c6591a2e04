package com.oblarel.view;

import android.view.View;

import com.oblarel.net.bean.NetTip;

class SpotTipsFragment$7 implements View.OnClickListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$7(SpotTipsFragment spottipsfragment) {
	        this.fragment = spottipsfragment;
	    }
	
	    /**
	     * Like state and count change locally before the request so the row updates at once, and
	     * the handler reverts them on failure. The request code carries the index: 5000 + index to
	     * like, 10000 + index to unlike. The user's own tips are skipped.
	     */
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
