package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage;

class SpotTipsFragment$10 implements ImageStorage.LoadImageCallback {
	
	    final SpotTipsFragment fragment;
	
	    SpotTipsFragment$10(SpotTipsFragment spottipsfragment) {
	        fragment = spottipsfragment;
		}
	
	    @Override
		public void onProgress(int total, int progress) {
		}
	
		@Override
		public void onImageLoaded(Bitmap bitmap, int requestCode) {
			// Forwards the bitmap to resultHandler with arg1 2 and the list position passed to
			// loadImage in arg2, so the row is updated by the handler.
			Message message = new Message();
			message.arg1 = 2;
			message.arg2 = requestCode;
			message.obj = bitmap;
			fragment.resultHandler.sendMessage(message);
		}
}
