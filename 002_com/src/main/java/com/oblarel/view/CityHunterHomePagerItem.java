package com.oblarel.view;

/**
 * Routes tag clicks to the registered listener.
 */
public class CityHunterHomePagerItem {

	interface TagClickListener {
		void onTagSelected(String tagId, String tagName);
	}

	private TagClickListener listener;

	/**
	 * Forwards the tag's id and name unchanged to the listener.
	 */
	final void handleTagClick(String tagId, String tagName) {
		listener.onTagSelected(tagId, tagName);
	}

}
