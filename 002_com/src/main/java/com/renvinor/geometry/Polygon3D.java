/*
 * Extrudes a polygon with optional holes into a prism of the given height. rebuild projects the
 * outer ring and the holes, then triangulates them for the top face. It adds two triangles per
 * ring edge for the side walls, shading each wall by its horizontal normal against Const.LIGHT_DIR
 * and the top face by an upward normal. Coordinates relative to the projected vertex average, and
 * a parallel shade array, go into a Polygon3D$Polygon3DInternalState. rebuild reads mapPoses,
 * mapPosesHoles and height as they stand, so they must be set before the element joins a layer.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.components.Vector;
import com.renvinor.projections.Projection;
import com.renvinor.utils.Const;
import com.renvinor.utils.PolygonTriangulation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Polygon3D extends VectorElement {

	protected List mapPoses;
	protected List mapPosesHoles;
	/**
	 * Multiplies every z: the top face sits at (1 - origin.z) * height and the base at (0 -
	 * origin.z) * height.
	 */
	protected float height;

	@Override
	public VectorElement$InternalState getInternalState() {
		return this.getPolygon3DState();
	}

	public Polygon3D$Polygon3DInternalState getPolygon3DState() {
		return (Polygon3D$Polygon3DInternalState) this.internalState;
	}

	@Override
	public void rebuild() {
		Projection projection = this.layer.getProjection();

		float avgX = 0;
		float avgY = 0;
		for (Iterator it = mapPoses.iterator(); it.hasNext();) {
			MapPos pos = (MapPos) it.next();
			avgX += pos.x;
			avgY += pos.y;
		}
		MapPos origin = projection.toScreenPos(avgX / this.mapPoses.size(),
				avgY / this.mapPoses.size());

		ArrayList contour = new ArrayList();
		MutableEnvelope envelope = new MutableEnvelope();
		// Rings stay open here; each ring's closing edge is made in the wall loop below.
		for (int i = 0; i < mapPoses.size(); i++) {
			MapPos srcPos = (MapPos) mapPoses.get(i);
			MapPos pos = projection.toScreenPos(srcPos.x, srcPos.y);
			envelope.add(pos.x, pos.y);
			contour.add(pos);
		}

		List contoursList = new ArrayList();
		if (mapPosesHoles != null) {
			for (Iterator it = mapPosesHoles.iterator(); it.hasNext();) {
				List contourList = (List) it.next();
				ArrayList contourTmp = new ArrayList();
				for (int i = 0; i < contourList.size(); i++) {
					MapPos srcPos = (MapPos) contourList.get(i);
					MapPos pos = projection.toScreenPos(srcPos.x, srcPos.y);
					contourTmp.add(pos);
				}
				contoursList.add(contourTmp);
			}
		}

		ArrayList trianglesArray = PolygonTriangulation.triangulate(contour,
				contoursList);
		// Total number of ring points, which equals the number of wall edges because each ring is
		// closed.
		int numVertices = contour.size();
		for (Iterator it = contoursList.iterator(); it.hasNext();) {
			numVertices += ((ArrayList) it.next()).size();
		}

		// The first trianglesArray.size() vertices are the top face, followed by six per edge.
		// Example: a square with no holes that triangulates to 6 vertices needs (6 + 4 * 6) * 3 =
		// 90 floats.
		float coords[] = new float[(trianglesArray.size() + numVertices * 6) * 3];
		float colors[] = new float[(trianglesArray.size() + numVertices * 6) * 3];

		// Walls are written after the slot reserved for the top face, which is filled last.
		int index = trianglesArray.size();

		// Side walls: two triangles per edge of the outer contour and holes
		for (int j = -1; j < contoursList.size(); j++) {
			ArrayList currentCoords = j < 0 ? contour
					: (ArrayList) contoursList.get(j);
			// Twice the signed area, tells the winding of the contour
			double aSum = 0;
			// Shoelace sum over the closed ring. Example: (0,0), (1,0), (1,1), (0,1) gives 0 + 1 +
			// 1 + 0 = 2, which is positive.
			for (int i = 0; i < currentCoords.size(); i++) {
				MapPos p1 = (MapPos) currentCoords.get(i);
				MapPos p2 = (MapPos) currentCoords.get((i + 1)
						% currentCoords.size());
				aSum += p1.x * p2.y - p2.x * p1.y;
			}
			// The outer ring is reversed when its sum is negative and a hole when its sum is
			// positive; reversing swaps p and v below, which flips the order of each wall
			// triangle.
			boolean reverse = j < 0 ? aSum < 0 : aSum * -1 < 0;

			MapPos startPos = null;
			MapPos prevPos = null;
			for (int i = 0; i <= currentCoords.size(); i++) {
				MapPos p1;
				if (i < currentCoords.size()) {
					p1 = (MapPos) currentCoords.get(i);
					if (startPos == null) {
						startPos = p1;
					}
				} else {
					p1 = startPos;
				}

				if (prevPos != null) {
					// The wall is two triangles: top p, bottom v, bottom p, then top v, bottom v,
					// top p.
					MapPos p = reverse ? prevPos : p1;
					MapPos v = reverse ? p1 : prevPos;
					int pos = index * 3;

					coords[pos++] = (float) (p.x - origin.x);
					coords[pos++] = (float) (p.y - origin.y);
					coords[pos++] = (float) (1.0 - origin.z) * this.height;

					coords[pos++] = (float) (v.x - origin.x);
					coords[pos++] = (float) (v.y - origin.y);
					coords[pos++] = (float) (0.0 - origin.z) * this.height;

					coords[pos++] = (float) (p.x - origin.x);
					coords[pos++] = (float) (p.y - origin.y);
					coords[pos++] = (float) (0.0 - origin.z) * this.height;

					coords[pos++] = (float) (v.x - origin.x);
					coords[pos++] = (float) (v.y - origin.y);
					coords[pos++] = (float) (1.0 - origin.z) * this.height;

					coords[pos++] = (float) (v.x - origin.x);
					coords[pos++] = (float) (v.y - origin.y);
					coords[pos++] = (float) (0.0 - origin.z) * this.height;

					coords[pos++] = (float) (p.x - origin.x);
					coords[pos++] = (float) (p.y - origin.y);
					coords[pos++] = (float) (1.0 - origin.z) * this.height;

					// The edge direction from p to v, turned 90 degrees in the plane as (-y, x),
					// serves as the wall normal.
					Vector texDir = new Vector(v.x - p.x, v.y - p.y, 0.0f).getNormalized();
					Vector norm = new Vector(-texDir.y, texDir.x);
					float colorScale = calculateShade(norm);

					int pos2 = index * 3;
					// All six vertices of a wall get the same shade, so each wall is flat shaded.
					for (int t = 0; t < 6; t++) {
						int c = pos2 + 3 * t;
						colors[c + 0] = colorScale;
						colors[c + 1] = colorScale;
						colors[c + 2] = colorScale;
					}
					index += 6;
				}
				prevPos = p1;
			}
		}

		// Top face
		float colorScale = calculateShade(new Vector(0.0f, 0.0f, 1.0f));

		// Fills the slot reserved at the start of both arrays; the walls began at index
		// trianglesArray.size(), so nothing is overwritten.
		for (int i = 0; i < trianglesArray.size(); i++) {
			int pos = i * 3;
			coords[pos + 0] = (float) (((MapPos) trianglesArray.get(i)).x - origin.x);
			coords[pos + 1] = (float) (((MapPos) trianglesArray.get(i)).y - origin.y);
			coords[pos + 2] = (float) (1.0 - origin.z) * this.height;

			colors[pos + 0] = colorScale;
			colors[pos + 1] = colorScale;
			colors[pos + 2] = colorScale;
		}

		// origin is passed as both mapPos and origin, so resolveMapPos returns the projected
		// average.
		this.setInternalState(new Polygon3D$Polygon3DInternalState(origin, origin, coords,
				colors, new Envelope(envelope)));
	}

	/**
	 * Maps the negated dot product with Const.LIGHT_DIR from [-1, 1] onto [0.45, 1.0] for unit
	 * vectors. Example: nDotL = 0 gives 0.45 + 0.55 * 0.5 = 0.725.
	 */
	protected float calculateShade(Vector norm){
		float nDotL = (float)-(norm.x * Const.LIGHT_DIR.x + norm.y * Const.LIGHT_DIR.y + norm.z
				* Const.LIGHT_DIR.z );

		return 0.45f + 0.55f * (0.5f * nDotL + 0.5f);
	}

	@Override
	public MapPos resolveMapPos(final MapPos mapPos) {
		Polygon3D$Polygon3DInternalState internalState = this.getPolygon3DState();
		// Ignores the argument and is null before the first rebuild.
		return (internalState == null ? null : internalState.mapPos);
	}

	@Override
	public String toString() {
		return "Polygon3D" + " [mapPoses=" + this.mapPoses + ", mapPosesHoles="
				+ this.mapPosesHoles + "]";
	}

	protected Polygon3D() {
		super(null, null, null);
	}

}
