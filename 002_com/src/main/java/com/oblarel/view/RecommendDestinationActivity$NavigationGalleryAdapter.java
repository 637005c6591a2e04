/*
 * Binds a looping gallery of destination images, where each item shows either its bitmap or a
 * progress bar while ImageStorage loads it. getView gives each item a numeric tag built from the
 * group index and the real position. It writes prefixed forms of that tag onto the image and
 * progress views, and it starts loads for the item and its two neighbours. ImageLoadCallback turns
 * progress and completion callbacks into Messages for UiHandler. UiHandler finds the matching
 * views in the gallery by tag string, so results whose view has since been rebound to another tag
 * find nothing and are dropped.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblarel.R;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.utility.Logger;
import com.oblarel.view.base.LoopGalleryAdapter;
import com.oblarel.view.customview.NavigationGallery;

import java.util.List;

public class RecommendDestinationActivity$NavigationGalleryAdapter extends
		LoopGalleryAdapter {
	/**
	 * Row position of the owning list item. getView multiplies it by 1000, so galleries in
	 * different rows produce different tags as long as each has fewer than 1000 images.
	 */
	public int groupIndex;
	/**
	 * Holds NetDestinationV2.Image elements and is assigned by the owner before
	 * notifyDataSetChanged. While it is null, getRealCount reports 0.
	 */
	public List images;
	public String imageTagPrefix;

	public String progressTagPrefix;
	private ImageStorage imageStorage;
	/**
	 * Reassigned on every getView call, so it only refers to the item currently being bound.
	 */
	private RecommendDestinationActivity$NavigationGalleryAdapter$Holder holder;
	/**
	 * Built in the constructor on the thread that creates the adapter, so messages from
	 * ImageLoadCallback are handled on that thread's Looper.
	 */
	Handler uiHandler;
	private ImageStorage.LoadImageCallback loadCallback;
	public NavigationGallery gallery;
	final RecommendDestinationActivity activity;

	public RecommendDestinationActivity$NavigationGalleryAdapter(RecommendDestinationActivity activity,
			NavigationGallery galleryView, int paddingLeft, int paddingRight) {
		super(galleryView);
		this.activity = activity;
		this.imageTagPrefix = "iv";
		this.progressTagPrefix = "pb";

		this.uiHandler = new UiHandler(
				this);

		this.loadCallback = new ImageLoadCallback(
				this);

		this.gallery = galleryView;
		// Sizes the gallery to the screen width minus the row's side padding, with a height of
		// half that width. For example, 1080 - 30 - 30 gives 1020 wide by 510 high.
		int width = activity.screenWidth - paddingLeft - paddingRight;
		this.gallery.getLayoutParams().height = (width / 2);
		this.gallery.getLayoutParams().width = width;
		this.imageStorage = new ImageStorage(activity.hostActivity);
		// For offline destinations, the storage is given the activity id as its offline map
		// directory before any load starts.
		if (activity.type.equals("offline")) {
			this.imageStorage.setOfflineMapDir(activity.id);
		}

	}

	@Override
	public int getRealCount() {
		int count = this.images == null ? 0 : this.images.size();
		Logger.debug("debug", "images count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		NetDestinationV2.Image image = (NetDestinationV2.Image) this.images.get(position);
		return image.name;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Logger.debug("debug", "convertView new new !!");
			this.holder = new RecommendDestinationActivity$NavigationGalleryAdapter$Holder(
					this);
			convertView = LayoutInflater
					.from(this.activity.hostActivity).inflate(
							R.layout.recommend_destination_gallery_item, null);
			this.holder.imageView = ((ImageView) convertView
					.findViewById(R.id.gallery_image_view));
			this.holder.progressBar = ((ProgressBar) convertView
					.findViewById(R.id.gallery_progress_bar));
			convertView.setTag(this.holder);
		} else {
			this.holder = ((RecommendDestinationActivity$NavigationGalleryAdapter$Holder) convertView.getTag());
		}
		// The looping gallery passes positions beyond the list size, so they are mapped back to an
		// index into images.
		int realPosition = getRealPosition(position);
		// For example, groupIndex 3 and realPosition 7 give tag 3007, so the views are tagged
		// "iv3007" and "pb3007". UiHandler later searches for those same strings.
		int tag = this.groupIndex * 1000 + realPosition;
		this.holder.imageView.setTag(this.imageTagPrefix + tag);
		this.holder.progressBar.setTag(this.progressTagPrefix + tag);
		// Reset because a recycled view may still show the progress of the item it held before.
		this.holder.progressBar.setProgress(0);

		String url = ((NetDestinationV2.Image) this.images.get(realPosition)).url;

		// Empty or null urls leave the recycled view's previous image in place. A cached image is
		// shown at once. Otherwise the placeholder and progress bar appear, and loadImage runs
		// only when attachRequest returns false for this url and tag.
		if ((url != null) && (!url.isEmpty())) {
			if (this.imageStorage.hasImage(url)) {
				this.holder.progressBar.setVisibility(View.GONE);
				this.holder.imageView.setImageBitmap(this.imageStorage.getImage(url));
			} else {
				this.holder.imageView.setImageResource(R.drawable.background);
				this.holder.progressBar.setVisibility(View.VISIBLE);
				if (!this.imageStorage.attachRequest(url, tag)) {
					this.imageStorage.loadImage(url, this.loadCallback, tag);
				}
			}
		}
		// Preload the neighbouring images.
		int nextPosition = getNextPosition(realPosition);
		// Neighbour loads are keyed with tag + 1 and tag - 1. Their progress and bitmaps reach a
		// view only if some view in the gallery carries that tag when the message is handled.
		url = ((NetDestinationV2.Image) this.images.get(nextPosition)).url;
		if ((url != null) && (!url.isEmpty())) {
			if ((!this.imageStorage.hasImage(url)) && (!this.imageStorage.attachRequest(url, tag + 1))) {
				this.imageStorage.loadImage(url, this.loadCallback, tag + 1);
			}
		}

		int previousPosition = getPreviousPosition(realPosition);
		url = ((NetDestinationV2.Image) this.images.get(previousPosition)).url;
		if ((url != null) && (!url.isEmpty())) {
			if ((!this.imageStorage.hasImage(url))
					&& (!this.imageStorage.attachRequest(url, tag - 1))) {
				this.imageStorage.loadImage(url, this.loadCallback, tag - 1);
			}
		}
		return convertView;
	}

	/**
	 * Applies load messages on the handler's thread. arg1 2 carries an Integer progress and arg1 1
	 * a finished Bitmap in obj, and arg2 is the numeric tag. findViewWithTag returns null for tags
	 * no view holds any more, and those updates are skipped.
	 */
	static class UiHandler extends Handler {
		final RecommendDestinationActivity$NavigationGalleryAdapter adapter;

		UiHandler(RecommendDestinationActivity$NavigationGalleryAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message message) {
			ProgressBar progressBar;

			if (message.arg1 == 2) {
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
					// A null bitmap leaves the placeholder showing, but the progress bar is still
					// hidden below.
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
				}
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		}
	}

	static class ImageLoadCallback implements ImageStorage.LoadImageCallback {
		final RecommendDestinationActivity$NavigationGalleryAdapter adapter;

		ImageLoadCallback(RecommendDestinationActivity$NavigationGalleryAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onProgress(int progress, int tag) {
			// arg1 2 lets UiHandler tell progress apart from completion. sendMessage moves the
			// update onto the handler's thread, whichever thread ImageStorage calls this on.
			Message message = new Message();
			message.arg1 = 2;
			message.arg2 = tag;
			message.obj = Integer.valueOf(progress);
			this.adapter.uiHandler.sendMessage(message);
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, int tag) {
			// arg1 1 marks completion, with the bitmap in obj and the tag in arg2, matching what
			// UiHandler reads.
			Message message = new Message();
			message.arg1 = 1;
			message.arg2 = tag;
			message.obj = bitmap;
			this.adapter.uiHandler.sendMessage(message);
			Logger.debug("debug", "message = " + tag);
		}
	}
}
