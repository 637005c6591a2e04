package com.renvinor.vectorlayers;

import com.renvinor.components.Envelope;
import com.renvinor.projections.Projection;

/**
 * Layer for descriptions and other texts overlaying on a map.
 */
public class TextLayer extends BillBoardLayer {
	/**
	 * Defaults to off. It is only stored here and read through isTextFading.
	 */
	private boolean textFading = false;

	public TextLayer(Projection proj) {
		super(proj);
	}

	public boolean isTextFading() {
		return textFading;
	}

	/**
	 * Sets whether texts on this layer fade.
	 *
	 * @param textFading text fading flag
	 */
	public void setTextFading(boolean textFading) {
		this.textFading = textFading;
	}

	@Override
	public void calculateVisibleElements(Envelope envelope, int zoom) {
		// The task also clears textures of texts that are no longer visible.
		executeVisibilityCalculationTask(new TextLayer$TextCalcVisibleTask(this, envelope, zoom));
	}
}
