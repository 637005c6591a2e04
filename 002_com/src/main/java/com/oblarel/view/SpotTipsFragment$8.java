package com.oblarel.view;

import android.view.View;

import com.oblarel.net.bean.NetUser;

class SpotTipsFragment$8 implements View.OnClickListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$8(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	    public void onClick(View view) {
	        // The avatar tag is "avatar" + position, set in getView; removing the prefix gives the
	        // tip index.
	        int index = Integer.valueOf(view.getTag().toString().replaceAll("avatar", ""));
	        NetUser user = fragment.tipsAdapter.tips.get(index).mNetUser;
	        UserInfoActivity.launch(fragment.activity, user.id);
	    }
}
