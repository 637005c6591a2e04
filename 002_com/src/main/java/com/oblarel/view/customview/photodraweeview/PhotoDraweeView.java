/*
 * Zooms and pans a Fresco image by keeping a Matrix that onDraw applies to the canvas before the
 * normal drawing. ScaleDragDetector feeds onDrag, onScale, onScaleEnd and onFling from this view's
 * onTouchEvent, while a GestureDetector turns taps into listener calls, double taps into zoom
 * steps and long presses into performLongClick. Every change to the matrix is followed by
 * checkBounds, which pulls the photo back over the view and reports which sides it touches; onDrag
 * uses that to let a parent such as a pager intercept. getDisplayRect needs an image size from
 * update first.
 */
package com.oblarel.view.customview.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that can be zoomed with two fingers or a double tap (1x, 1.75x, 3x), moved
 * when zoomed and flung. While the photo is dragged and not at an edge, a surrounding pager does
 * not take the touch.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private final RectF displayRect = new RectF();
    private ScaleDragDetector scaleDragDetector;
    private GestureDetector gestureDetector;
    private OverScroller scroller;
    private OnViewTapListener onViewTapListener;
    private OnPhotoTapListener onPhotoTapListener;
    /**
     * Both stay -1 until update gives the loaded size, and getDisplayRect returns null while both
     * are unset.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Set on each ACTION_DOWN so allowParentIntercept may forbid the parent from intercepting.
     */
    private boolean blockParentIntercept;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scaleDragDetector = new ScaleDragDetector(getContext(), this);
        scroller = new OverScroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // A tap inside the photo reports fractions, e.g. x 300 on a photo spanning 100
                    // to 500 gives (300 - 100) / 400 = 0.5; only taps outside it, or with no photo
                    // listener, reach the view listener.
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        onPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                        return true;
                    }
                }
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles 1x to 1.75x to 3x and back: below 1.75 goes to 1.75, below 3 goes to 3,
                // else back to 1.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /** Gives the size of the loaded image and shows it whole again. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        // Resetting the matrix undoes any zoom or pan, so the new image starts whole.
        matrix.reset();
        invalidate();
    }

    public void updateImageSize(int imageInfoWidth, int imageInfoHeight) {
        update(imageInfoWidth, imageInfoHeight);
    }

    public void setImageSize(int imageInfoWidth, int imageInfoHeight) {
        update(imageInfoWidth, imageInfoHeight);
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the x scale; all scaling here is uniform, so it equals the y scale.
        return values[Matrix.MSCALE_X];
    }

    /** Where the photo is drawn, in view coordinates, or null before an image is loaded. */
    public RectF getDisplayRect() {
        if (imageWidth == -1 && imageHeight == -1) {
            return null;
        }
        getHierarchy().getActualImageBounds(displayRect);
        // The actual image bounds are mapped through the zoom matrix into a shared field that the
        // next call overwrites.
        matrix.mapRect(displayRect);
        return displayRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Fresco then draws into the zoomed, panned coordinates; restoring afterwards keeps the
        // matrix out of later drawing.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling in progress, so the finger takes the photo where it is.
            scroller.forceFinished(true);
            blockParentIntercept = true;
            // The parent may not intercept from the start of the touch; onDrag gives the touch
            // back once an edge is reached.
            allowParentIntercept(false);
        }
        scaleDragDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A pinch may leave the photo below 1x; lifting the fingers snaps it back to 1x around the
        // view centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDragDetector.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        // checkBounds runs after the move, so the photo never shows a gap, and its result tells
        // which side it now touches.
        int edge = checkBounds();
        // At the edge the drag goes on to the pager, which then turns the page.
        boolean atEdge = edge == 3 || (edge == 1 && dx >= 1f) || (edge == 2 && dx <= -1f);
        // Edge 3 (photo no wider than the view) always releases; edge 1 only on a rightward drag
        // of at least one pixel, edge 2 only on a leftward one.
        if (atEdge && !scaleDragDetector.isScaling()) {
            allowParentIntercept(true);
        }
        invalidate();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // Scroller positions are the negated photo offsets; the limits cover how much wider or
        // taller than the view the photo is, 0 where it fits.
        final int startLeft = Math.round(-rect.left);
        final int startTop = Math.round(-rect.top);
        int minX = 0, maxX = Math.max(0, Math.round(rect.width() - getWidth()));
        int minY = 0, maxY = Math.max(0, Math.round(rect.height() - getHeight()));
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        // The first frame is posted and later ones use postOnAnimation; each frame moves the
        // matrix by the change since the last one and stops once the scroller finishes or a new
        // touch force-finishes it.
        post(new Runnable() {
            int currentX = startLeft;
            int currentY = startTop;

            @Override
            public void run() {
                if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                    return;
                }
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                matrix.postTranslate(currentX - newX, currentY - newY);
                checkBounds();
                invalidate();
                currentX = newX;
                currentY = newY;
                postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Scale may grow only below 3x and shrink only above 0.5x, while a factor the other way is
        // always allowed; one step can pass a limit, e.g. 2.9 times 1.2 gives 3.48.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // The factor is relative to the current scale, e.g. from 1.75 to 3 multiplies by about
        // 1.71; scaling around the focus keeps that point still until checkBounds corrects.
        float factor = target / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        invalidate();
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        // Allowing always goes through, but forbidding only while blockParentIntercept is set.
        if (parent != null && (allow || blockParentIntercept)) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    /**
     * Keeps the photo over the view: centred where it is smaller than the view, else with no gap
     * at its sides. Returns which horizontal edges it touches: 0 none, 1 left, 2 right, 3 both.
     */
    private int checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return 3;
        }
        float deltaX = 0, deltaY = 0;
        int viewWidth = getWidth(), viewHeight = getHeight();
        // Vertically the photo is centred if it fits; otherwise a gap at the top or the bottom is
        // closed.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int edge;
        // Horizontally the same rule applies; edge 1 means the left side has reached the view's
        // left, and edge 2 means the right side has reached the view's right.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            edge = 3;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            edge = 1;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            edge = 2;
        } else {
            edge = 0;
        }
        // One translation applies both corrections.
        matrix.postTranslate(deltaX, deltaY);
        return edge;
    }
}
