/* Stand-in for daimajia's SimpleSwipeListener (not served): a SwipeLayout listener that does nothing until a
   method is overridden. */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
