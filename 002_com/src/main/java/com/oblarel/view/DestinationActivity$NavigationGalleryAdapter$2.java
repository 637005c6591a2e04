package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.datacenter.ImageStorage;

/**
 * Image loader callbacks. They only post to adapter.handler, so views are touched only in its
 * handleMessage. imageId is the viewId given when the load was requested.
 */
class DestinationActivity$NavigationGalleryAdapter$2 implements
		ImageStorage.LoadImageCallback {
	final DestinationActivity$NavigationGalleryAdapter adapter;

	DestinationActivity$NavigationGalleryAdapter$2(
			final DestinationActivity$NavigationGalleryAdapter adapter) {	
		this.adapter = adapter;
	}

	public void onProgress(final int progress, final int imageId) {
		final Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = imageId;
		msg.obj = Integer.valueOf(progress);
		this.adapter.handler.sendMessage(msg);
	}

	public void onImageLoaded(final Bitmap bitmap, final int imageId) {
		final Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = imageId;
		msg.obj = bitmap;
		this.adapter.handler.sendMessage(msg);
	}
}
