package com.oblarel.sharepreferences;

import android.content.Context;

/**
 * One played flag in "video_guide". onVersionChanged is empty, so the flag persists across
 * updates.
 */
public class VideoGuidePreference extends PreferencesWriter {

	private static final String KEY_IS_PLAYED = "is_played";

	private static VideoGuidePreference instance;

	protected VideoGuidePreference(Context context) {
		super(context);
	}

	public static VideoGuidePreference getInstance(Context context) {
		if (instance == null) {
			synchronized (VideoGuidePreference.class) {
				if (instance == null) {
					instance = new VideoGuidePreference(context);
				}
			}
		}
		return instance;
	}

	@Override
	protected String getPreferenceName() {
		return "video_guide";
	}

	@Override
	protected void onVersionChanged(int oldVersion) {

	}

	public void setPlayStatus(boolean isPlayed) {
		putBoolean(KEY_IS_PLAYED, isPlayed);
	}
	
	public boolean isPlayed() {
	    // Returns false until setPlayStatus(true) is called.
	    return getBoolean(KEY_IS_PLAYED, false);
	}
}
