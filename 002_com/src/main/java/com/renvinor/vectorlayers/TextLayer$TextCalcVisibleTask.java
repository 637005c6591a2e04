/*
 * Background task recomputing a text layer's visible texts. It snapshots the currently visible
 * elements, searches the quadtree for the view envelope under modifyLock, restyles the hits for
 * the zoom, and publishes them.
 */
package com.renvinor.vectorlayers;

import com.renvinor.components.Envelope;
import com.renvinor.geometry.Text;
import com.renvinor.tasks.Task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextLayer$TextCalcVisibleTask
  implements Task 
{
  final TextLayer layer; 
  private final Envelope envelope;
  private final int zoom;

  public TextLayer$TextCalcVisibleTask(TextLayer arglayer, Envelope envelope, int zoom)
  {
    layer = arglayer;

    this.envelope = envelope;
    this.zoom = zoom;
  }

  @Override
  public void run()
  {
    Set oldTexts;
    if (layer.getVisibleElements() == null){ 
      oldTexts = new HashSet();
    } else {
      oldTexts = new HashSet(layer.getVisibleElements());
    }

    List texts;
    this.layer.modifyLock.lock();
    try {
      texts = layer.quadtree.search(envelope);
    } finally {
      this.layer.modifyLock.unlock();
    }

    for (Text text : (List<Text>)texts) {
      text.updateStyle(zoom);
    }

    // Texts that were visible before but are absent now have clearTexture called; texts that are
    // still visible keep their textures.
    oldTexts.removeAll(texts);
    for (Text text : (Set<Text>)oldTexts) {
      text.clearTexture();
    }

    this.layer.setVisibleElementsList(texts);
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
