/*
 * Lists photo albums with a cover thumbnail and a photo count, and passes the chosen album to
 * ImageGalleryActivity. onStart builds a fresh adapter and starts a worker thread. The worker
 * queries the combined all-photos bucket, then the other buckets, and posts each Item to uiHandler
 * so the adapter grows on the UI thread; last it checks free storage. onStop cancels the worker
 * through the shared cancelled flag, waits for it, clears the adapter and releases every queried
 * ImageList. One ImageFetcher loads all covers.
 */
package com.oblarel.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.gallery.BitmapManager;
import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageCache;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.gallery.ImageList;
import com.oblarel.gallery.ImageManager;
import com.oblarel.gallery.RecyclingImageView;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhotoManagerActivity extends BaseActivity {

	private ListView albumList;
	private ImageButton backButton;
	private TextView titleView;
	private GalleryPickerAdapter galleryAdapter;

    /**
     * Worker results are posted here so adapter changes happen on the UI thread.
     */
    Handler uiHandler = new Handler();
	private Thread loadThread;
	/**
	 * The UI thread writes this, and the worker reads it between queries; volatile makes each
	 * write visible to the worker.
	 */
	volatile boolean cancelled = false;

	private static final String allBucketId = ImageManager.ALL_BUCKET_ID;
	/**
	 * Every list queryImageList creates, kept so releaseImageLists can free all of them on cancel.
	 */
	ArrayList<ImageList> imageLists = new ArrayList<ImageList>();
	private ImageFetcher imageFetcher;
	private int thumbnailSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerypicker);

		albumList = (ListView)findViewById(R.id.lvGrallery);
		backButton = (ImageButton)findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_title_choose_albums);

		setupListeners();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// Set the memory cache size to 10%.
		cacheParams.setMemCacheSizePercent(0.1f);

		// One size is used for the fetcher and for both decode dimensions, so covers load as
		// squares.
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_cover_size);
		imageFetcher = new ImageFetcher(this, thumbnailSize);
		imageFetcher.setLoadingImage(R.drawable.photo_placeholder);
		imageFetcher.init(thumbnailSize, thumbnailSize, cacheParams);
	}

	private void setupListeners() {
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			@Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Reuses the launching intent, so the caller's extras reach ImageGalleryActivity
				// along with bucket_id; flagged callers get a result, which onActivityResult
				// passes back.
				Item item = galleryAdapter.items.get(position);
				Intent extra = getIntent();
				extra.setClass(PhotoManagerActivity.this,ImageGalleryActivity.class);
				extra.putExtra("bucket_id", item.bucketId);

				if(extra.getBooleanExtra("from_details", false)){
					PhotoManagerActivity.this.startActivityForResult(extra, 200);
				} else if(extra.getBooleanExtra("key_from_Life_story", false)){
					extra.putExtra("key_from_Life_story", true);
					PhotoManagerActivity.this.startActivityForResult(extra, 2001);
				} else {
					PhotoManagerActivity.this.startActivity(extra);
				}
            }
        });

		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
			@Instrumented
            public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
            }
        });
	}

	/**
	 * A new adapter is needed on each start, because onStop clears the old one and drops it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		galleryAdapter = new GalleryPickerAdapter(getLayoutInflater());
		albumList.setAdapter(galleryAdapter);
		startLoading();
	}

	private void startLoading() {
		cancelled = false;
        loadThread = new Thread("GalleryPicker Worker") {
			@Override
            public void run() {
				loadGalleries();
			}
		};
		// Registers the worker with BitmapManager so it may decode; cancelLoading revokes this.
		BitmapManager.getInstance().allowThreadDecoding(loadThread);
		loadThread.start();
	}

	/**
	 * The cancelled checks let the worker stop between slow media queries once onStop asks.
	 */
	private void loadGalleries() {
		ArrayList<Item> cachedItems = new ArrayList<Item>();
		addAllAlbum(cachedItems);
        if (cancelled) return;

		collectAlbums(cachedItems);
        if (cancelled) return;

		checkStorage();
	}

	private void collectAlbums(ArrayList<Item> cachedItems) {
		// Maps bucket id to display name; null ids and the all-photos id are skipped because
		// addAllAlbum already added that album.
		HashMap<String, String> tmp = ImageManager.getBuckets(getContentResolver(),ImageManager.IMAGE_SOURCE);
		if(cancelled) return;
		Set<Map.Entry<String, String>> entrys = tmp.entrySet();
		for(Map.Entry<String, String> entry:entrys){
			final String bucketId = entry.getKey();
			if(bucketId == null || bucketId.equals(allBucketId)){
				continue;
			}
			ImageList imageList = queryImageList(1, bucketId, getContentResolver());

			if(cancelled) return;
			final Item item;
            // Image 0 becomes the cover and the count is the list size; the cursor is closed after
            // the item is posted.
            item = new Item(5, bucketId, entry.getValue(), imageList.getImageAt(0), imageList.getCount());
			cachedItems.add(item);

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					addItemOnUi(item);
				}
			});

			imageList.getCursor().close();
		}
	}

    /**
     * Any OK result from the gallery goes back to this activity's caller, and this list closes
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void checkStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();

		StatFs stat;
		try {
			stat = new StatFs(storageDirectory);
		} catch (IllegalArgumentException e) {
			// Storage is unmounted or unreadable, so there is nothing to measure.
			return;
		}
		// Both factors are widened to long before multiplying, so the product cannot overflow int.
		// Example: 400 free blocks of 4096 bytes give 1,638,400, below 2,097,152, so onLowStorage
		// is posted.
		long remaining = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		if (remaining < 2097152L) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					onLowStorage();
				}
			});
		}
	}

	private void onLowStorage() {
	}

	private void addAllAlbum(ArrayList<Item> cachedItems) {
		// The all-photos album is added, titled tv_albums, only when it has an image; its cursor
		// is closed only in that case.
		ImageList imageList = queryImageList(1, ImageManager.ALL_BUCKET_ID, getContentResolver());
		if(cancelled) return;
		if(!imageList.isEmpty()){
			final  Item item;
			item = new Item(2, ImageManager.ALL_BUCKET_ID, getResources().getString(R.string.tv_albums) , imageList.getImageAt(0), imageList.getCount());
			cachedItems.add(item);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					addItemOnUi(item);
				}
			});
			imageList.getCursor().close();
		}
	}

	private ImageList queryImageList(int type, String bucketId, ContentResolver cr) {
		// Registering before returning lets the list be released even when the caller stops early.
		ImageList imageList = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL,type, 2, bucketId);
		imageLists.add(imageList);
		return imageList;
	}

	class GalleryPickerAdapter extends BaseAdapter {
		ArrayList<Item> items = new ArrayList<Item>();
		LayoutInflater inflater;
		GalleryPickerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public void addItem(Item item) {
			items.add(item);
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gallery_picker_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.thumbnail);
				convertView.setTag(holder);

				// The first inflated row's padding becomes the base; a top of 0 means not yet
				// read. Example: a top of 8 gives the first row 16; the last row doubles its
				// bottom, and a single row gets only the doubled top.
				if (paddingTop == 0) {
					paddingLeft = convertView.getPaddingLeft();
					paddingRight = convertView.getPaddingRight();
					paddingTop = convertView.getPaddingTop();
					paddingBottom = convertView.getPaddingBottom();
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				convertView.setPadding(paddingLeft, paddingTop * 2, paddingRight, paddingBottom);
			} else if (position == items.size() - 1) {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom * 2);
			} else {
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			final Item item = items.get(position);
			String title = item.title;
			holder.titleView.setText(title);
			holder.countView.setText(getString(R.string.tv_photo_count, item.count));
			Image cover = item.cover;
			if (cover != null) {
				imageFetcher.loadImage(Long.valueOf(cover.id), holder.thumbnail);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView countView;
			ImageView thumbnail;
		}

		private ViewHolder holder;
		private int paddingLeft;
		private int paddingRight;
		private int paddingTop;
		private int paddingBottom;

	}

	/**
	 * Album entry built on the worker and read on the UI thread; this code uses type 2 for
	 * all-photos and 5 for other buckets.
	 */
	static class Item {
		public final int type;
		public final String bucketId;
		public final String title;
		public final Image cover;
		public final int count;
		public Item(int type, String bucketId, String title, Image cover, int count) {
			this.type = type;
			this.bucketId = bucketId;
			this.title = title;
			this.cover = cover;
			this.count = count;
		}
	}

	/**
	 * Reached only through uiHandler posts; refreshes the list after each addition.
	 */
	private void addItemOnUi(Item item) {
		galleryAdapter.addItem(item);
		galleryAdapter.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

    /**
     * Makes pending thumbnail work end early and flushes the cache; onResume turns loading back
     * on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    /**
     * cancelLoading still clears galleryAdapter, so the field is nulled only afterwards, and the
     * cache closes last.
     */
    @Override
	public void onStop() {
		super.onStop();
		cancelLoading();
		galleryAdapter = null;
		albumList.setAdapter(null);
		imageFetcher.closeCache();
	}

	/**
	 * Sets cancelled and joins the worker, so nothing is posted after it; only then are queued
	 * messages removed and the adapter emptied. An interrupt just skips the wait; with no thread
	 * nothing happens.
	 */
	private void cancelLoading() {
		if (loadThread != null) {
			BitmapManager.getInstance().cancelThreadDecoding(loadThread);
			ContentResolver cr = getContentResolver();
			MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, -1L);
			cancelled = true;
			try {
				// Wait until the thread is finished.
				loadThread.join();
			} catch (InterruptedException ex) {
				// Drop through
			}
			loadThread = null;

			uiHandler.removeMessages(0);

			galleryAdapter.clear();
			galleryAdapter.refresh();
			releaseImageLists();
		}
	}

	private void releaseImageLists() {
		for (ImageList list : imageLists) {
			list.release();
		}
		imageLists.clear();
	}
}
