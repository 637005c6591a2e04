/*
 * Polyline geometry built from at least two map vertices. rebuild finds the point halfway along
 * the line's length, projects it and every vertex through the layer projection, and stores the
 * center, one EdgeInfo per segment and a screen-space envelope as a LineInternalState.
 * resolveMapPos reads that state, returning the center or the nearest point on the closest edge to
 * a given point. Until rebuild has run, resolveMapPos returns null.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.projections.Projection;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.GeomUtils;

import java.util.ArrayList;
import java.util.List;

public class Line extends Geometry {
	private List vertices;

	public Line$LineInternalState getState() { 
		return (Line$LineInternalState) internalState;
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return getState();
	}

	public Line(List vertices, Label label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);

		// Rejecting fewer than two vertices here means rebuild always has at least one segment to
		// measure and turn into an edge.
		if (vertices.size() < 2) {
			throw new RuntimeException("Line requires at least 2 vertices!");
		}

		// The caller's list is copied, so adding or removing items in it later does not change
		// this line.
		this.vertices = new ArrayList(vertices);
	}

	@Override
	public String toString() {
		return "Line [mapPoses=" + vertices + "]";
	}
	
	@Override
	public void rebuild() {
		Projection projection = layer.getProjection();
		
		// Compute the length of the line
		double totalLineLength = 0;
		// First pass sums the Euclidean lengths of all segments in map units.
		MapPos prevPos = null;
		for (MapPos pos : (List<MapPos>) vertices) {
			if (prevPos != null) {
				double dx = pos.x - prevPos.x;
				double dy = pos.y - prevPos.y;
				double length = Math.sqrt(dx * dx + dy * dy);
				totalLineLength += length;
			}
			prevPos = pos;
		}
		
		// Compute the center point of the line, (0, 0) if none is found
		double lineLength = 0;
		double centerX = 0;
		double centerY = 0;
		prevPos = null;
		for (MapPos pos : (List<MapPos>) vertices) {
			if (prevPos != null) {
				double dx = pos.x - prevPos.x;
				double dy = pos.y - prevPos.y;
				double length = Math.sqrt(dx * dx + dy * dy);
				// The first segment whose end reaches half the total holds the midpoint. For
				// example, with (0,0),(4,0),(4,2) the total is 6 and half is 3; the first segment
				// has length 4 ≥ 3, so scale is 0.75 and the center is (3,0).
				if (lineLength + length >= totalLineLength * 0.5) {
					double scale = 0;
					// A zero-length segment takes scale 0, the segment start, which avoids
					// dividing by zero; if all vertices coincide the total is 0 and the center is
					// the first vertex.
					if (length > 0) {
						scale = (totalLineLength * 0.5 - lineLength) / length;
					}
					
					centerX = prevPos.x + dx * scale;
					centerY = prevPos.y + dy * scale;
					break;
				}
				lineLength += length;
			}
			prevPos = pos;
		}
		
		// Project
		MapPos lineCenterPos = projection.toScreenPos(centerX, centerY);
		
		// Compute the bounding box of the line
		ArrayList edges = new ArrayList(vertices.size());
		MutableEnvelope env = new MutableEnvelope();
		prevPos = null;
		// Each vertex is projected once; the envelope grows to cover every projected vertex, and
		// each edge joins consecutive projected vertices, so edges ends up with one entry fewer
		// than vertices and holds screen coordinates.
		for (MapPos pos : (List<MapPos>) vertices) {
			MapPos screenPos = projection.toScreenPos(pos.x, pos.y);
			
			env.add(screenPos.x, screenPos.y);
			
			if (prevPos != null) {
				edges.add(new Line$EdgeInfo(prevPos, screenPos));
			}
			
			prevPos = screenPos;
		}
		setInternalState(new Line$LineInternalState(lineCenterPos, edges, new Envelope(env)));
	}

	@Override
	public MapPos resolveMapPos(MapPos innerIntersection) {
		Line$LineInternalState lineState = getState();
		// No state exists until rebuild has run.
		if (lineState == null) {
			return null;
		}
		
		// With no point to match, the projected midpoint is returned.
		if (innerIntersection == null) {
			return new MapPos(lineState.posX, lineState.posY);
		}
		
		// Find the edge closest to the given point and the nearest point on it
		Line$EdgeInfo closestEdge = null;
		float minDistance = Float.MAX_VALUE;
		// Linear scan over all edges; the strict comparison keeps the earlier edge when two
		// distances tie.
		for (Line$EdgeInfo edge : (ArrayList<Line$EdgeInfo>) lineState.edges) {
			float distance = (float) GeomUtils.distanceToSegment(edge.startX, edge.startY, edge.endX, edge.endY, innerIntersection.x, innerIntersection.y);
			if (distance < minDistance) {
				minDistance = distance;
				closestEdge = edge;
			}
		}
		if (closestEdge != null) {
			return GeomUtils.nearestPointOnSegment(closestEdge.startX, closestEdge.startY, closestEdge.endX, closestEdge.endY, innerIntersection.x, innerIntersection.y);
		}
		
		return null;
	}
}
