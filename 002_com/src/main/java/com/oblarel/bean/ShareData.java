package com.oblarel.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Only imagePath can be set from outside. The other fields have no accessors here.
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
    

}
