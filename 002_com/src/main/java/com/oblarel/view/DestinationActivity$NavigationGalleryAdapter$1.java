package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Runs image load callbacks on the UI thread. arg1 2 is progress and arg1 1 is a finished image.
 * arg2 is the view id built in getView.
 */
class DestinationActivity$NavigationGalleryAdapter$1 extends Handler {
	final DestinationActivity$NavigationGalleryAdapter adapter;

	DestinationActivity$NavigationGalleryAdapter$1(
			final DestinationActivity$NavigationGalleryAdapter adapter) {
		
		this.adapter = adapter;
	}

	public void handleMessage(final Message msg) {
		// Views are looked up by tag rather than held, since recycled cells get new tags. If no
		// view matches, the image is no longer shown and the update is dropped.
		if (msg.arg1 == 2) {
			final ProgressBar progressBar = (ProgressBar) this.adapter.gallery
					.findViewWithTag(this.adapter.progressTagPrefix
							+ msg.arg2);
			if (progressBar != null) {
				progressBar.setProgress(((Integer) msg.obj).intValue());
			}
		}
		if (msg.arg1 == 1) {
			final ImageView imageView = (ImageView) this.adapter.gallery
					.findViewWithTag(this.adapter.imageTagPrefix + msg.arg2);
			final ProgressBar progressBar = (ProgressBar) this.adapter.gallery
					.findViewWithTag(this.adapter.progressTagPrefix
							+ msg.arg2);
			if (imageView != null) {
				final Bitmap bitmap = (Bitmap) msg.obj;
				// A null bitmap keeps the placeholder but still hides the progress bar.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};
}
