package com.oblarel.view.display;

import com.oblarel.bean.SpotDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of up to three of a spot's photos.
 */
public class DisplayItemImgs extends BaseDisplayItem {

    private final List<DisplayImage> images = new ArrayList<DisplayImage>();

    public DisplayItemImgs() {
        super(3);
    }

    public List<DisplayImage> getImages() {
        return images;
    }

    /**
     * One photo; a photo with a caption shows the caption mark over it.
     */
    public static class DisplayImage {

        private boolean hasDesc;
        private String url;
        private SpotDetail img;

        public void setHasDesc(boolean hasDesc) {
            this.hasDesc = hasDesc;
        }

        public boolean hasOverlay() {
            return hasDesc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public SpotDetail getImg() {
            return img;
        }

        public void setImg(SpotDetail img) {
            this.img = img;
        }

        public SpotDetail getSpotDetail() {
            return img;
        }
    }
}
