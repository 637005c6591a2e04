/*
 * Maps a tile to a file path under location and basePath, optionally spreading files over
 * subdirectories and grouping tiles into packs, then starts an ExtFetchTileTask with the tile's
 * offset inside its pack.
 */
package com.renvinor.rasterlayers;

import com.renvinor.components.MapTile;
import com.renvinor.log.Log;
import com.renvinor.tasks.ExtFetchTileTask;

public class StoredMapLayer extends RasterLayer {
	private int tilesPerPack;
	private int dirMultiplier;
	private int dirCount;
	private int packWidth;
	private int packHeight;
	private String basePath;

	protected StoredMapLayer() {
		super(null, 0, 0, 0, null);
	}

	@Override
	public void fetchTile(MapTile mapTile) {
		if (mapTile.zoom >= minZoom && mapTile.zoom <= maxZoom) {
			StringBuffer sb = new StringBuffer(location);
			sb.append(basePath);
			sb.append('_');
			sb.append(mapTile.zoom);
			sb.append('/');
			if (dirCount > 1) {
				// With x 5, y 2, dirMultiplier 7 and dirCount 4, the directory is (35 + 2) % 4 =
				// 1.
				sb.append(((mapTile.x * dirMultiplier) + mapTile.y) % dirCount);
				sb.append('/');
			}
			// With packs, x 5 and packWidth 2 name pack column 2, and the offset 5 % 2 = 1 is
			// passed to the fetch task.
			String fileName = sb.append((tilesPerPack > 1) ? (mapTile.x / packWidth) : mapTile.x)
					.append('_')
					.append((tilesPerPack > 1) ? (mapTile.y / packHeight) : mapTile.y)
					.append(".mgm")
					.toString();

			Log.debug("StoredMapLayer: Start loading" + fileName);

			executeFetchTask(new ExtFetchTileTask(mapTile, components, tileIdOffset, fileName, tilesPerPack, mapTile.x % packWidth, mapTile.y % packHeight));
		}
	}
}
