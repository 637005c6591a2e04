package com.oblarel.view.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs one drag at a time. startDrag lifts a view out of its DragLayer (the layer hides and a
 * picture of the view follows the finger); the DragLayer that is set dragging hands the rest of
 * the touch stream here, and letting go offers the dragged thing to the drop target at that point
 * of the screen.
 */
public class DragController {
    /** The one kind of drag: the dragged thing goes where it is dropped. */
    public static final int DRAG_ACTION_DEFAULT = 0;

    /** Takes what is dropped on it. */
    public interface DropTarget {
        /** dragInfo was let go at (x, y) on the screen; true when it was taken. */
        boolean onDrop(Object dragInfo, int x, int y);
    }

    private DropTarget dropTarget;
    private boolean dragging;
    private Object dragInfo;
    private View badge;
    private DragLayer sourceLayer;
    private Bitmap shadow;
    /** Where the dragged view stood on the screen when the drag started. */
    private final int[] origin = new int[2];
    /** The first and the latest touch point of the drag, on the screen. */
    private float startX = Float.NaN;
    private float startY;
    private float lastX;
    private float lastY;

    public void setDropTarget(DropTarget dropTarget) {
        this.dropTarget = dropTarget;
    }

    /**
     * Starts dragging v: its picture follows the finger while layer, the cell it came from, is
     * hidden; badge (a view inside v that the caller has shown) is hidden again when the drag ends.
     */
    public void startDrag(View v, View badge, DragLayer layer, Object dragInfo, int dragAction) {
        this.dragInfo = dragInfo;
        this.badge = badge;
        this.sourceLayer = layer;
        v.getLocationOnScreen(origin);
        shadow = null;
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            shadow = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(shadow));
        }
        startX = Float.NaN;
        dragging = true;
        layer.setVisibility(View.INVISIBLE);
    }

    /** The touch stream of a drag as the dragging layer gets it; the drop comes with the finger's release. */
    boolean onTouchEvent(DragLayer layer, MotionEvent event) {
        if (!dragging) {
            return false;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        if (Float.isNaN(startX)) {
            startX = lastX;
            startY = lastY;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            Object info = dragInfo;
            endDrag(layer);
            if (action == MotionEvent.ACTION_UP && dropTarget != null) {
                dropTarget.onDrop(info, (int) lastX, (int) lastY);
            }
        } else {
            layer.invalidate();
        }
        return true;
    }

    private void endDrag(DragLayer layer) {
        dragging = false;
        dragInfo = null;
        shadow = null;
        sourceLayer.setVisibility(View.VISIBLE);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
        layer.setIsDraging(false);
    }

    /** Draws the dragged picture where the finger has taken it, on that layer's canvas. */
    void drawShadow(DragLayer layer, Canvas canvas) {
        if (!dragging || shadow == null) {
            return;
        }
        int[] location = new int[2];
        layer.getLocationOnScreen(location);
        float dx = Float.isNaN(startX) ? 0 : lastX - startX;
        float dy = Float.isNaN(startX) ? 0 : lastY - startY;
        canvas.drawBitmap(shadow, origin[0] + dx - location[0], origin[1] + dy - location[1], null);
    }
}
