package com.renvinor.projections;

import com.jhlabs.map.Point2D;
import com.jhlabs.map.proj.ProjectionFactory;
import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;

/**
 * The superclass for all the projections.
 */
public abstract class Projection {
	private final Bounds bounds;

	private double originX;
	private double originY;
	private double scaleX;
	private double scaleY;

	private final com.jhlabs.map.proj.Projection jhProjection;

	public Projection(String[] params, Bounds bounds) {
		jhProjection = ProjectionFactory.fromPROJ4Specification(params);

		this.bounds = bounds;
		updateBounds(bounds);
	}

	/**
	 * Maps the bounds to screen units. The center goes to 0, and the full width and height each
	 * span 1,000,000 (±500,000). Example: minX -100 and maxX 300 give dx 400, originX -100 and
	 * scaleX 2500, so x 300 maps to 500,000. Zero-width bounds divide by zero.
	 */
	private void updateBounds(Bounds bounds) {
		double dx = bounds.maxX - bounds.minX;
		double dy = bounds.maxY - bounds.minY;
		originX = -bounds.minX - dx / 2.0;
		originY = -bounds.minY - dy / 2.0;
		scaleX = 1000000.0 / dx;
		scaleY = 1000000.0 / dy;
	}

	/**
	 * Get bounds of the projection.
	 * 
	 * @return Bounds of this projection.
	 */
	public Bounds getBounds() {
		return bounds;
	}

	/**
	 * Projects given longitude and latitude using this projection.
	 * 
	 * @param longitude
	 *            Longitude in degrees.
	 * @param latitude
	 *            Latitude in degrees.
	 * @return Projected point.
	 */
	public MapPos project(double longitude, double latitude) {
		MapPos result;
		// A PROJ.4 projection that names itself "Null" passes longitude and latitude through
		// unchanged.
		if (jhProjection.toString().equals("Null")) {
			result = new MapPos(longitude, latitude);
		} else {
			Point2D.Double src = new Point2D.Double(longitude, latitude), dst = new Point2D.Double();
			jhProjection.transform(src, dst);
			result = new MapPos(dst.x, dst.y);
		}
		return result;
	}

	/**
	 * Exact inverse of toScreenPos.
	 */
	public MapPos toMapPos(double screenX, double screenY) {
		return new MapPos(screenX / scaleX - originX, screenY / scaleY - originY);
	}

	public MapPos toScreenPos(double x, double y) {
		return new MapPos((originX + x) * scaleX, (originY + y) * scaleY);
	}

	/**
	 * Return latitude correction coefficient, i.e. 1 / cos(latitude) at the given position.
	 * 
	 * @param x
	 *            x coordinate, in meters
	 * @param y
	 *            y coordinate, in meters
	 * @return latitude correction coefficient by which to scale objects
	 */
	public float getLatitudeScale(double x, double y) {
		Point2D.Double src = new Point2D.Double(x, y), dst = new Point2D.Double();
		jhProjection.inverseTransform(src, dst);
		// Latitude 60 gives 2. The value grows without bound toward the poles.
		return (float) (1.0 / Math.cos(Math.toRadians(dst.y)));
	}

	/**
	 * Calculates transformation matrix for this projection.
	 * 
	 * @param x
	 *            x position, in meters
	 * @param y
	 *            y position, in meters
	 * @param z
	 *            z position
	 * @return 4x4 transformation matrix in column-major order
	 */
	public double[] getTransformMatrix(double x, double y, double z) {
		// Scale goes on the diagonal (entries 0, 5, 10) and translation in entries 12 to 14. The
		// latitude scale stretches all three axes but not the translation. z uses the smaller of
		// the two axis scales.
		float latitudeScale = this.getLatitudeScale(x, y);
		double scalez = Math.min(scaleX, scaleY);
		double[] mat = new double[16];
		mat[0] = scaleX * latitudeScale;
		mat[5] = scaleY * latitudeScale;
		mat[10] = latitudeScale * scalez;
		mat[12] = (originX + x) * scaleX;
		mat[13] = (originY + y) * scaleY;
		mat[14] = scalez * z;
		mat[15] = 1.0;
		return mat;
	}
}
