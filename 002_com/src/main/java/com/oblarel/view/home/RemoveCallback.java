/*
 * Single-method callback that receives an integer count through onRemove.
 */
package com.oblarel.view.home;

public interface RemoveCallback {
    void onRemove(int removedCount);
}
