/*
 * Builds a resource name from the layer location, dirPrefix, and the tile's zoom, x and y, then
 * hands it with the package resources to an IntFetchTileTask; tiles outside minZoom..maxZoom are
 * skipped.
 */
package com.renvinor.rasterlayers;

import android.content.res.Resources;

import com.renvinor.components.MapTile;
import com.renvinor.log.Log;
import com.renvinor.tasks.IntFetchTileTask;

/**
 * Packaged Map Layer loads tiles from the application package.
 */
public class PackagedMapLayer extends RasterLayer {
	protected Resources resources;
	protected String dirPrefix;

	protected PackagedMapLayer() {
		super(null, 0, 0, 0, null);
	}

	@Override
	public void fetchTile(MapTile mapTile) {
		if (mapTile.zoom >= minZoom && mapTile.zoom <= maxZoom) {
			// With dirPrefix "t", zoom 3, x 5 and y 2, the name ends in "t3_5_2".
			String fileName = new StringBuffer(location).append(dirPrefix).append(mapTile.zoom).append('_').append(mapTile.x).append('_')
					.append(mapTile.y).toString();
			Log.debug("PackagedMapLayer: Start loading " + fileName);

			executeFetchTask(new IntFetchTileTask(mapTile, components, tileIdOffset, fileName, resources));
		}
	}
}
