/*
 * Draws one bitmap marker, and optionally an accuracy circle, on a Google Maps map. The point is
 * held as a GCJ pair and a plain pair, and the GCJ pair is used when the map shows satellite
 * tiles. draw shows nothing while any coordinate is 2000, and above zoom level 3 it also skips a
 * point outside the visible span. It then stores the chosen GeoPoint, projects it, and places the
 * icon so its bottom edge sits at the offset point. onTap hit-tests the icon against that stored
 * point and, on a hit, raises the overlay and notifies the listener.
 */
package com.oblarel.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.oblarel.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class OverlayMarkLocation extends Overlay{
	private OnClickListener clickListener;
	private String title;
	private String snippet;
	private int category;
	/**
	 * Set by each draw that passes the checks; until then onTap passes every tap to the base
	 * overlay.
	 */
	private GeoPoint location = null;

	private Bitmap icon;
	/**
	 * 2000 in any of the four coordinate fields means unset, and draw then returns at once.
	 */
	private double gcjLongitude;
	private double gcjLatitude;
	private double longitude;
	private double latitude;
	//坐标偏移
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Radius of the circle in metres; 0 draws no circle.
	 */
	private float accuracy = 0;
	private int iconWidth;
	private int iconHeight;
	//屏幕坐标 
	private float screenX;
	/**
	 * Recomputed on each draw; the icon's top is screenY - iconHeight, so screenY marks its bottom
	 * edge.
	 */
	private float screenY;
	
	public OverlayMarkLocation(Bitmap icon) {
		this.icon = icon;
		iconHeight = icon.getHeight();
		iconWidth = icon.getWidth();
		gcjLatitude = 2000;
		gcjLongitude = 2000;
		latitude = 2000;
		longitude = 2000;
	}
	
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	if(gcjLatitude == 2000 || gcjLongitude == 2000 ||
    			latitude == 2000 || longitude == 2000) {
    		return;
    	}
    	
        // Half spans in microdegrees: the visible box is the centre plus or minus these values,
        // and a point exactly on an edge counts as outside.
        int latSpan = mapView.getLatitudeSpan() / 2;
        int lonSpan = mapView.getLongitudeSpan() / 2;
        GeoPoint centerPoint = mapView.getMapCenter();
        int comparePlaceLat = 0 ;
        int comparePlaceLon = 0;
        if(mapView.isSatellite()){
        	 // Degrees times 1E6, truncated: 39.9 becomes 39,900,000.
        	 comparePlaceLat = (int)(gcjLatitude * 1E6);
        	 comparePlaceLon = (int)(gcjLongitude * 1E6);
        }else{
        	 comparePlaceLat = (int)(latitude * 1E6);
        	 comparePlaceLon = (int)(longitude * 1E6);
        }
        int maxLat = centerPoint.getLatitudeE6() + latSpan;
        int minLat = centerPoint.getLatitudeE6() - latSpan;
        int maxLon = centerPoint.getLongitudeE6() + lonSpan;
        int minLon = centerPoint.getLongitudeE6() - lonSpan;
        // At zoom level 3 or lower this test never hides the marker, even when the point lies
        // outside the box.
        if((comparePlaceLat <= minLat || comparePlaceLat >= maxLat ||
        		comparePlaceLon <= minLon || comparePlaceLon >= maxLon)
        		&& mapView.getZoomLevel()>3) {
        	return;
        }
        
        // The stored point is updated before the base draw runs, so taps use what this draw shows.
        if(mapView.isSatellite()){
        	location = new GeoPoint((int)(gcjLatitude * 1E6),
    				(int)(gcjLongitude * 1E6));
        }else{
        	location = new GeoPoint((int)(latitude * 1E6),
    				(int)(longitude * 1E6));
        }
        super.draw(canvas, mapView, shadow);
        Projection projection = mapView.getProjection();

        Point pixel = projection.toPixels(location, null);
        
        if(offsetX != 0) {
        	// The offset moves the icon by a fraction of its size, for example width 40 and
        	// offsetX 0.5 move it 20 pixels left.
        	screenX = pixel.x - iconWidth * offsetX;
        } else {
        	screenX = pixel.x ;
        }
        if(offsetY != 0) {
        	screenY = pixel.y - iconHeight * offsetY;
        } else {
        	screenY = pixel.y ;
        }
        
        if(accuracy!=0){
			// The radius in metres becomes pixels at the equator scale. The circle is centred on
			// the unshifted point, filled and then outlined.
			float mPerPixel = projection.metersToEquatorPixels(accuracy);
			if(mPerPixel>0){
				Paint paint = new Paint();
				Resources resources = mapView.getResources();
				paint.setAntiAlias(true);
				paint.setColor(resources.getColor(
						R.color.current_location_bg));
				canvas.drawCircle(pixel.x, pixel.y, mPerPixel, paint);
				paint.setColor(resources.getColor(
						R.color.current_location_border));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(
						resources.getDimension(R.dimen.current_location_border));
				canvas.drawCircle(pixel.x, pixel.y, mPerPixel, paint);
			}
        }
        // Drawn last so that the icon covers the circle.
        canvas.drawBitmap(icon, screenX, screenY - iconHeight, null);
    }
    
    @Override
	public boolean onTap(GeoPoint p, MapView mapView) {
    	Projection projection = mapView.getProjection();
    	Point point = projection.toPixels(p, null);
    	
    	if(location == null) {
    		return super.onTap(p, mapView);
    	}
    	
    	Point locationPoint = projection.toPixels(location, null);
    	float left;
    	if(offsetX != 0) {
    		float xOffset = iconWidth * offsetX;
    		left = locationPoint.x - xOffset;
    	} else {
    		left = locationPoint.x;
    	}
    	float top;
    	if(offsetY != 0) {
    		float yOffset = iconHeight * offsetY;
    		// Mirrors draw: top = point y - iconHeight * offsetY - iconHeight.
    		top = locationPoint.y - yOffset - iconHeight;
    	} else {
    		top = locationPoint.y - iconHeight;
    	}

        // A hit needs point.x strictly between left and left + iconWidth, and point.y strictly
        // between top and top + iconHeight.
        if(left > point.x - iconWidth  && left < point.x && 
        		top < point.y && point.y < top + iconHeight){
    		// Re-adding the overlay moves it to the end of the list, so it draws on top; this
    		// happens on any hit.
    		mapView.getOverlays().remove(this);
    		mapView.getOverlays().add(this);
        	if(clickListener != null) {
	            clickListener.onLocationClick(location, title, snippet, category);
	            // Returns false after notifying, so the base overlay does not get this tap; with
	            // no listener the tap reaches super.onTap.
	            return false;
        	}
        }
		
		return super.onTap(p, mapView);
    }
	
	/**
	 * The GCJ pair comes first; onTap sees the change only after the next draw.
	 */
	public void setCoordinates(double gcjLatitude, double gcjLongitude,
			double latitude, double longitude) {
		this.gcjLongitude = gcjLongitude;
		this.gcjLatitude = gcjLatitude;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public void setOffset(float offsetX, float offsetY) {
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    }
    
    /**
     * Stored only to be passed to the click listener.
     */
    public void setInfo(String title, String snippet, int category) {
        this.title = title;
        this.snippet = snippet;
        this.category = category;
    }
    
    /** The marker's point as set: its plain pair and its GCJ (mars) pair, 2000 when unset. */
    public com.oblarel.bean.Location getLocation() {
        com.oblarel.bean.Location point = new com.oblarel.bean.Location();
        point.latitude = latitude;
        point.longitude = longitude;
        point.marsLatitude = gcjLatitude;
        point.marsLongitude = gcjLongitude;
        return point;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
    
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The point passed to onLocationClick is the one stored by the last draw.
     */
    public interface OnClickListener {
        void onLocationClick(GeoPoint point,String title, String snippet, int category);
    }
}
