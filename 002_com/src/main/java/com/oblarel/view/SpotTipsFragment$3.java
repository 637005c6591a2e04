package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.oblarel.bean.User;
import com.oblarel.net.bean.NetTip;

class SpotTipsFragment$3 implements AdapterView.OnItemClickListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$3(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
	        // Position 0 is the filter header, so the tip index is position - 1. Only the tip's
	        // author can open it for editing; request code 5 and editingTipIndex identify it on
	        // return.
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
