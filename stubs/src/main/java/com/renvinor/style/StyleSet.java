/* Stand-in for the map engine's per-zoom style table (com.renvinor core, outside code): each style applies from its
 * zoom level up to the next one set. */
package com.renvinor.style;

import java.util.Map;
import java.util.TreeMap;

public class StyleSet {
    private final TreeMap<Integer, Style> styles = new TreeMap<Integer, Style>();

    public StyleSet() {
    }

    /** One style for every zoom level. */
    public StyleSet(Style style) {
        setZoomStyle(0, style);
    }

    public void setZoomStyle(int minZoom, Style style) {
        styles.put(minZoom, style);
    }

    /** The style set for the highest level not above zoom, or null below the first. */
    public Style getZoomStyle(int zoom) {
        Map.Entry<Integer, Style> e = styles.floorEntry(zoom);
        return e == null ? null : e.getValue();
    }
}
