package com.renvinor.renderers;

import com.renvinor.components.CameraState;
import com.renvinor.components.Components;
import com.renvinor.geometry.BillBoard;
import com.renvinor.layers.Layers;
import com.renvinor.style.BillBoardStyle;
import com.renvinor.vectorlayers.BillBoardLayer;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A separate dedicated thread for culling the "cloudy" billboards (i.e ones which may be dropped if they overlap).
 */
public class BillBoardCullThread extends Thread {
	/**
	 * The flags and nextCullTime are read by the thread and set by callers. All waits and notifies
	 * use this object's monitor.
	 */
	private volatile boolean enabled;
	private volatile boolean stopped;
	/**
	 * Long.MAX_VALUE means no cull is pending.
	 */
	private volatile long nextCullTime = Long.MAX_VALUE;
	private MapRenderer renderer;
	private Layers layers;

	/**
	 * Creates and starts a (yet disabled) thread for culling billboards.
	 */
	public BillBoardCullThread(MapRenderer renderer, Components components) {
		this.renderer = renderer;
		this.layers = components.layers;

		// The thread runs from construction, but cull requests are dropped until enable is called.
		setPriority(Thread.MIN_PRIORITY);
		start();
	}

	/**
	 * Enable the background thread for BillBoard precalculations
	 */
	public void enable() {
		synchronized (this) {
			enabled = true;
			notify();
		}
	}

	/**
	 * Check whether the thread is "idle", i.e all the BillBoards have been calculated and there's nothing to do at the moment.
	 * 
	 */
	public boolean isIdle() {
		synchronized (this) {
			return nextCullTime == Long.MAX_VALUE;
		}
	}

	/**
	 * Request the billboards to be checked for culling.
	 * 
	 * @param layer
	 *            the billboard layer to check
	 * @param delay
	 *            how many msec from now the layer should be checked for culling
	 */
	public void requestCull(BillBoardLayer layer, int delay) {
		synchronized (this) {
			if (enabled) {
				// The earliest pending time wins. A later request never postpones one already
				// queued.
				nextCullTime = Math.min(nextCullTime, System.currentTimeMillis() + delay);
				notify();
			}
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			long delay = 0;
			long timeNow = System.currentTimeMillis();
			synchronized (this) {
				// If the cull time is due (within 1 ms), cull immediately rather than sleeping.
				if (nextCullTime <= 1 + timeNow) {
					delay = 0;
					nextCullTime = Long.MAX_VALUE;
				} else {
					// Absolute time, turned into a relative wait below.
					delay = nextCullTime;
				}
			}

			// If no cull is requested - will sleep until a cull is requested or thread is stopped
			if (delay != 0) {
				synchronized (this) {
					// A request or shutdown since the check above means the state must be read again.
					if (stopped || nextCullTime != delay) {
						continue;
					}
					if (delay == Long.MAX_VALUE) {
						// wait(0) waits until notified, that is, until a request or shutdown.
						delay = 0;
					} else {
						delay = delay - timeNow;
					}

					try {
						// Wakeups and interrupts just loop back to recheck the time and the
						// stopped flag.
						wait(delay);
					} catch (InterruptedException e) {
					}
				}
				continue;
			}

			if (cullBoards()) {
				renderer.requestRenderView();
			}
		}
	}

	/**
	 * Call before dispose. dispose joins the thread, which exits only after stopped is set.
	 */
	public void shutdown() {
		synchronized (this) {
			stopped = true;
			notify();
		}
	}

	public void dispose() {
		try {
			join();
		} catch (InterruptedException e) {
			// An interrupted join leaves the references in place.
			return;
		}

		renderer = null;
		layers = null;
	}

	private boolean cullBoards() {
		boolean visibilityChanged = false;

		// This is a snapshot list. Layers added during a cull are picked up by the next one.
		List layersLocal = layers.getVectorLayers();

		// First check if we actually have anything to cull
		List boardsLocal = new ArrayList();
		for (Iterator i = layersLocal.iterator(); i.hasNext();) {
			VectorLayer layer = (VectorLayer) i.next();
			if (layer instanceof BillBoardLayer) {
				List billBoards = ((BillBoardLayer) layer).getVisibleElements();
				if (billBoards != null) {
					boardsLocal.addAll(billBoards);
				}
			}
		}

		boolean refresh = false;
		// A full pass is needed only if some board is hidden or forbids overlap. When every board
		// is shown and may overlap, nothing can change.
		for (Iterator i = boardsLocal.iterator(); i.hasNext();) {
			BillBoard billBoard = (BillBoard) i.next();
			if (!billBoard.getBillBoardState().visible) {
				refresh = true;
				break;
			}
			BillBoardStyle billBoardStyle = (BillBoardStyle) billBoard.getBillBoardState().style;
			if (billBoardStyle != null) {
				if (!billBoardStyle.allowOverlap) {
					refresh = true;
					break;
				}
			}
		}

		if (refresh) {
			// poll returns the smallest element. The comparator subtracts b1's value from b2's, so
			// larger values come out first.
			PriorityQueue boards = new PriorityQueue(1, new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareBoards((BillBoard) o1, (BillBoard) o2);
				}

				public int compareBoards(BillBoard b1, BillBoard b2) {
					// Order of placement:
					// - BillBoards whose style allows overlapping come first
					// - then BillBoards with the larger placement priority in style
					// - then BillBoards that were visible before
					int r;
					BillBoardStyle s1 = (BillBoardStyle) b1.getBillBoardState().style;
					BillBoardStyle s2 = (BillBoardStyle) b2.getBillBoardState().style;
					if ((r = (((s2 != null) ? (s2.allowOverlap ? 1 : 0) : 0) - ((s1 != null) ? (s1.allowOverlap ? 1 : 0) : 0))) != 0) {
						return r;
					}
					if ((r = (((s2 != null) ? (s2.placementPriority) : 0) - ((s1 != null) ? (s1.placementPriority) : 0))) != 0) {
						return r;
					}
					return (b2.getBillBoardState().visible ? 1 : 0) - (b1.getBillBoardState().visible ? 1 : 0);
				}
			});
			boards.addAll(boardsLocal);

			CameraState camera = renderer.getCameraState();
			BillBoardPlacementGenerator placementGen = new BillBoardPlacementGenerator(camera);
			while (true) {
				BillBoard billBoard = (BillBoard) boards.poll();
				if (billBoard == null) {
					break;
				}

				boolean wasVisible = billBoard.getBillBoardState().visible;
				// A board that was shown keeps its state if its previous placement still holds.
				if (wasVisible && placementGen.checkPlacement(billBoard)) {
					continue;
				}

				// Check if the board should be visible and store new visibility state
				boolean shouldBeVisible = placementGen.place(billBoard);
				// Counted as changed whenever a board that is or was shown gets placed again, even
				// if it stays visible.
				if (shouldBeVisible || wasVisible) {
					// The board either was or should be shown.
					visibilityChanged = true;
				}
				billBoard.getBillBoardState().visible = shouldBeVisible;
			}
		}

		return visibilityChanged;
	}
}
