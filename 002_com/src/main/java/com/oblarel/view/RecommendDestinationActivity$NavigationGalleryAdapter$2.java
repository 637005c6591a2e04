package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage;
import com.oblarel.utility.Logger;

/**
 * Loader callback. It forwards everything to uiHandler so views are only touched on the handler's
 * thread.
 */
class RecommendDestinationActivity$NavigationGalleryAdapter$2 implements ImageStorage.LoadImageCallback {
	final RecommendDestinationActivity$NavigationGalleryAdapter adapter;

	RecommendDestinationActivity$NavigationGalleryAdapter$2(RecommendDestinationActivity$NavigationGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onProgress(int progress, int tag) {
		Message message = new Message();
		message.arg1 = 2;
		// Tag is the groupIndex*1000+position value given to loadImage.
		message.arg2 = tag;
		message.obj = Integer.valueOf(progress);
		this.adapter.uiHandler.sendMessage(message);
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, int tag) {
		Message message = new Message();
		message.arg1 = 1;
		message.arg2 = tag;
		message.obj = bitmap;
		this.adapter.uiHandler.sendMessage(message);
		Logger.debug("debug", "message = " + tag);
	}
}
