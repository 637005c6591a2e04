/*
 * Model side of image selection: requests album images through a callback, returns an album's
 * images by name, and tracks which images are checked, by image or by id.
 */
package com.oblarel.life;

import com.oblarel.gallery.Image;
import com.oblarel.gallery.ImageList;

import java.util.List;

public interface ILifeSelectModel {
    void release();

    void reset();

    void requestImages(LifeSelectModel.ImageAlbumRequestCallback r);

    ImageList getAlbumImages(String name);

    void setCheckedImage(List<Image> checkedImages);

    boolean isImageChecked(Image image);

    boolean isImageIdChecked(long id);

    List<Image> getCheckedImages();

    int getSelectedCount();
}
