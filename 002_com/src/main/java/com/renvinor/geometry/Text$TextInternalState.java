/*
 * Per-rebuild state of a text label: the string, its scaled width and height, and a texture that
 * is created lazily from the current style and released on demand. getTexture and releaseTexture
 * are synchronized on the state, and releaseTexture also locks the texture while its bitmap is
 * recycled.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.TextureInfo;
import com.renvinor.style.TextStyle;

/** Stores internal label data calculated during rebuild(). */
public class Text$TextInternalState extends BillBoard$BillBoardInternalState {

	public String text;
	/**
	 * Null until getTexture runs with a style set, and null again after releaseTexture.
	 */
	volatile TextureInfo texture;
	float textWidth;
	float textHeight;

	public Text$TextInternalState(String text, MapPos mapPos, float rotation,
			Envelope envelope) {
		super(mapPos, rotation, envelope);
		this.text = text;
	}

	public synchronized TextureInfo getTexture() {
		TextStyle style = (TextStyle) this.style;
		return (style == null ? null
				: this.texture != null ? this.texture : (this.texture = Text
						.createTexture(this.text, style)));
	}

	public synchronized void releaseTexture() {
		TextureInfo texture = this.texture;
		if (texture != null) {
			this.texture = null;
			synchronized (texture) {
				texture.bitmap.recycle();
			}
		}
	}

	@Override
	public float getWidth() {
		return this.textWidth;
	}

	@Override
	public float getHeight() {
		return this.textHeight;
	}

}
