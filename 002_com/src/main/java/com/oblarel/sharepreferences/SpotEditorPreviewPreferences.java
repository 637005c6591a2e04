package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * Spot-editor tip and guide flags plus the last photo name, kept in "spot_editor".
 */
public class SpotEditorPreviewPreferences extends PreferencesWriter {

	/**
	 * These strings are the stored key names, so renaming one loses values already saved under it.
	 */
	private static final String KEY_ADD_IMAGE_TIPS = "add_image_tips";

	private static final String KEY_HIDE_IMAGE_TIPS = "hide_image_tips";

	private static final String KEY_GUIDE_POI = "guide_poi";

    private static final String KEY_GUIDE_TRIP = "guide_trip";
    
    private static final String KEY_TAKE_PHOTO = "take_photo_name";
    
	private static SpotEditorPreviewPreferences instance;

	protected SpotEditorPreviewPreferences(Context context) {
		super(context);
	}

	public static SpotEditorPreviewPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (SpotEditorPreviewPreferences.class) {
				if (instance == null) {
					instance = new SpotEditorPreviewPreferences(context);
				}
			}
		}
		return instance;
	}

	@Override
	protected String getPreferenceName() {
		return "spot_editor";
	}

	/**
	 * Left empty, so flags persist across app updates.
	 */
	@Override
	protected void onVersionChanged(int oldVersion) {

	}

	public void setAddImageTipsFlag(boolean isShowTips) {
		putBoolean(KEY_ADD_IMAGE_TIPS, isShowTips);
	}

	public void setHideImageTipsFlag(boolean isHideTipsFlag) {
		putBoolean(KEY_HIDE_IMAGE_TIPS, isHideTipsFlag);
	}

	public void setGuidePoiFlage(boolean isGuidePoi) {
		putBoolean(KEY_GUIDE_POI, isGuidePoi);
	}

    /**
     * Writes KEY_GUIDE_TRIP, separate from the POI guide flag.
     */
    public void setGuideTripFlage(boolean isGuidePoi) {
        putBoolean(KEY_GUIDE_TRIP, isGuidePoi);
    }
    
    public void setTakePhoto(String photoName){
    	putString(KEY_TAKE_PHOTO, photoName);
    }
    
    public String getTakePhotoName(){
    	// Returns an empty string when no photo name has been stored.
    	return getString(KEY_TAKE_PHOTO, "");
    }
    
}
