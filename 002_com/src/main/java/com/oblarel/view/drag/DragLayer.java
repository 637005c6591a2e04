package com.oblarel.view.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that takes part in the drags of a DragController. One that is set dragging takes the
 * touch stream away from its children (a list under it doesn't scroll), hands it to the
 * controller and draws the dragged picture above them, until the finger lets go.
 */
public class DragLayer extends FrameLayout {
    private DragController dragController;
    private boolean isDraging;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setIsDraging(boolean isDraging) {
        this.isDraging = isDraging;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isDraging && dragController != null) {
            // the intercepted event itself no longer reaches onTouchEvent
            dragController.onTouchEvent(this, event);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDraging && dragController != null) {
            return dragController.onTouchEvent(this, event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDraging && dragController != null) {
            dragController.drawShadow(this, canvas);
        }
    }
}
