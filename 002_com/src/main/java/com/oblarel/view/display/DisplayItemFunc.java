package com.oblarel.view.display;

/**
 * The share, comment and like row that ends each spot. Its image is the first photo of the image
 * rows just above it, which a share sends.
 */
public class DisplayItemFunc extends BaseDisplayItem {

    private int commentsCount;
    private int favoriteCount;

    public DisplayItemFunc() {
        super(4);
    }

    public int getCommentCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getCollectionCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getImagePath() {
        return getFirstImg();
    }
}
