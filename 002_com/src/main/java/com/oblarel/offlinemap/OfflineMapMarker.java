package com.oblarel.offlinemap;

import android.content.res.Resources;
import android.graphics.NinePatch;
import android.util.DisplayMetrics;

import com.renvinor.ui.Label;

/**
 * The label of a place on the offline map: its name and description, shown in a bubble with the place's picture
 * from the downloaded files.
 */
public class OfflineMapMarker extends Label {

    private final DisplayMetrics displayMetrics;
    private final Resources resources;
    private NinePatch background;
    private String url;

    public OfflineMapMarker(String title, String description, DisplayMetrics displayMetrics, Resources resources) {
        super(title, description);
        this.displayMetrics = displayMetrics;
        this.resources = resources;
    }

    /** The bubble drawn behind the texts. */
    public void setBackground(NinePatch background) {
        this.background = background;
    }

    /** Path of the place's picture. */
    public void setUrl(String url) {
        this.url = url;
    }
}
