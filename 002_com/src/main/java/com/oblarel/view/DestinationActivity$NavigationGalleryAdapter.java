/*
 * Feeds one row's image gallery. Each NetDestinationV2.Image is shown from ImageStorage when it is
 * already cached; otherwise a download starts while a progress bar shows. The image and progress
 * views of each cell are tagged with a prefix plus an id built from the list row and the image
 * index. ImageLoadCallback reports download progress and results as messages to ImageLoadHandler,
 * which finds the views again by those tags. The owning row adapter sets position and images and
 * then calls notifyDataSetChanged whenever it rebinds a row.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.utility.Logger;
import com.oblarel.view.customview.NavigationGallery;

import java.util.List;

public class DestinationActivity$NavigationGalleryAdapter extends BaseAdapter {
	final DestinationActivity activity;
	private DestinationActivity$NavigationGalleryAdapter$Holder holder;
	public List images;
	public NavigationGallery gallery;
	public int position;
	private ImageStorage imageStorage;
	public String imageTagPrefix = "iv";
	public String progressTagPrefix = "pb";

	/**
	 * This Handler has no Looper argument, so it runs on the thread that creates the adapter,
	 * which is the thread calling the row adapter's getView.
	 */
	Handler handler = new ImageLoadHandler(this);
	private ImageStorage.LoadImageCallback loadCallback = new ImageLoadCallback(
			this);

	public DestinationActivity$NavigationGalleryAdapter(final DestinationActivity activity,
			final NavigationGallery gallery) {
		
		this.activity = activity;
		this.gallery = gallery;
		// The gallery spans the full screen width and is half as tall, so a 1080 px wide screen
		// gives a 540 px tall gallery.
		gallery.getLayoutParams().height = activity.screenWidth / 2;
		gallery.getLayoutParams().width = activity.screenWidth;
		// Each gallery adapter creates its own ImageStorage on the host activity.
		this.imageStorage = new ImageStorage(activity.hostActivity);
	}

	public int getCount() {
		final int size = this.images != null ? this.images.size() : 0;
		Logger.d("debug", "images count = " + size);
		return size;
	}

	public Object getItem(final int position) {
		return null;
	}

	public long getItemId(final int position) {
		return 0;
	}

	public View getView(final int position, View convertView,
			final android.view.ViewGroup parent) {
		if (convertView == null) {
			Logger.d("debug", "convertView new new !!");
			this.holder = new DestinationActivity$NavigationGalleryAdapter$Holder(this);
			convertView = LayoutInflater.from(this.activity.hostActivity)
					.inflate(R.layout.destination_item_gallery_view, null);
			this.holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			this.holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			convertView.setTag(this.holder);
		} else {
			this.holder = (DestinationActivity$NavigationGalleryAdapter$Holder) convertView
					.getTag();
		}
		// id combining the list row and the image index, used in view tags
		final int viewId = this.position * 1000 + position;
		// For list row 3 and image 7, viewId is 3007 and the tags are "iv3007" and "pb3007". Ids
		// are distinct across rows only while the image index stays below 1000.
		this.holder.imageView.setTag(this.imageTagPrefix + viewId);
		this.holder.progressBar.setTag(this.progressTagPrefix + viewId);
		// Resets progress because a reused cell may still show an earlier download's progress.
		this.holder.progressBar.setProgress(0);

		final NetDestinationV2.Image image = (NetDestinationV2.Image) this.images
				.get(position);
		// With a null or empty URL, no image is set and nothing is requested.
		if (image.url != null && !image.url.isEmpty()) {

			if (this.imageStorage.hasImage(image.url)) {
				this.holder.progressBar.setVisibility(View.GONE);
				this.holder.imageView.setImageBitmap(this.imageStorage
						.getImage(image.url));
			} else {
				// The placeholder and progress bar stay up until ImageLoadHandler receives the
				// finished message for this viewId.
				this.holder.imageView.setImageResource(R.drawable.background);
				this.holder.progressBar.setVisibility(View.VISIBLE);
				// A new download under this viewId starts only when attachRequest returns false.
				if (!this.imageStorage.attachRequest(image.url, viewId)) {
					this.imageStorage.loadImage(image.url, this.loadCallback, viewId);
				}
			}
		}

		// start loading the neighbouring images in advance
		if (position < this.getCount() - 1) {
			// The neighbour is requested under viewId + 1, the id getView will compute for that
			// cell. Its result therefore lands on that cell's tags if the cell exists when the
			// result arrives.
			final NetDestinationV2.Image nextImage = (NetDestinationV2.Image) this.images
					.get(position + 1);
			if (nextImage.url != null
					&& !nextImage.url.isEmpty()
					&& !this.imageStorage.hasImage(nextImage.url)
					&& !this.imageStorage.attachRequest(nextImage.url,
							viewId + 1)) {
				this.imageStorage.loadImage(nextImage.url,
						this.loadCallback, viewId + 1);
			}
		}

		// The previous image is preloaded the same way, under viewId - 1.
		if (position > 0) {
			final NetDestinationV2.Image previousImage = (NetDestinationV2.Image) this.images
					.get(position - 1);
			if (previousImage.url != null
					&& !previousImage.url.isEmpty()
					&& !this.imageStorage.hasImage(previousImage.url)
					&& !this.imageStorage.attachRequest(previousImage.url,
							viewId - 1)) {
				this.imageStorage.loadImage(
						previousImage.url, this.loadCallback,
						viewId - 1);
			}
		}

		return convertView;
	}

	static class ImageLoadHandler extends Handler {
		final DestinationActivity$NavigationGalleryAdapter adapter;

		ImageLoadHandler(
				final DestinationActivity$NavigationGalleryAdapter adapter) {
			
			this.adapter = adapter;
		}

		/**
		 * Messages arrive with arg1 2 for progress, where obj is an Integer, and arg1 1 for a
		 * finished load, where obj is a Bitmap. arg2 carries the viewId. When no cell in the
		 * gallery carries the tag, for example because it was reused for another id,
		 * findViewWithTag returns null and the update is dropped.
		 */
		public void handleMessage(final Message msg) {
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
					// A null bitmap leaves the placeholder in place, but the progress bar below is
					// still hidden.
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

	static class ImageLoadCallback implements
			ImageStorage.LoadImageCallback {
		final DestinationActivity$NavigationGalleryAdapter adapter;

		ImageLoadCallback(
				final DestinationActivity$NavigationGalleryAdapter adapter) {	
			this.adapter = adapter;
		}

		/**
		 * The arg1 codes set here must match the ones ImageLoadHandler checks. Sending through the
		 * handler moves the view update onto the handler's thread.
		 */
		public void onProgress(final int progress, final int imageId) {
			final Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = imageId;
			msg.obj = Integer.valueOf(progress);
			this.adapter.handler.sendMessage(msg);
		}

		/**
		 * The bitmap travels in msg.obj, and imageId, the viewId the load was requested under,
		 * travels in arg2.
		 */
		public void onImageLoaded(final Bitmap bitmap, final int imageId) {
			final Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = imageId;
			msg.obj = bitmap;
			this.adapter.handler.sendMessage(msg);
		}
	}

}
