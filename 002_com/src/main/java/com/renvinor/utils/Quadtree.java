/*
 * Spatial index mapping axis-aligned envelopes to arbitrary objects, built from QuadtreeNode cells
 * holding QuadtreeItem entries. insert grows a square root around the first envelope and doubles
 * it outward until later envelopes fit, then stores each item in the deepest quadrant that wholly
 * contains it. search and getAll walk the tree to collect items, and remove prunes emptied nodes.
 * No method synchronises, so concurrent use needs outside locking.
 */
package com.renvinor.utils;

import com.renvinor.components.Envelope;

import java.util.ArrayList;
import java.util.List;

public class Quadtree {
	private QuadtreeNode root = null;
    /**
     * Lower bound on the first root's side length when the first envelope is smaller, such as a
     * point.
     */
    private final double minCellSize;

    public Quadtree(double minCellSize) {
		this.minCellSize = minCellSize;
	}

	public void clear() {
		root = null;
	}

	public void insert(Envelope envelope, Object item) {
        // An envelope with any NaN bound is silently not stored.
        if (Double.isNaN(envelope.getMinX()) || Double.isNaN(envelope.getMaxX())
                || Double.isNaN(envelope.getMinY()) || Double.isNaN(envelope.getMaxY())) {
			return;
		}

		if (root == null) {
			// The first root is a square centred on the envelope: for x 0..10, y 0..4 and
			// minCellSize 1, side 10 gives dy 3 and root y -3..7.
			double xd = Math.max(minCellSize, Math.max(envelope.getMaxX() - envelope.getMinX(), envelope.getMaxY() - envelope.getMinY()));
			double dx = (xd - (envelope.getMaxX() - envelope.getMinX())) * 0.5;
			double dy = 0.5 * (xd - (envelope.getMaxY() - envelope.getMinY()));
			root = new QuadtreeNode(new Envelope(envelope.getMinX() - dx, envelope.getMaxX() + dx, envelope.getMinY() - dy, envelope.getMaxY() + dy));
		}

		while (!root.envelope.contains(envelope)) { // need to expand quadtree
			double rx0 = root.envelope.getMinX(), rx1 = root.envelope.getMaxX();
			double ry0 = root.envelope.getMinY(), ry1 = root.envelope.getMaxY();
			// Bit 1 is set when the envelope overhangs the low-x side further than the high-x
			// side, and bit 2 likewise for y. The old root becomes that quadrant of a root twice
			// as wide and tall. Example: a 0..10 square root and envelope x 12..15, y 2..3 give
			// index 2 and a new root x 0..20, y -10..10.
			int childIdx = (rx0 - envelope.getMinX() > envelope.getMaxX() - rx1 ? 1 : 0) + (ry0 - envelope.getMinY() > envelope.getMaxY() - ry1 ? 2 : 0);

			Envelope childEnvelope = expandEnvelope(root.envelope, childIdx);

			QuadtreeNode newRoot = new QuadtreeNode(childEnvelope);
			// Only the old root's slot is filled; the other quadrants are created lazily by
			// insertNode.
			newRoot.children = new QuadtreeNode[4];
			newRoot.children[childIdx] = root;
			root = newRoot;
		}

		insertNode(root, envelope, item, 0);
	}

	private QuadtreeNode insertNode(QuadtreeNode node, Envelope envelope, Object item, int depth) {
		// An empty leaf takes the item directly. Otherwise the item descends into the quadrant
		// that wholly contains it, staying here if it straddles a midline or depth reaches 32.
		int childIdx = node.items.isEmpty() && node.children == null ? -1 : getChildIndex(node.envelope, envelope);
		if (childIdx < 0 || depth >= 32) {
			node.items.add(new QuadtreeItem(envelope, item));
			return node;
		}

		if (node.children == null) {
			node.children = new QuadtreeNode[4];

			// move elements from current node to child nodes
			for (int i = 0; i < node.items.size();) {
				QuadtreeItem subItem = (QuadtreeItem) node.items.get(i);
				int subChildIdx = getChildIndex(node.envelope, subItem.envelope);
				if (subChildIdx >= 0) {
					if (node.children[subChildIdx] == null) {
						node.children[subChildIdx] = new QuadtreeNode(getChildEnvelope(node.envelope, subChildIdx));
					}
					node.children[subChildIdx].items.add(node.items.remove(i));
				} else {
					i++;
				}
			}
		}

		if (node.children[childIdx] == null) {
			node.children[childIdx] = new QuadtreeNode(getChildEnvelope(node.envelope, childIdx));
		}
		return insertNode(node.children[childIdx], envelope, item, depth+1);
    }

