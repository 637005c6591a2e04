/*
 * Sends taps on web links in a TextView to an in-app web view screen and passes every other touch
 * to the platform link handling. getInstanceWithContext always hands out one shared instance, so
 * the press time it keeps is shared by every widget that uses it.
 */
package com.oblarel.view.controller;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.oblarel.view.WebViewActivity;

public class CustomLinkMovementMethod extends LinkMovementMethod {
	
	private static CustomLinkMovementMethod instance = new CustomLinkMovementMethod();
    /**
     * Static and shared by every widget using the single instance. Each getInstanceWithContext
     * call replaces it with the application context; activities start from the widget's context.
     */
    private static Context context;
    /**
     * Time of the latest ACTION_DOWN. On ACTION_UP, a press held 500 ms or longer is consumed, and
     * it neither opens a link nor reaches the parent handler.
     */
    private long lastDownTime = 0;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) { 
		int action = event.getAction(); 
		if (action == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis();
        }

		if (action == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastDownTime >= 500) {
                return true;
            }
			
			int x = (int) event.getX(); 
			int y = (int) event.getY(); 
	
			// Converts the touch point into layout coordinates by removing the padding and adding
			// the scroll, then finds the line and the character offset under the finger.
			x -= widget.getTotalPaddingLeft(); 
			y -= widget.getTotalPaddingTop(); 
	
			x += widget.getScrollX(); 
			y += widget.getScrollY(); 
	
			Layout layout = widget.getLayout(); 
			int line = layout.getLineForVertical(y); 
			int off = layout.getOffsetForHorizontal(line, x); 
	
			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class); 
			if (link.length != 0) { 
				String url = link[0].getURL(); 
				// Only a URL starting with http opens WebViewActivity, with the address and
				// isLoadJS set to true. Any other span, or no span, falls through to the parent
				// handler.
				if(url.startsWith("https") || url.startsWith("http")) { 
                    Intent intent = new Intent();
					intent.setClass(widget.getContext(), WebViewActivity.class);
					intent.putExtra("isLoadJS", true);
					intent.putExtra("url", url);
					widget.getContext().startActivity(intent);
					return true; 
				} 
			} 
		}
		return super.onTouchEvent(widget, buffer, event); 
	}
	
	public static MovementMethod getInstanceWithContext(Context __context) {
        context = __context.getApplicationContext();
		return instance;
	}
}
