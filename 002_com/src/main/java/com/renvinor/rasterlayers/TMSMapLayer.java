/*
 * Turns a tile into a URL by shifting its coordinates by a per-zoom origin and its zoom by
 * zoomOffset, checks the shifted zoom against minZoom..maxZoom, and passes the URL and headers to
 * a NetFetchTileTask.
 */
package com.renvinor.rasterlayers;

import com.renvinor.components.MapTile;
import com.renvinor.tasks.NetFetchTileTask;

import java.util.Map;

/**
 * A TMS raster layer. Loads tiles over the network.
 */
public class TMSMapLayer extends RasterLayer {
	protected String separator;
	protected String fileSuffix;
	private boolean flipY;
	private int zoomOffset;
	private int originX;
	private int originY;
	private Map headers;

	protected TMSMapLayer() {
		super(null, 0, 0, 0, null);
	}

	@Override
	public void fetchTile(MapTile mapTile) {
		int actualScale = 1 << mapTile.zoom;
		// The origin counts in level-0 tiles: with originX 1 at zoom 3, x 2 becomes 8 + 2 = 10.
		int adjustedX = (actualScale * originX) + mapTile.x;
		int adjustedY = (actualScale * originY) + mapTile.y;
		int actualZoom = mapTile.zoom + zoomOffset;
		if (actualZoom >= minZoom && actualZoom <= maxZoom) {
			StringBuffer sb = new StringBuffer(location);
			sb.append(actualZoom);
			sb.append(separator);
			sb.append(adjustedX);
			sb.append(separator);
			if (!flipY) {
				sb.append(adjustedY);
			} else {
				// Flipping counts rows from the opposite edge: at actual zoom 3, y 2 becomes 8 - 1
				// - 2 = 5.
				sb.append((1 << actualZoom) - 1 - adjustedY);
			}
			sb.append(fileSuffix);

			executeFetchTask(new NetFetchTileTask(mapTile, components, tileIdOffset, sb.toString(), headers));
		}
	}
}