    /**
     * Checks if envelope is contained by a quadrant and returns quadrant index if true, -1 otherwise.
     */
    private int getChildIndex(Envelope envelope, Envelope subEnvelope) {
    	double xmid = 0.5 * (envelope.getMinX() + envelope.getMaxX());
    	double ymid = 0.5 * (envelope.getMinY() + envelope.getMaxY());
		for (int i = 0; i < 4; i++) {
			if (((i & 1) != 0 ? subEnvelope.minX < xmid : subEnvelope.maxX > xmid)
				|| ((i & 2) != 0 ? subEnvelope.minY < ymid : subEnvelope.maxY > ymid)) {
				continue;
			}
			return i;
		}
		return -1;
	}

	private Envelope getChildEnvelope(Envelope parentEnvelope, int childIndex) {
		double xmid = 0.5 * (parentEnvelope.getMinX() + parentEnvelope.getMaxX());
		double ymid = 0.5 * (parentEnvelope.getMinY() + parentEnvelope.getMaxY());
		Envelope childEnvelope;
		switch (childIndex) {
		case 0:
			childEnvelope = new Envelope(parentEnvelope.getMinX(), xmid, parentEnvelope.getMinY(), ymid);
			break;
		case 1:
			childEnvelope = new Envelope(xmid, parentEnvelope.getMaxX(), parentEnvelope.getMinY(), ymid);
			break;
		case 2:
			childEnvelope = new Envelope(parentEnvelope.getMinX(), xmid, ymid, parentEnvelope.getMaxY());
			break;
		case 3:
			childEnvelope = new Envelope(xmid, parentEnvelope.getMaxX(), ymid, parentEnvelope.getMaxY());
			break;
		default:
			// Indices outside 0..3 give a copy of the parent.
			childEnvelope = new Envelope(parentEnvelope);
		}
		return childEnvelope;
	}

	private Envelope expandEnvelope(Envelope parentEnvelope, int childIndex) {
		double rx0 = parentEnvelope.getMinX();
		double rx1 = parentEnvelope.getMaxX();
		double ry0 = parentEnvelope.getMinY();
		double ry1 = parentEnvelope.getMaxY();

		if ((childIndex & 1) != 0) {
			rx0 = rx0 - (rx1 - rx0);
		} else {
			rx1 = rx1 + (rx1 - rx0);
		}
		if ((childIndex & 2) != 0) {
			ry0 = ry0 - (ry1 - ry0);
		} else {
			ry1 = ry1 + (ry1 - ry0);
		}

		return new Envelope(rx0, rx1, ry0, ry1);
	}

	public void remove(Envelope envelope, Object item) {
		root = removeNode(root, envelope, item);
	}

	private QuadtreeNode removeNode(QuadtreeNode node, Envelope envelope, Object item) {
		// A null envelope visits every node; otherwise only nodes intersecting it are visited, so
		// the envelope must still overlap where the item was stored. Items match by identity, not
		// equals.
		if (node == null || envelope != null && !node.envelope.intersects(envelope)) {
			return node;
		}

		for (int i = 0; i < node.items.size(); i++) {
			if (((QuadtreeItem) node.items.get(i)).item == item) {
				node.items.remove(i);
			}
		}

		if (node.children != null) {
			boolean hasChildren = false;
			for (int i = 0; i < node.children.length; i++) {
				node.children[i] = removeNode(node.children[i], envelope, item);
				hasChildren = hasChildren || node.children[i] != null;
			}
			// Emptied subtrees are pruned bottom-up and may leave root null, which the next insert
			// rebuilds.
			if (!hasChildren) {
				node.children = null;
			}
		}

		if (node.items.isEmpty() && node.children == null) {
			return null;
		}
		return node;
	}

	public List search(Envelope envelope) {
        List result = new ArrayList();
		searchNode(root, envelope, result);
		return result;
	}

    private void searchNode(QuadtreeNode node, Envelope envelope, List result) {
		if (node == null || !node.envelope.intersects(envelope)) {
			return;
		}

		for (int i = 0; i < node.items.size(); i++) {
			QuadtreeItem item = (QuadtreeItem) node.items.get(i);
			if (item.envelope.intersects(envelope)) {
				result.add(item.item);
			}
		}

		if (node.children != null) {
			for (int i = 0; i < node.children.length; i++) {
				searchNode(node.children[i], envelope, result);
			}
		}
	}

    public List getAll() {
        List result = new ArrayList();
		collectAll(root, result);
		return result;
	}

    private void collectAll(QuadtreeNode node, List result) {
		if (node == null) {
			return;
		}

		for (int i = 0; i < node.items.size(); i++) {
			QuadtreeItem item = (QuadtreeItem) node.items.get(i);
			result.add(item.item);
		}

		if (node.children != null) {
			for (int i = 0; i < node.children.length; i++) {
				collectAll(node.children[i], result);
			}
		}
	}

}
