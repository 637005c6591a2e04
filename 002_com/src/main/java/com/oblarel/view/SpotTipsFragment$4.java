package com.oblarel.view;

import com.oblarel.view.customview.DropDownNoHeaderListView;

class SpotTipsFragment$4 implements DropDownNoHeaderListView.IXListViewListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$4(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	    public void onLoadMore() {
	        // loadingMore blocks a second page request until the handler clears it. Request code 3
	        // marks a page that is appended.
	        if(!fragment.loadingMore) {
	            fragment.loadingMore = true;
	            fragment.tipsManager.requestTips(fragment.spotId, fragment.spotType, fragment.selectedTagId, 0L, fragment.nextStart, 20, 3, fragment.requestListener);
	        }
	    }
}
