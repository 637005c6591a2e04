package com.renvinor.tasks;

import android.content.res.Resources;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.log.Log;

import java.io.DataInputStream;

public class IntFetchTileTask extends FetchTileTask {
	
	private Resources resources;	
	private String resourceName;

	/**
	 * Constructs resource layer tile fetch task.
	 * @param tile The tile to fetch.
	 * @param components The components of the layer.
	 * @param idOffset The offset added to the tile id.
	 * @param resourceName Resource name
	 * @param resources Application resources.
	 */
	public IntFetchTileTask(MapTile tile, Components components, long idOffset, String resourceName, Resources resources) {
		super(tile, components, idOffset);
		this.resourceName = resourceName;
		this.resources = resources;
	}
	
	@Override
	public void run() {
		super.run();
		
		// read resource tile
		int resId = resources.getIdentifier(resourceName, null, null);
		// getIdentifier returns 0 when no resource matches. finish() is still called, so the
		// request is always released.
		if (resId == 0) {
			Log.error(getClass().getName() + ": Resource not found: " + resourceName);
			finish();
		} else {			
			readStream(new DataInputStream(resources.openRawResource(resId)));
			finish();
		}
	}
}
