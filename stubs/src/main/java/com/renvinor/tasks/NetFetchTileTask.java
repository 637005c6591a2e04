/* Stand-in for the map engine's task that fetches a tile over HTTP (com.renvinor core, outside code). */
package com.renvinor.tasks;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.log.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class NetFetchTileTask extends FetchTileTask {
    private final String url;
    private final Map headers;

    public NetFetchTileTask(MapTile tile, Components components, long idOffset, String url, Map headers) {
        super(tile, components, idOffset);
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void run() {
        super.run();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    con.setRequestProperty((String) e.getKey(), (String) e.getValue());
                }
            }
            readStream(con.getInputStream());
        } catch (IOException e) {
            Log.error("NetFetchTileTask: failed to fetch " + url + ": " + e.getMessage());
        }
        finish();
    }
}
