package com.oblarel.offlinemap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.tasks.FetchTileTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Base map layer read from a downloaded MBTiles file: an SQLite database with a metadata table (name, value) and a
 * tiles table (zoom_level, tile_column, tile_row, tile_data), where rows count from the bottom as in TMS.
 */
public class MBTilesMapLayer extends RasterLayer {

    private final MBTilesDbHelper dbHelper;

    /**
     * @throws IOException when the file is missing or isn't an MBTiles database
     */
    public MBTilesMapLayer(Projection projection, int minZoom, int maxZoom, int id, String path, Context context)
            throws IOException {
        super(projection, minZoom, maxZoom, id, path);
        dbHelper = new MBTilesDbHelper(path);
        // The file may hold fewer levels than asked for; zooming past its last level would show no map.
        int fileMaxZoom;
        try {
            fileMaxZoom = dbHelper.getMaxZoom();
        } catch (RuntimeException e) {
            dbHelper.database.close();
            throw new IOException("Not an MBTiles file: " + path, e);
        }
        if (fileMaxZoom >= 0) {
            this.maxZoom = Math.min(maxZoom, fileMaxZoom);
        }
    }

    public MBTilesDbHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public void fetchTile(MapTile tile) {
        if (tile.zoom < minZoom || tile.zoom > maxZoom) {
            return;
        }
        Components components = getComponents();
        if (components != null) {
            executeFetchTask(new MBTilesFetchTileTask(tile, components, getTileIdOffset(), dbHelper));
        }
    }

    /** Reads one tile from the file and hands it to the engine's caches. */
    static class MBTilesFetchTileTask extends FetchTileTask {
        private final MapTile tile;
        private final MBTilesDbHelper dbHelper;

        MBTilesFetchTileTask(MapTile tile, Components components, long idOffset, MBTilesDbHelper dbHelper) {
            super(tile, components, idOffset);
            this.tile = tile;
            this.dbHelper = dbHelper;
        }

        @Override
        public void run() {
            super.run();
            byte[] data = dbHelper.getTile(tile.zoom, tile.x, (1 << tile.zoom) - 1 - tile.y);
            if (data != null) {
                decodeTile(data);
            }
            finish();
        }
    }

    /** Read access to an MBTiles file. */
    public static class MBTilesDbHelper {
        private final SQLiteDatabase database;

        MBTilesDbHelper(String path) throws IOException {
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
            try {
                database = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (RuntimeException e) {
                throw new IOException("Not an MBTiles file: " + path, e);
            }
        }

        /** Every name and value of the metadata table, e.g. "bounds" as "west,south,east,north" in degrees. */
        public HashMap<String, String> getMetadata() {
            HashMap<String, String> metadata = new HashMap<String, String>();
            Cursor cursor = database.rawQuery("SELECT name, value FROM metadata", null);
            try {
                while (cursor.moveToNext()) {
                    metadata.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            return metadata;
        }

        /** The highest zoom level that has tiles, or -1 for a file without tiles. */
        int getMaxZoom() {
            Cursor cursor = database.rawQuery("SELECT MAX(zoom_level) FROM tiles", null);
            try {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : -1;
            } finally {
                cursor.close();
            }
        }

        /** The image of a tile, row counted from the bottom; null if the file doesn't have it. */
        public byte[] getTile(int zoom, int column, int row) {
            Cursor cursor = database.rawQuery(
                    "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[] { String.valueOf(zoom), String.valueOf(column), String.valueOf(row) });
            try {
                return cursor.moveToFirst() ? cursor.getBlob(0) : null;
            } finally {
                cursor.close();
            }
        }
    }
}
