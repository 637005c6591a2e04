/*
 * Draws one bitmap marker, and optionally an accuracy circle, on an AMap map. The marker stays
 * hidden while any coordinate is still 2000, or while the chosen point falls outside the visible
 * span. Otherwise draw projects the point to pixels and paints the circle under the icon, with the
 * icon's bottom edge at the point shifted by the offsets. draw also stores the GeoPoint it used,
 * and onTap hit-tests the icon against that stored point. A hit raises the overlay above the
 * others and passes the stored title, snippet and category to the listener.
 */
package com.oblarel.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.Projection;
import com.oblarel.R;

/**
 * Draws a bitmap marker, with an optional accuracy circle, from one of two coordinate pairs.
 * mapView.isSatellite() picks the GCJ pair; otherwise the plain pair is used.
 */
public class AMapOverlayMarkLocation extends Overlay{
	private OnClickListener clickListener;
	private String title;
	private String snippet;
	private int category;
	/**
	 * Set only by a draw that passes both visibility checks. onTap passes every tap to the base
	 * overlay until this is set.
	 */
	private GeoPoint location = null;

	private Bitmap icon;
	/**
	 * 2000 in any of the four coordinate fields means unset, and draw then shows nothing.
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
	 * Recomputed on each draw. The icon is painted at screenY - iconHeight, so screenY marks its
	 * bottom edge.
	 */
	private float screenY;
	
	public AMapOverlayMarkLocation(Bitmap icon) {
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
    	
        // Half spans in microdegrees. The visible box is the centre plus or minus the half span,
        // for example centre latitude 39,900,000 with span 200,000 gives 39,800,000 to 40,000,000.
        // A point exactly on an edge counts as outside.
        int latSpan = mapView.getLatitudeSpan() / 2;
        int lonSpan = mapView.getLongitudeSpan() / 2;
        GeoPoint centerPoint = mapView.getMapCenter();
        int comparePlaceLat = 0 ;
        int comparePlaceLon = 0;
        if(mapView.isSatellite()){
        	 // Scales degrees to microdegrees and truncates, so 39.9 becomes 39,900,000, matching
        	 // the units of getLatitudeE6.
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
        if(comparePlaceLat <= minLat || comparePlaceLat >= maxLat ||
        		comparePlaceLon <= minLon || comparePlaceLon >= maxLon) {
        	return;
        }
        
        super.draw(canvas, mapView, shadow);
        
        Projection projection = mapView.getProjection();
        // Stored for onTap, so taps use the point of the latest draw rather than coordinates set
        // after it.
        if(mapView.isSatellite()){
        	location = new GeoPoint((int)(gcjLatitude * 1E6),
    				(int)(gcjLongitude * 1E6));
        }else{
        	location = new GeoPoint((int)(latitude * 1E6),
    				(int)(longitude * 1E6));
        }
        Point pixel = projection.toPixels(location, null);
        
        // A non-zero offset moves the icon by that fraction of its size. For example, width 40 and
        // offsetX 0.5 give screenX = pixel.x - 20, which centres the icon over the point.
        if(offsetX != 0) {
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
			// Converts the radius in metres to a pixel length at the projection's equator scale.
			// The circle is centred on the unshifted point, filled first and then outlined with
			// the same Paint.
			float mPerPixel = projection.metersToEquatorPixels(accuracy);
			if(mPerPixel>0) {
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
        // Painted after the circle so that the icon lies on top of it.
        canvas.drawBitmap(icon, screenX, screenY - iconHeight, null);
    }
    
    @Override
	public boolean onTap(GeoPoint p, MapView mapView) {
    	Projection projection = mapView.getProjection();
    	Point point = projection.toPixels(p, null);
    	
    	// location is still null when the marker has never been drawn, so there is nothing to
    	// hit-test.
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
    		// Matches draw's placement: top = point y - iconHeight * offsetY - iconHeight.
    		top = locationPoint.y - yOffset - iconHeight;
    	} else {
    		top = locationPoint.y - iconHeight;
    	}

        // A tap counts when point.x lies in (left, left + iconWidth) and point.y lies in (top, top
        // + iconHeight). For example, x 100, width 40 and no offset accept x from 100 to 140.
        if(left > point.x - iconWidth  && left < point.x && 
        		top < point.y && point.y < top + iconHeight){
    		// Removing and re-adding this overlay moves it to the end of the list, so it draws
    		// above the others. This happens on any hit, even when no listener is set.
    		mapView.getOverlays().remove(this);
    		mapView.getOverlays().add(this);
        	if(clickListener != null) {
	            clickListener.onLocationClick(location, title, snippet, category);
	            // After notifying the listener it returns false, so the base overlay does not get
	            // this tap.
	            return false;
        	}
        }
		
		return super.onTap(p, mapView);
    }
	
	/**
	 * The GCJ pair comes first. The location used by onTap changes only at the next draw.
	 */
	public void setCoordinates(double gcjLatitude, double gcjLongitude,
			double latitude, double longitude) {
		this.gcjLongitude = gcjLongitude;
		this.gcjLatitude = gcjLatitude;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * The offsets are fractions of the icon's width and height; (0.5, 0) centres the icon
	 * horizontally with its bottom edge on the point.
	 */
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
     * The GeoPoint passed to onLocationClick is the one stored by the last draw, in whichever
     * coordinate pair that draw used.
     */
    public interface OnClickListener {
        void onLocationClick(GeoPoint location,String title, String snippet, int category);
    }
}
