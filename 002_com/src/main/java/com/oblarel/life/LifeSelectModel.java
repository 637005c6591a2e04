/*
 * Loads the device gallery for the picker and holds the current selection. requestImages stores
 * the callback and starts a worker thread that queries all images, then the camera album, then
 * every other bucket. Each ImageList is registered in imageLists, and results are posted to the
 * main thread, where the callback receives them and the cursor is closed. The cancelled flag is
 * checked between steps so a load can stop early. getAlbumImages serves registered lists back by
 * bucket id, and release prunes old drafts and reports how many remain.
 */
package com.oblarel.life;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.BitmapManager;
import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageList;
import com.oblarel.gallery.ImageManager;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeSelectModel implements ILifeSelectModel{

    private Context context;
    private ImageAlbumRequestCallback callback;
    /**
     * Read by the worker between queries; volatile so a change made on another thread is seen
     * there.
     */
    volatile boolean cancelled = false;
    private static final String cameraBucketName = ImageManager.BUCKET_NAME;
    /**
     * Bound to the looper of the thread that builds the model, so every posted result runs there.
     */
    Handler mainHandler = new Handler();
    private Thread loadThread;
    /**
     * Every list queried so far. It is guarded by its own lock because the worker adds to it while
     * the main thread searches it in getAlbumImages.
     */
    private ArrayList<ImageList> imageLists = new ArrayList<ImageList>();
    /**
     * The selection, shared by reference with callers and replaceable through setCheckedImage.
     */
    private List<Image> checkedImages = new ArrayList<Image>();

    public LifeSelectModel(Context context){
        this.context = context;
    }

    @Override
    public int getSelectedCount() {
        return checkedImages == null ? 0 : checkedImages.size();
    }

    @Override
    public List<Image> getCheckedImages() {
        return checkedImages;
    }

    /**
     * Appends the image without checking for duplicates, creating the list if it is null, and
     * returns the add result.
     */
    @Override
    public boolean isImageChecked(Image image) {
        if(checkedImages == null){
            checkedImages = new ArrayList<>();
        }
        return checkedImages.add(image);
    }

    /**
     * Removes the first image with the given id and returns true; returns false when none matches
     * or the list is null.
     */
    @Override
    public boolean isImageIdChecked(long imageId) {
        if(checkedImages == null){
            return false;
        }
        for(int i = 0; i < checkedImages.size(); i++){
            Image ckImage = checkedImages.get(i);
            if(ckImage.getId() == imageId){
                checkedImages.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears cancelled, then creates the named worker thread and registers it with BitmapManager
     * for decoding before starting it.
     */
    private void startLoading() {
        cancelled = false;
        loadThread = new Thread("LifeSelectModel Worker") {
            @Override
            public void run() {
                loadAll();
            }
        };
        BitmapManager.getInstance().allowThreadDecoding(loadThread);
        loadThread.start();
    }

    /**
     * The order sets the picker order: the all-images item is posted first, then the camera album,
     * then the other buckets, and the storage check runs last.
     */
    private void loadAll() {
        ArrayList<Item> queue = new ArrayList<Item>();

        loadAllImages(queue);
        if (cancelled) return;

        loadAlbums(queue);
        if (cancelled) return;

        loadBuckets(queue);
        if (cancelled) return;

        checkStorage();
    }

    /**
     * Queries with no bucket id, which gives the list getAlbumImages returns for an empty album
     * id. A non-empty result becomes an Item of type 0, covered by its first image, and is sent
     * through onUpdateItem before onResultImageList. An empty result is still sent so the fragment
     * can show its no-photo state.
     */
    private void loadAllImages(ArrayList<Item> queue) {
        final ImageList allImages = queryImageList(1, null,
                context.getContentResolver());
        if (cancelled) {
            allImages.getCursor().close();
            return;
        }

        if (!allImages.isEmpty()) {
            final Item item = new Item(0,
                    null,
                    context.getResources().getString(R.string.tv_all),
                    allImages.getImageAt(0), allImages.getCount());
            queue.add(item);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && context != null) {
                        callback.onUpdateItem(item);
                        callback.onResultImageList(allImages);
                        allImages.getCursor().close();
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && context != null) {
                        callback.onResultImageList(allImages);
                    }
                    allImages.getCursor().close();
                }
            });
        }
    }

    /**
     * Makes the camera bucket its own Item of type 2, named from tv_albums; nothing is posted when
     * it is empty.
     */
    private void loadAlbums(ArrayList<Item> queue) {
        final ImageList albums = queryImageList(1,
                ImageManager.BUCKET_NAME, context.getContentResolver());
        if (cancelled) {
            albums.getCursor().close();
            return;
        }
        if (!albums.isEmpty()) {
            final Item albumItem = new Item(2,
                    ImageManager.BUCKET_NAME,
                    context.getResources().getString(R.string.tv_albums),
                    albums.getImageAt(0), albums.getCount());
            queue.add(albumItem);
            // Calls getImageAt for each index here on the worker thread, before the list is
            // posted.
            for (int i = 0; i < albums.getCount(); i++) {
                albums.getImageAt(i);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && context != null) {
                        callback.onUpdateItem(albumItem);
                        albums.getCursor().close();
                    }
                }
            });
        }
    }

    /**
     * Makes one Item of type 5 per remaining bucket, named by the map value. Null ids are skipped,
     * and so is the camera bucket, which loadAlbums already covers.
     */
    private void loadBuckets(ArrayList<Item> queue) {
        HashMap<String, String> bucketList = ImageManager.getBucketIds(
                context.getContentResolver(), ImageManager.INCLUDE_IMAGES);
        if (cancelled) {
            return;
        }
        for (Map.Entry<String, String> entry : bucketList.entrySet()) {
            final String bucketId = entry.getKey();
            if (bucketId == null) {
                continue;
            }
            if (bucketId.equals(cameraBucketName)) {
                continue;
            }
            final ImageList bucket = queryImageList(1,
                    bucketId, context.getContentResolver());
            if (cancelled) {
                bucket.getCursor().close();
                return;
            }

            for (int i = 0; i < bucket.getCount(); i++) {
                bucket.getImageAt(i);
            }
            final Item bucketItem = new Item(5, bucketId,
                    entry.getValue(), bucket.getImageAt(0), bucket.getCount());
            queue.add(bucketItem);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && context != null) {
                        callback.onUpdateItem(bucketItem);
                        bucket.getCursor().close();
                    }
                }
            });
        }
    }

    /**
     * Free bytes are free blocks times block size, computed in long. Below 2 MiB (2,097,152 bytes)
     * onLowStorage is posted; for example, 400 blocks of 4096 bytes give 1,638,400.
     */
    private void checkStorage() {
        String storage = Environment.getExternalStorageDirectory().toString();
        StatFs fs = new StatFs(storage);
        long available = fs.getAvailableBlocks() * (long) fs.getBlockSize();
        if (available < 1024 * 1024 * 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLowStorage();
                }
            });
        }
    }

    private void onLowStorage() {

    }

    /**
     * Records every list made here so getAlbumImages can find it later by bucket id.
     */
    private ImageList queryImageList(int mediaTypes, String bucketId,
                                     ContentResolver cr) {
        ImageList list = ImageManager.makeImageList(cr, ImageManager.DataLocation.ALL,
                mediaTypes, 1, bucketId);
        synchronized (imageLists) {
            imageLists.add(list);
        }
        return list;
    }

    @Override
    public void requestImages(ImageAlbumRequestCallback callback) {
        this.callback = callback;
        startLoading();
    }

    /**
     * Needs the callback set by requestImages, because a positive count is reported through it
     * immediately. For a logged-in user, draft files last changed longer ago than
     * Utility.monthMillis are deleted and the rest counted; when none remain, nothing is reported.
     */
    @Override
    public void release() {
        UserCenter userCenter = UserCenter.getInstance(context);
        User user = userCenter.getUser();
        if(user != null){
            File draftDirectory = new File(LocalCache.DRAFT_PATH + user.id);
            long curTime = System.currentTimeMillis();
            if(draftDirectory.exists()){
                List<File> draftList = new ArrayList<>();
                for(File draftFile : draftDirectory.listFiles()){
                    if(curTime - draftFile.lastModified() > Utility.monthMillis)
                        draftFile.delete();
                    else
                        draftList.add(draftFile);
                }
                if (draftList.size() > 0) {
                    callback.onDraftNum(draftList.size());
                    draftList.clear();
                }
            }
        }
    }

    /**
     * Returns the first registered list whose bucket id matches; an empty or null id matches the
     * list made with no bucket. Null means no match yet, for example before the worker has queried
     * that bucket.
     */
    @Override
    public ImageList getAlbumImages(@NonNull String albumId) {
        synchronized (imageLists) {
            for(ImageList imageList : imageLists){
                if(TextUtils.isEmpty(albumId) && TextUtils.isEmpty(imageList.getBucketId()))
                    return imageList;
                if(!TextUtils.isEmpty(albumId) && albumId.equals(imageList.getBucketId()))
                    return imageList;
            }
        }
        return null;
    }

    /**
     * Empties the shared selection list in place, so any caller holding it sees it empty too.
     */
    @Override
    public void reset() {
        if(checkedImages != null)
            checkedImages.clear();
    }

    /**
     * Keeps the given list itself as the selection, so later changes through either reference
     * affect both.
     */
    @Override
    public void setCheckedImage(List<Image> imageList) {
        this.checkedImages = imageList;
    }

    /**
     * Picker entry: type code (0 all images, 2 camera album, 5 other bucket), bucket id (null for
     * all images), display name, first image as cover, and image count.
     */
    public class Item {
        public final int type;
        public final String bucketId;
        public final String name;
        public final Image cover;
        public final int count;

        public Item(int type, String bucketId, String name, Image cover, int count) {
            this.type = type;
            this.bucketId = bucketId;
            this.name = name;
            this.cover = cover;
            this.count = count;
        }
    }

    /**
     * 用于异步加载相机页面数据
     */
    public interface ImageAlbumRequestCallback {
        /**
         * 加载一个数据
         */
        void onUpdateItem(LifeSelectModel.Item item);

        /**
         * Receives the all-images list, possibly empty; its cursor is closed right after this
         * returns.
         */
        void onResultImageList(ImageList imageList);

        /**
         * Called from release with the number of drafts kept, and only when that number is above
         * zero.
         */
        void onDraftNum(int num);
    }
}
