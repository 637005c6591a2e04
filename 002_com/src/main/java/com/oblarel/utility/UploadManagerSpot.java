/*
 * Keeps one eagerly created shared holder for the state of a spot upload: the trip, draft path,
 * share URL, preview items, key-value maps and an observer with progress, failure and share-URL
 * callbacks. Its list and maps are wrapped as synchronized collections, while the plain fields
 * have no locking.
 */
package com.oblarel.utility;

import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.net.bean.NetTrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManagerSpot {
    private static UploadManagerSpot instance = new UploadManagerSpot();
    private NetTrip netTrip;
    private String shareUrl;
    private String draftPath;
    /**
     * The list object is never replaced, so a reference obtained from getPreviewItems keeps seeing
     * later contents. Iterating it still needs a lock on the list itself.
     */
    private List<ISpotPreviewItem> previewItems = Collections.synchronizedList(new ArrayList<ISpotPreviewItem>());
    private Map<String, String> uploadParams = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> uploadResults = Collections.synchronizedMap(new HashMap<String, String>());
    private UploadManagerSpot.UploadObserver uploadObserver;

    private UploadManagerSpot() {
    }

    public String getDraftPath() {
        return this.draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public NetTrip getNetTrip() {
        return this.netTrip;
    }

    public void setNetTrip(NetTrip netTrip) {
        this.netTrip = netTrip;
    }

    public List<ISpotPreviewItem> getPreviewItems() {
        return this.previewItems;
    }

    public void setmTask(List<ISpotPreviewItem> task) {
        // Replaces the contents in place rather than the list, so references handed out earlier
        // stay valid. clear and addAll are two separate synchronized steps.
        this.previewItems.clear();
        this.previewItems.addAll(task);
    }

    public static UploadManagerSpot getInstance() {
        return instance;
    }

    public void setmObServer(UploadManagerSpot.UploadObserver uploadObserver) {
        this.uploadObserver = uploadObserver;
    }

    /**
     * Callbacks for upload progress, a failure code and the resulting share URL.
     */
    public interface UploadObserver {
        void onUploadChanged(int progress);

        void onUploadFailType(int failType);

        void onShareUrl(String shareUrl);
    }
}
