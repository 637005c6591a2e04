package com.oblarel.view;

import android.view.View;

class SpotTipsFragment$6 implements View.OnClickListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$6(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	    
	    public void onClick(View view) {
	        // The view tag is the tag id Integer, with 0 meaning all. Tapping the current tag does
	        // nothing. reloading false stops the reply from scrolling to the first tip.
	        int tagId = ((Integer)view.getTag()).intValue();
	        if(fragment.selectedTagId != tagId) {
	            fragment.showProgress();
	            fragment.selectedTagId = tagId;
	            fragment.reloading = false;
	            fragment.tipsManager.requestTips(fragment.spotId, fragment.spotType, fragment.selectedTagId, 0L, 0, 20, 0, fragment.requestListener);
	        }
	    }
}
