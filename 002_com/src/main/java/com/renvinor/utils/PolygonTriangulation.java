package com.renvinor.utils;

import a.a.a.a.a_2;
import a.a.a.a.b;
import a.a.b.g;
import a.b.c;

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
	 * Splits a ring into simple loops wherever a vertex repeats; only loops with 3 or more
	 * vertices are returned. Example: A B C D B E gives [B C D] and [A B E]. A ring closed by
	 * repeating its first vertex, A B C A, gives [A B C], and the leftover [A] is dropped. Empty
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
					// The closed loop runs from the earlier copy at j to the end; two vertices or
					// fewer enclose no area.
					if (current.size() - j > 2) {
						result.add(new ArrayList(current.subList(j,
								current.size())));
					}
					// The repeat is appended again below, so the remaining chain stays connected
					// through it.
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

	private static boolean poly2Triangulate(ArrayList vertices, List interiors, ArrayList result) {
		List contour = new LinkedList();
		for (int i = 0; i < vertices.size(); i++) {
			MapPos pos = (MapPos) vertices.get(i);
			contour.add(new b(pos.x, pos.y, pos.z));
		}

		a_2 poly = new a_2(contour);
		if (interiors != null) {
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				List interior = (ArrayList) it.next();
				// Interior rings with fewer than 3 vertices are skipped.
				if (interior.size() < 3) {
					continue;
				} 
				contour = new ArrayList(interior.size());
				for (int i = 0; i < interior.size(); i++) {
					MapPos pos = (MapPos) interior.get(i);
					contour.add(new b(pos.x, pos.y, pos.z));
				}
				poly.a(new a_2(contour));
			}
		}

	    boolean retVal = false;
	    // A RuntimeException is reported as false rather than thrown, so the caller only logs it.
	    try {
	      a.a.a_2.a(poly);
	      for (a.a.b.a.a_2 tri : (List<a.a.b.a.a_2>) poly.b()) {
	        g[] vertexes = tri.e;
	        result.add(new MapPos(vertexes[0].a(), vertexes[0].b(), vertexes[0].c()));
	        result.add(new MapPos(vertexes[1].a(), vertexes[1].b(), vertexes[1].c()));
	        result.add(new MapPos(vertexes[2].a(), vertexes[2].b(), vertexes[2].c()));
	      }
	      retVal = true;
	    } catch (RuntimeException ex) {
	      // triangulation failed, report false
	    }
	    return retVal;
	}

	private static boolean polypartitionTriangulate(ArrayList vertices, List interiors, ArrayList result) {
		List contours = new LinkedList();

		c contour = new c(vertices.size());
		for(int i = 0; i < vertices.size(); i++) {
			MapPos pos = (MapPos) vertices.get(i);
			contour.c()[i] = new a.b.b(pos.x, pos.y, pos.z);
		}
		contour.b(1);
		contours.add(contour);
		if (interiors != null) {
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				List interior = (ArrayList) it.next();
				if (interior.size() < 3) {
					continue;
				}
				contour = new c(interior.size());
				contour.a(true);
				for (int i = 0; i < interior.size(); i++) {
					MapPos pos = (MapPos) interior.get(i);
					contour.c()[i] = new a.b.b(pos.x, pos.y, pos.z);
				}
				contour.b(-1);
				contours.add(contour);
			}
		}
		// Only entries with exactly 3 vertices are copied to the result.
		List triangles = new LinkedList();
		int resultValue = a.b.a_2.a(contours, triangles);
		for (Iterator it = triangles.iterator(); it.hasNext();) {
			contour = (c) it.next();
			if (contour.a() != 3) {
				continue;
			}
			a.b.b[] triPos = contour.c();
			result.add(new MapPos(triPos[0].a, triPos[0].b, triPos[0].c));
			result.add(new MapPos(triPos[1].a, triPos[1].b, triPos[1].c));
			result.add(new MapPos(triPos[2].a, triPos[2].b, triPos[2].c));
		}

		// Non-zero means success.
		return (resultValue != 0);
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
		// Result is flat: every three consecutive positions form one triangle.
		ArrayList result = new ArrayList();

		List interiorList = null;
		// Interiors are split the same way, and the whole set is passed to every outer loop.
		if (interiors != null && interiors.size() > 0) {
			interiorList = new ArrayList();
			for (Iterator it = interiors.iterator(); it.hasNext();) {
				ArrayList interior = (ArrayList) it.next();
				interiorList.addAll(splitAtRepeatedVertices(interior));
			}
		}

		for (Iterator it = splitAtRepeatedVertices(vertices).iterator(); it.hasNext();) {
			ArrayList segment = (ArrayList) it.next();
			// If both triangulators fail, the failure is only logged and the next loop is
			// processed.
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
