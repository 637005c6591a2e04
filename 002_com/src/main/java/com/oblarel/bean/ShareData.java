/*
 * Carries the text, link and images for one share action and is Serializable. getImageUrl returns
 * the path given to setImagePath, while title, content, url and both bitmaps have no setter in
 * this class.
 */
package com.oblarel.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Only imagePath can be set from outside; the other fields are read through the getters.
 */
public class ShareData implements Serializable{

    private String imagePath;
    private String content;
    private String title;
    private String url;
    private Bitmap bitmap;
    private Bitmap defaultBitmap;

    
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    


    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imagePath;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public Bitmap getThumb() {
        return defaultBitmap;
    }
}
