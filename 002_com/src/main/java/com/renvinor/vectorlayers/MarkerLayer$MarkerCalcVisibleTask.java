/*
 * Background task computing a marker layer's visible set. Under the layer's modifyLock it merges
 * the quadtree markers intersecting the view envelope with every dynamic marker. Outside the lock
 * it then restyles them for the zoom and publishes the list.
 */
package com.renvinor.vectorlayers;

import com.renvinor.components.Envelope;
import com.renvinor.geometry.Marker;
import com.renvinor.tasks.Task;

import java.util.List;

public class MarkerLayer$MarkerCalcVisibleTask
  implements Task 
{
 final MarkerLayer layer; 

  private final Envelope envelope;
  private final int zoom;

  public MarkerLayer$MarkerCalcVisibleTask(MarkerLayer arglayer, Envelope envelope, int zoom)
  {
    layer = arglayer;

    this.envelope = envelope;
    this.zoom = zoom;
  }

  @Override
  public void run() {
    List markers;
    layer.modifyLock.lock();
    try {
      markers = layer.quadtree.search(this.envelope);
      markers.addAll(layer.dynamicMarkers);
    } finally {
      layer.modifyLock.unlock();
    }
    for (Marker marker : (List<Marker>)markers) {
      marker.updateStyle(this.zoom);
    }
    layer.setVisibleElementsList(markers);
  }

  @Override
  public boolean isCancelable()
  {
    return true;
  }

  @Override
  public void cancel()
  {
  }
}
