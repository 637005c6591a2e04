package com.oblarel.offlinemap;

import android.content.Context;
import android.location.Location;

import com.oblarel.R;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Point;
import com.renvinor.geometry.Polygon;
import com.renvinor.projections.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.vectorlayers.GeometryLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The current location on the offline map: a dot of the given size at the location and a circle around it as wide
 * as the location's accuracy. Nothing shows before the first update.
 */
public class OfflineLocationCircle {

    private static final int CIRCLE_POINTS = 36;

    private final GeometryLayer layer;
    private final PointStyle pointStyle;
    private final PolygonStyle circleStyle;
    private Point point;
    private Polygon circle;
    private boolean visible;

    public OfflineLocationCircle(GeometryLayer layer, Context context, float scale) {
        this.layer = layer;
        int border = context.getResources().getColor(R.color.current_location_border);
        pointStyle = new PointStyle(border, scale);
        circleStyle = PolygonStyle.builder().setColor(context.getResources().getColor(R.color.current_location_bg))
                .setLineStyle(LineStyle.builder().setColor(border).build()).build();
    }

    /** Moves the dot and the circle to the location, given in degrees. */
    public void update(Projection projection, Location location) {
        MapPos center = projection.project(location.getLongitude(), location.getLatitude());
        // Map units are metres at the equator and stretch by 1 / cos(latitude) toward the poles.
        double radius = Math.max(1.0, location.getAccuracy()) * projection.getLatitudeScale(center.x, center.y);
        List<MapPos> vertices = new ArrayList<MapPos>(CIRCLE_POINTS);
        for (int i = 0; i < CIRCLE_POINTS; i++) {
            double angle = 2 * Math.PI * i / CIRCLE_POINTS;
            vertices.add(new MapPos(center.x + radius * Math.cos(angle), center.y + radius * Math.sin(angle)));
        }
        if (point == null) {
            circle = new Polygon(vertices, null, circleStyle, null);
            point = new Point(center, null, pointStyle, null);
            circle.setVisible(visible);
            point.setVisible(visible);
            layer.add(circle);
            layer.add(point);
        } else {
            circle.setMapPoses(vertices);
            point.setPosition(center);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (point != null) {
            circle.setVisible(visible);
            point.setVisible(visible);
        }
    }
}
