package com.oblarel.view;

import com.oblarel.R;
import android.content.Intent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

class SpotTipsFragment$1 implements View.OnClickListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$1(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	    /**
	     * Logged-out users (id -1) go to login. Others open AddTipsActivity with request code 4,
	     * which the fragment's result handling expects, and an analytics event is logged.
	     */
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
