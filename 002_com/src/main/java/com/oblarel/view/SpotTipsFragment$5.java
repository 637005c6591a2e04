package com.oblarel.view;

import android.os.Message;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

class SpotTipsFragment$5 implements HttpTask.EventListener {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$5(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	   public void onReturnBytes(byte[] bytes, int requestCode, int statusCode) {
	    }
	
	    /**
	     * Turns each reply into a resultHandler message. arg1 is the request code, arg2 is 1 for
	     * status 200 and 0 otherwise, and obj is the parsed tips or error. Status 0 first sends an
	     * arg1 -1 message for the toast, then still sends the normal one.
	     */
	    public void onReturnValues(String values, int requestCode, int statusCode) {
	        Logger.debug("debug", "requestCode = " + requestCode + "; values = " + values);
	        Message message = new Message();
	        if(statusCode == 0) {
	            message.arg1 = -1;
	            fragment.resultHandler.sendMessage(message);
	            message = new Message();
	        }
	        message.arg1 = requestCode;
	        if(requestCode == 0 || requestCode == 3) { // load tips
	            if(statusCode == 200) {
	                message.arg2 = 1;
	                message.obj = BeanFactory.parseNetTips(values);
	            } else {
	                message.arg2 = 0;
	                message.obj = Utility.parseNetError(values);
	            }
	        }
	        // Like codes are 5000 + index and unlike codes are 10000 + index; this one test covers
	        // both.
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
