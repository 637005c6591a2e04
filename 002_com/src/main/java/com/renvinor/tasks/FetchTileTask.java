/*
 * Base for tile fetch tasks. The constructor registers a request for the tile's key with the
 * shared request tracker. A subclass's run obtains the image bytes and passes them to decodeTile,
 * which caches the compressed bytes and the decoded bitmap only when decoding succeeds. The
 * request is released either by finish, which also asks for a redraw, or by cancel.
 */
package com.renvinor.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FetchTileTask implements Task {
	
	protected Components components;
	protected long tileId;
	
	/**
	 * Constructor to use in subclasses.
	 */
	public FetchTileTask(MapTile tile, Components components, long idOffset) {
		this.components = components;
		// The key adds the layer offset to the tile id, for example 10 + 1000 = 1010, and is used
		// for the request and both caches.
		tileId = tile.id + idOffset;
		components.tileRequests.request(tileId); // request 
	}
	
	protected void readStream(InputStream stream) {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		try {
			int len;
			while ((len = stream.read(buffer)) != -1) {
				dataStream.write(buffer, 0, len);
			}
			dataStream.flush();
			decodeTile(dataStream.toByteArray());
		} catch (IOException e) {
			// On a read error nothing is decoded or cached.
			Log.error(getClass().getName() + ": Failed to fetch tile. " + e.getMessage());
		} finally {
			try {
				dataStream.close();
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Log.error(getClass().getName() + ": Failed to close the stream. " + e.getMessage());
			}
		}
	}

	@Override
	public void run() {
	}

	@Override
	public boolean isCancelable() {
		return true;
	}

	@Override
	public void cancel() {
		// The pool's cancelAll and cancelByTags call this only for tasks still in the queue. It
		// releases the request made in the constructor.
		components.tileRequests.release(tileId); // cancel request
	}
	
	protected void decodeTile(byte[] data) {
		if (data == null) {
			Log.error(getClass().getName() + ": No data.");
		} else {
			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false; // disable scaling to get original bitmap
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if (bitmap == null) {
					Log.error(getClass().getName() + ": Failed to decode the image.");
				}
			} catch (Throwable t) {
				Log.error(getClass().getName() + ": Exception while decoding the image. " + t.getMessage());
			}
			
			if (bitmap != null) {
				components.compressedMemoryCache.add(tileId, data);
				components.bitmapCache.add(tileId, bitmap);
			}
		}
	}
	
	/**
	 * Releases the tile request and requests a redraw.
	 */
	protected void finish() {
		components.tileRequests.release(tileId);
		components.mapRenderers.getMapRenderer().requestRenderView();
	}
}
