/* Stand-in for the map engine's task that reads a tile from a file on external storage (com.renvinor core, outside
 * code). Files that pack several tiles are not read by this stand-in. */
package com.renvinor.tasks;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.log.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class ExtFetchTileTask extends FetchTileTask {
    private final String fileName;
    private final int tilesPerPack;

    public ExtFetchTileTask(MapTile tile, Components components, long idOffset, String fileName, int tilesPerPack,
            int xOffset, int yOffset) {
        super(tile, components, idOffset);
        this.fileName = fileName;
        this.tilesPerPack = tilesPerPack;
    }

    @Override
    public void run() {
        super.run();
        if (tilesPerPack > 1) {
            Log.error("ExtFetchTileTask: packed tile files are not read: " + fileName);
        } else {
            try {
                readStream(new FileInputStream(fileName));
            } catch (IOException e) {
                Log.error("ExtFetchTileTask: failed to read " + fileName + ": " + e.getMessage());
            }
        }
        finish();
    }
}
