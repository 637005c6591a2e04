/*
 * Shared body of the two map-view stand-ins (Google Maps v1 com.google.android.maps.MapView and the
 * old AMap com.amap.mapapi.map.MapView). It draws no tiles: it keeps the viewport (centre in
 * micro-degrees, zoom level, satellite flag) on a Web Mercator plane of 256-pixel tiles, converts
 * between positions and this view's pixels, pans on drag, hands a tap to the subclass, and lays out
 * child views anchored at map positions. The subclass draws its overlays.
 */
package mapstandin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class MapSurface extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EQUATOR_METERS = 40075016.686;

    private int centerLatE6;
    private int centerLonE6;
    private int zoom = MIN_ZOOM;
    private boolean satellite;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapSurface(Context context) {
        this(context, null);
    }

    public MapSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public int getZoomLevel() {
        return zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /** No zoom buttons are shown by the stand-in; zoom changes come from the controller. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** Micro-degrees of latitude between the top and the bottom edge of the view. */
    public int getLatitudeSpan() {
        return fromPixels(0, 0)[0] - fromPixels(0, getHeight())[0];
    }

    /** Micro-degrees of longitude between the left and the right edge of the view. */
    public int getLongitudeSpan() {
        return (int) Math.round(getWidth() * 360e6 / worldSize());
    }

    protected final int centerLatE6() {
        return centerLatE6;
    }

    protected final int centerLonE6() {
        return centerLonE6;
    }

    protected final void moveTo(int latE6, int lonE6) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1e6));
        centerLatE6 = (int) Math.round(lat * 1e6);
        long lon = ((long) lonE6 + 180000000L) % 360000000L;
        centerLonE6 = (int) ((lon < 0 ? lon + 360000000L : lon) - 180000000L);
        viewportChanged();
    }

    protected final void zoomTo(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        viewportChanged();
    }

    /** Pixel of this view where the position lies. */
    protected final Point toPixels(int latE6, int lonE6, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(worldX(lonE6) - worldX(centerLonE6) + getWidth() / 2.0);
        out.y = (int) Math.round(worldY(latE6) - worldY(centerLatE6) + getHeight() / 2.0);
        return out;
    }

    /** Position under a pixel of this view, as {latitudeE6, longitudeE6}. */
    protected final int[] fromPixels(int x, int y) {
        double world = worldSize();
        double wx = worldX(centerLonE6) + x - getWidth() / 2.0;
        double wy = worldY(centerLatE6) + y - getHeight() / 2.0;
        double lon = (wx / world - 0.5) * 360;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
        return new int[] {(int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6)};
    }

    /** Pixels that the distance covers at the equator for the current zoom level. */
    protected final float metersToPixels(float meters) {
        return (float) (meters * worldSize() / EQUATOR_METERS);
    }

    /** Called after the centre or the zoom level has changed. */
    protected void onViewportChanged() {
    }

    /** Draws the overlays, beneath the child views. */
    protected abstract void drawOverlays(Canvas canvas);

    /** A tap (a touch that did not move) at this pixel of the view. */
    protected abstract void onTapAt(int x, int y);

    /** Pixel of this view that a child view is anchored at, from its layout params. */
    protected abstract Point childAnchor(View child, Point out);

    /** Alignment of a child view on its anchor, Gravity bits. */
    protected abstract int childAlignment(View child);

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawOverlays(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point anchor = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            childAnchor(child, anchor);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int gravity = childAlignment(child);
            int x = anchor.x;
            int y = anchor.y;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    x -= w / 2;
                    break;
                case Gravity.RIGHT:
                    x -= w;
                    break;
                default:
                    break;
            }
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    y -= h / 2;
                    break;
                case Gravity.BOTTOM:
                    y -= h;
                    break;
                default:
                    break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int[] center = fromPixels(Math.round(getWidth() / 2f + lastX - x),
                            Math.round(getHeight() / 2f + lastY - y));
                    lastX = x;
                    lastY = y;
                    moveTo(center[0], center[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTapAt(Math.round(x), Math.round(y));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void viewportChanged() {
        requestLayout();
        invalidate();
        onViewportChanged();
    }

    private double worldSize() {
        return 256.0 * (1L << zoom);
    }

    private double worldX(int lonE6) {
        return (lonE6 / 1e6 / 360 + 0.5) * worldSize();
    }

    private double worldY(int latE6) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1e6)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize();
    }
}
