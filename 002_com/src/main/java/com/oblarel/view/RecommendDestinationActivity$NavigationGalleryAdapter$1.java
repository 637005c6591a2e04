package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Applies image-load results to gallery cells. arg1 2 is progress and arg1 1 is a finished bitmap;
 * arg2 is the cell tag.
 */
class RecommendDestinationActivity$NavigationGalleryAdapter$1 extends Handler {
	final RecommendDestinationActivity$NavigationGalleryAdapter adapter;

	RecommendDestinationActivity$NavigationGalleryAdapter$1(RecommendDestinationActivity$NavigationGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message message) {
		ProgressBar progressBar;

		if (message.arg1 == 2) {
			// Cells are found by tag, so a recycled cell now showing another image is not matched.
			// A null result means no visible cell has that tag.
			progressBar = (ProgressBar) this.adapter.gallery
					.findViewWithTag(this.adapter.progressTagPrefix + message.arg2);
			if (progressBar != null)
				progressBar.setProgress(((Integer) message.obj).intValue());
		}
		if (message.arg1 == 1) {
			ImageView imageView = (ImageView) this.adapter.gallery
					.findViewWithTag(this.adapter.imageTagPrefix + message.arg2);
			progressBar = (ProgressBar) this.adapter.gallery
					.findViewWithTag(this.adapter.progressTagPrefix + message.arg2);
			if (imageView != null) {
				Bitmap bitmap = (Bitmap) message.obj;
				// A null bitmap leaves the placeholder, but the progress bar is still hidden.
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}
}
