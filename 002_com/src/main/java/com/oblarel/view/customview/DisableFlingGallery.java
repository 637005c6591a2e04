/*
 * Gallery in which a fling moves exactly one item, by turning it into a D-pad key press. Touches
 * can also be passed to an optional GestureDetector before the Gallery handles them.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DisableFlingGallery extends Gallery {
	private GestureDetector gestureDetector;
	public DisableFlingGallery(Context context) {
		super(context);
	}
	public DisableFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 
           int keyCode;
           // A swipe to the right shows the previous item (DPAD_LEFT); any other fling, including
           // one with no horizontal change, shows the next item.
           if(isRightward(e1,e2)){
        	   keyCode=KeyEvent.KEYCODE_DPAD_LEFT;
           }else{
        	   keyCode=KeyEvent.KEYCODE_DPAD_RIGHT;
           }
           onKeyDown(keyCode, null);
           
           return true;
		
	}
	private boolean isRightward(MotionEvent e1, MotionEvent e2){
		if(e2.getX()>e1.getX()){
			return true;
		}else{
			return false;
		}
		
	}
	public void setOnGestureDetector(GestureDetector gestureDetector){
		this.gestureDetector=gestureDetector;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first, but its result is ignored and the Gallery still
		// handles the touch.
		if(gestureDetector!=null){
			this.gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

}
