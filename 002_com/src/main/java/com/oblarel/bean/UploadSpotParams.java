/*
 * Carries the data for one file upload: token, local path, key, photo id, MD5 and pixel size.
 * Identity depends only on the key: equals compares keys ignoring case, and hashCode folds case
 * the same way, so params with keys differing only in case match in sets and maps.
 */
package com.oblarel.bean;

import java.io.Serializable;

public class UploadSpotParams implements Serializable {
    private static final long serialVersionUID = -6020499557833913486L;
    private String mToken;
    private String mFilePath;
    private String mQiNiuKey;
    private String mPhotoId;
    private String mFileMd5;
    private int mWidth;
    private int mHeight;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getQiNiuKey() {
        return mQiNiuKey;
    }

    public void setQiNiuKey(String qiNiuKey) {
        mQiNiuKey = qiNiuKey;
    }

    public String getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(String photoId) {
        mPhotoId = photoId;
    }

    /**
     * The MD5 can be set and appears in toString, but there is no getter for it.
     */
    public void setFileMd5(String fileMd5) {
        mFileMd5 = fileMd5;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public String toString() {
        // Lists path, key, photo id and MD5, leaving out the token and the size.
        return "UploadSpotParams [mFilePath=" + mFilePath + ", mQiNiuKey="
                + mQiNiuKey + ", mPhotoId=" + mPhotoId + ", mFileMd5=" + mFileMd5 + "]";
    }

    @Override
    public boolean equals(Object o) {
        // A null key on this object throws NullPointerException here.
        if (o instanceof UploadSpotParams) {
            UploadSpotParams params = (UploadSpotParams) o;
            return mQiNiuKey.equalsIgnoreCase(params.getQiNiuKey());
        }
        // Any other type falls back to identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < mQiNiuKey.length(); ) {
            int cp = mQiNiuKey.codePointAt(i);
            // Upper- then lower-casing each code point follows what equalsIgnoreCase treats as
            // equal, so equal keys hash alike: "ab" and "AB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }


}
