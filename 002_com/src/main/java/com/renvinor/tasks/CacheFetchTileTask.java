package com.renvinor.tasks;

import com.renvinor.components.MapTile;
import com.renvinor.rasterlayers.RasterLayer;

public class CacheFetchTileTask extends FetchTileTask {
	
	final private RasterLayer layer;
	final private MapTile tile;

	/**
	 * Constructs cache layer tile fetch task.
	 * @param tile The tile to fetch.
	 * @param layer The raster layer of the tile.
	 */
	public CacheFetchTileTask(MapTile tile, RasterLayer layer) {
		super(tile, layer.getComponents(), layer.getTileIdOffset());
		this.layer = layer;
		this.tile = tile;
	}
	
	@Override
	public void run() {
		// Calling super.run() keeps any work the base run adds. The tile request was registered by
		// the constructor.
		super.run();
		
		byte[] data = components.persistentCache.get(tileId);
		
		if (data != null) {
			decodeTile(data);
			finish();
		} else {
			// On a cache miss the request from the constructor is released first, then the tile is
			// handed back to the layer, unless the layer no longer has components.
			components.tileRequests.release(tileId); // release if not found in cache
			synchronized (layer) {
				if (layer.getComponents() != null) {
					layer.fetchTile(tile);
				}
			}
		}
	}
}
