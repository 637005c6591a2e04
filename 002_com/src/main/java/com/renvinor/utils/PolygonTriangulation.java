/*
 * Turns a 3D outer ring plus optional hole rings into a flat list of triangle corners, three
 * MapPos per triangle. triangulate first splits every ring at repeated vertices with
 * splitAtRepeatedVertices. For each resulting outer piece it tries the JTS ear-clipping path and,
 * if that reports failure, the poly2tri path; both append to the same result list. Each outer
 * piece is triangulated against the whole list of split holes.
 */
package com.renvinor.utils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;
import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

import com.renvinor.components.MapPos;
import com.renvinor.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Internal class for polygon triangulation. 
 */
public class PolygonTriangulation {

	/**
	 * Cuts a ring into simple loops. When a vertex equals one already collected at index j, the
	 * stretch from j onward is emitted as its own loop if it has at least three vertices, and
	 * collection restarts from j with the repeated vertex. Example: A B C D B E gives [B C D] then
	 * [A B E]. A closed A B C A gives [A B C], and the leftover [A] is dropped as too short. Empty
	 * input gives an empty list.
	 */
	private static List splitAtRepeatedVertices(ArrayList vertices) {
		List result = new LinkedList();
		ArrayList current = new ArrayList();
		for (int i = 0; i < vertices.size(); i++) {
			MapPos vertice = (MapPos) vertices.get(i);

			for (int j = 0; j < current.size(); j++) {
				MapPos pos = (MapPos) current.get(j);
				if (vertice.equals(pos)) {
					if (current.size() - j > 2) {
						result.add(new ArrayList(current.subList(j,
								current.size())));
					}
					current =  new ArrayList(current.subList(0,	j));
					break;
				}
			}
			current.add(vertice);
		}
		if (current.size() > 2) {
			result.add(current);
		}
		return result;
	}

	/**
	 * Fallback path: builds a poly2tri polygon, adds holes of three or more vertices, and appends
	 * each resulting triangle's three corners to result. Any RuntimeException inside the try makes
	 * it return false.
	 */
	private static boolean poly2Triangulate(ArrayList vertices, List interiors, ArrayList result) {
		List contour = new LinkedList();
		for (int i = 0; i < vertices.size(); i++) {
			MapPos pos = (MapPos) vertices.get(i);
			contour.add(new PolygonPoint(pos.x, pos.y, pos.z));
		}

		Polygon poly = new Polygon(contour);
		if (interiors != null) {
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				List interior = (ArrayList) it.next();
				if (interior.size() < 3) {
					continue;
				} 
				contour = new ArrayList(interior.size());
				for (int i = 0; i < interior.size(); i++) {
					MapPos pos = (MapPos) interior.get(i);
					contour.add(new PolygonPoint(pos.x, pos.y, pos.z));
				}
				poly.addHole(new Polygon(contour));
			}
		}

	    boolean retVal = false;
	    try {
	      Poly2Tri.triangulate(poly);
	      for (DelaunayTriangle tri : poly.getTriangles()) {
	        TriangulationPoint[] vertexes = tri.points;
	        result.add(new MapPos(vertexes[0].getX(), vertexes[0].getY(), vertexes[0].getZ()));
	        result.add(new MapPos(vertexes[1].getX(), vertexes[1].getY(), vertexes[1].getZ()));
	        result.add(new MapPos(vertexes[2].getX(), vertexes[2].getY(), vertexes[2].getZ()));
	      }
	      retVal = true;
	    } catch (RuntimeException ex) {
	      // triangulation failed, report false
	    }
	    return retVal;
	}

	private static boolean polypartitionTriangulate(ArrayList vertices, List interiors, ArrayList result) {
		// Ear clipping with holes, as polypartition does it, by JTS.
		GeometryFactory factory = new GeometryFactory();
		List holes = new LinkedList();
		if (interiors != null) {
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				List interior = (ArrayList) it.next();
				if (interior.size() < 3) {
					continue;
				}
				// A JTS LinearRing must be closed, which closedRing provides by repeating the
				// first coordinate.
				holes.add(factory.createLinearRing(closedRing(interior)));
			}
		}
		Geometry triangles;
		try {
			triangles = PolygonTriangulator.triangulate(factory.createPolygon(
					factory.createLinearRing(closedRing(vertices)), (LinearRing[]) holes.toArray(new LinearRing[0])));
		} catch (RuntimeException ex) {
			return false;
		}
		// Only triangles, closed rings of 3 vertices, are copied to the result.
		for (int i = 0; i < triangles.getNumGeometries(); i++) {
			Coordinate[] triPos = triangles.getGeometryN(i).getCoordinates();
			if (triPos.length != 4) {
				continue;
			}
			result.add(new MapPos(triPos[0].x, triPos[0].y, triPos[0].getZ()));
			result.add(new MapPos(triPos[1].x, triPos[1].y, triPos[1].getZ()));
			result.add(new MapPos(triPos[2].x, triPos[2].y, triPos[2].getZ()));
		}

		// Success means at least one triangle.
		return triangles.getNumGeometries() > 0;
	}

	/**
	 * Builds n+1 coordinates for n vertices, the last slot reusing the first Coordinate object, so
	 * three vertices yield the four points a JTS triangle ring needs.
	 */
	private static Coordinate[] closedRing(List vertices) {
		Coordinate[] ring = new Coordinate[vertices.size() + 1];
		for (int i = 0; i < vertices.size(); i++) {
			MapPos pos = (MapPos) vertices.get(i);
			ring[i] = new Coordinate(pos.x, pos.y, pos.z);
		}
		ring[vertices.size()] = ring[0];
		return ring;
	}

    /**
     * Triangulates a 3D polygon.
     * This method uses polypartition, falling back to poly2tri in case there is a failure.
     *
     * @param vertices vertex positions of the polygon, in natural order
     * @param interiors vertices of the inner rings
     *
     * @return flat list of triangle vertex positions, three per triangle.
     */
	public static ArrayList triangulate(ArrayList vertices, List interiors) {
		ArrayList result = new ArrayList();

		// Stays null when there are no interiors, so both triangulators skip hole handling.
		List interiorList = null;
		if (interiors != null && interiors.size() > 0) {
			interiorList = new ArrayList();
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				ArrayList interior = (ArrayList) it.next();
				interiorList.addAll(splitAtRepeatedVertices(interior));
			}
		}

		// polypartitionTriangulate appends nothing when it returns false, because it fails either
		// by exception before its copy loop or with zero geometries. Falling back to poly2tri
		// therefore cannot duplicate triangles. A piece both methods reject is logged and
		// contributes no triangles.
		for (Iterator it = splitAtRepeatedVertices(vertices).iterator(); it.hasNext();) {
			ArrayList segment = (ArrayList) it.next();
			if (!polypartitionTriangulate(segment, interiorList, result)) {
				Log.d("PolygonTriangulator: polypartition failed");
				if (!poly2Triangulate(segment, interiorList, result)) {
					Log.d("PolygonTriangulator: poly2tri failed");
				} 
			}
		}
		return result;
	}

}
