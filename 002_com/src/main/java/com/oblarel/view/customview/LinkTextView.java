/*
 * A TextView that can report only link taps as consumed. LocalLinkMovementMethod finds the
 * ClickableSpan under a down or up event, selects it on down, clicks it on up and sets the view's
 * linkClicked flag. onTouchEvent clears that flag before each event and, while consumeLinkClick is
 * true, returns it instead of the base result, so touches off links are left unconsumed. The flag
 * is only set when this movement method is installed on the view.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView{
	
	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
	       /**
	        * Created lazily on the first getInstance call and shared by every view that uses it.
	        */
	       static LocalLinkMovementMethod instance;

	         public static LocalLinkMovementMethod getInstance() {
	               if (instance == null)
	                   instance = new LocalLinkMovementMethod();

	             return instance;
	         }

	        @Override
	         public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	               int action = event.getAction();

	               if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	                      int x = (int) event.getX();
	                     int y = (int) event.getY();

	                     // Converts the touch point to layout coordinates by subtracting padding
	                     // and then adding scroll. For example, touch x 120 with 16 px of left
	                     // padding and no scroll gives 104.
	                     x -= widget.getTotalPaddingLeft();
	                     y -= widget.getTotalPaddingTop();

	                     x += widget.getScrollX();
	                     y += widget.getScrollY();

	                     Layout layout = widget.getLayout();
	                     int line = layout.getLineForVertical(y);
	                     int off = layout.getOffsetForHorizontal(line, x);

	                     // A zero-width range at the touched offset returns the spans covering
	                     // that position, and only the first one is used.
	                     ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

	                     if (link.length != 0) {
	                            if (action == MotionEvent.ACTION_UP) {
	                                   link[0].onClick(widget);
	                              } else if (action == MotionEvent.ACTION_DOWN) {
	                                   Selection.setSelection(buffer,
	                                              buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
	                              }
	                            if (widget instanceof LinkTextView) {
		                               ((LinkTextView) widget).linkClicked = true;
		                          }
	                           return true;
	                         } else {
	                               // Off a link, the selection is cleared and Touch still handles
	                               // scrolling, but false is returned.
	                               Selection.removeSelection(buffer);
	                               Touch.onTouchEvent(widget, buffer, event);
	                               return false;
	                         }
	                    }
	              return Touch.onTouchEvent(widget, buffer, event);
	         }
	    }
	
	/**
	 * When true, onTouchEvent reports an event as consumed only if it hit a link.
	 */
	boolean consumeLinkClick = true; 
	boolean linkClicked;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset on every event, because only the movement method sets it, during
		// super.onTouchEvent.
		linkClicked = false;
		boolean ret = super.onTouchEvent(event);
		if (consumeLinkClick) {
			return linkClicked;
		}
		return ret;
	}

}
