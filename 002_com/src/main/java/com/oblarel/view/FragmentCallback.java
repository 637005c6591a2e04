package com.oblarel.view;

/**
 * Lets a fragment hand the tags the user selected back to its host.
 */
public interface FragmentCallback {
  public void markSelectedTags(int[] selectedTags);
}
