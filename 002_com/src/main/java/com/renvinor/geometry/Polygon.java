/*
 * Keeps a polygon's outer contour and optional holes as map coordinates, and turns them into
 * render data in rebuild(), which setLayer runs once a layer is first assigned. rebuild projects
 * every vertex through the layer's projection and builds closed outline edges for the outer ring
 * and each hole. It then triangulates the outer ring with its holes and stores the float
 * coordinates, offset from the projected vertex average, in a Polygon$PolygonInternalState.
 * setMapPoses replaces the coordinates and calls notifyUpdated rather than rebuilding directly.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.projections.Projection;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.PolygonTriangulation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A vector element that renders a polygon, optionally with holes. Its geometry
 * is built once the element is added into a vector layer.
 */
public class Polygon extends Geometry {

	/**
	 * Outer contour as MapPos values, copied into a new list on construction and on every change
	 * so later edits to the caller's list are not seen here.
	 */
	private List mapPoses;
	/**
	 * One list of MapPos per hole, or null when there are no holes.
	 */
	private List mapPosesHoles;

	public Polygon(final List mapPoses, final Label label,
			final PolygonStyle simpleStyle, final Object userData) {
		// Single-style shortcut: no holes, and the style is wrapped in a StyleSet.
		this(mapPoses, null, label, new StyleSet(simpleStyle), userData);
	}

	public Polygon(final List poses, final List poseHoles,
			final Label label, final StyleSet styleSet, final Object userData) {
		super(label, styleSet, userData);
		// Fewer than three outer points cannot enclose an area, so construction fails at once;
		// hole sizes are not checked.
		if (poses.size() < 3) {
			throw new RuntimeException(
					"Polygon requires at least 3 vertices!");
		}
		this.mapPoses = new ArrayList(poses);
		if (poseHoles != null) {
			// clone list of holes
			List copyPosesHoles = new LinkedList();
			for (Iterator it = poseHoles.iterator(); it.hasNext();) {
				List hole = (List) it.next();
				copyPosesHoles.add(new ArrayList(hole));
			}

			this.mapPosesHoles = copyPosesHoles;
		}
	}

	/**
	 * Update geographical coordinates of this polygon.
	 * 
	 * @param poses
	 *            New list of geographical coordinates.
	 */
	public void setMapPoses(final List poses) {

		if (poses.size() < 3) {
			throw new RuntimeException(
					"Polygon requires at least 3 vertices!");
		}

		// List.equals compares element by element, so the same points in the same order change
		// nothing and do not notify the layer.
		if (!poses.equals(this.mapPoses)) {
			this.mapPoses = new ArrayList(poses);
			notifyUpdated();
		}
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return this.getPolygonState();
	}

	public Polygon$PolygonInternalState getPolygonState() {
		return (Polygon$PolygonInternalState) this.internalState;
	}

	@Override
	public void rebuild() {
		// Needs a layer; setLayer assigns it before calling rebuild.
		Projection projection = this.layer.getProjection();

		// Average of the vertices, used as origin for the float vertex
		// coordinates.
		double avgX = 0;
		double avgY = 0;
		for (Iterator it = mapPoses.iterator(); it.hasNext();) {
			MapPos pos = (MapPos) it.next();
			avgX += pos.x;
			avgY += pos.y;
		}
		// Example: vertices (0,0), (4,0), (4,2) average to (8/3, 2/3) before projection, and the
		// projected point becomes the origin subtracted from every float coordinate below.
		MapPos center = projection.toScreenPos(avgX / this.mapPoses.size(),
				avgY / this.mapPoses.size());

		// Project the outer contour and collect its closed outline edges
		ArrayList edges = new ArrayList(this.mapPoses.size());
		ArrayList contour = new ArrayList(this.mapPoses.size());
		MutableEnvelope envelope = new MutableEnvelope();

		MapPos prevPos = null;
		MapPos firstPoint = null;
		// Runs one step past the end so that the last step reuses firstPoint; n points give n
		// edges, for example 4 points give 0-1, 1-2, 2-3 and 3-0.
		for (int i = 0; i <= mapPoses.size(); i++) {

			MapPos pos;
			if (i < mapPoses.size()) {
				MapPos srcPos = (MapPos) mapPoses.get(i);
				pos = projection.toScreenPos(srcPos.x, srcPos.y);
				// The envelope covers the outer contour only; hole points are never added to it.
				envelope.add(pos.x, pos.y);

				if (firstPoint == null) {
					firstPoint = pos;
				}

				contour.add(pos);

			} else {
				// closing edge back to the first point
				pos = firstPoint;
			}
			if (prevPos != null) {
				// Edges of the outer ring and of every hole go into this one list, so the stored
				// edges mix both.
				edges.add(new Line$EdgeInfo(prevPos, pos));
			}
			prevPos = pos;
		}

		List contoursList = new ArrayList();
		if (mapPosesHoles != null) {
			for (Iterator it = mapPosesHoles.iterator(); it.hasNext();) {
				List contourList = (List) it.next();
				ArrayList contourTmp = new ArrayList();

				MapPos holeFirst = null;
				MapPos holePrev = null;
				// Same one-past-the-end loop as the outer ring, closing each hole back to its
				// first point.
				for (int i = 0; i <= contourList.size(); i++) {

					MapPos pos;
					if (i < contourList.size()) {

						MapPos srcPos = (MapPos) contourList.get(i);
						pos = projection.toScreenPos(srcPos.x, srcPos.y);

						if (holeFirst == null) {
							holeFirst = pos;
						}

						contourTmp.add(pos);
					} else {
						pos = holeFirst;
					}
					if (holePrev != null) {
						edges.add(new Line$EdgeInfo(holePrev, pos));
					}
					holePrev = pos;
				}
				contoursList.add(contourTmp);
			}
		}

		// Rings are passed open, without a repeated first point; each returned entry is used as
		// one MapPos vertex.
		ArrayList trianglesArray = PolygonTriangulation.triangulate(contour,
				contoursList);

		float coords[] = new float[trianglesArray.size() * 3];
		for (int i = 0; i < trianglesArray.size(); i++) {
			coords[i * 3 + 0] = (float) (((MapPos) trianglesArray.get(i)).x - center.x);
			coords[i * 3 + 1] = (float) (((MapPos) trianglesArray.get(i)).y - center.y);
			// Every vertex gets the same z, the negated z of the projected center.
			coords[i * 3 + 2] = (float) (-center.z);
		}

		this.setInternalState(new Polygon$PolygonInternalState(center, coords, edges,
				new Envelope(envelope)));
	}

	@Override
	public MapPos resolveMapPos(final MapPos mapPos) {
		Polygon$PolygonInternalState internalState = this.getPolygonState();
		// Null until rebuild has run; otherwise a caller-given position wins, falling back to the
		// stored center, which is in projected coordinates.
		return (internalState == null ? null : mapPos != null ? mapPos
				: new MapPos(internalState.centerX, internalState.centerY));
	}

	@Override
	public String toString() {
		return "Polygon" + " [mapPoses=" + this.mapPoses + ", mapPosesHoles="
				+ this.mapPosesHoles + "]";
	}

}
