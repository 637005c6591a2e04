/*
 * Renders a string as a billboard label. rebuild projects mapPos and installs a fresh
 * Text$TextInternalState, while setInternalState carries the measured size and any texture over
 * from the previous state. updateStyle picks the style for the zoom and remeasures the string.
 * When the text, color, font or size changes it drops the texture, which createTexture draws again
 * the next time the state's getTexture is called. clearTexture resets style and visibility when
 * the element is hidden or has no style.
 */
package com.renvinor.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.TextureInfo;
import com.renvinor.style.TextStyle;
import com.renvinor.utils.Utils;

/**
 * Text(String based labels) class.
 */
public class Text extends BillBoard {

	private String text;

	@Override
	public BillBoard$BillBoardInternalState getBillBoardState() {
		return this.getTextState();
	}

	@Override
	public VectorElement$InternalState getInternalState() {
		return this.getTextState();
	}

	@Override
	public synchronized void updateStyle(int zoom) {
		Text$TextInternalState textState = this.getTextState();
		if (textState != null) {
			TextStyle oldStyle = (TextStyle) textState.style;
			// A hidden element gets no style, which leads to clearTexture below.
			TextStyle newStyle = this.visible ? (TextStyle) this.styleSet
					.getZoomStyle(zoom) : null;
			if (newStyle == null) {
				this.clearTexture();
			} else {
				// With no previous style, the state always counts as changed.
				boolean invalid = (oldStyle != null) ? (!newStyle.color
						.equals(oldStyle.color) || !newStyle.font
						.equals(oldStyle.font) || newStyle.size != oldStyle.size)
						: true;
				// Remeasures when the state's text is not the same object as the element's text,
				// or when the style changed.
				if (textState.text != this.text ? true : invalid) {
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTypeface(newStyle.font);
					paint.setTextSize(newStyle.size);
					Paint.FontMetrics metrics = paint.getFontMetrics();
					// The 4 px of padding matches the 2 px margin on each side that createTexture
					// draws with.
					float textWidth = paint.measureText(this.text) + 4.0f;
					float textHeight = -metrics.ascent + metrics.descent + 4.0f;
					textState.text = this.text;
					// Same scaling as the size createTexture passes to TextureInfo, so the
					// billboard size and its texture agree.
					textState.textWidth = textWidth * 0.006f * 500000.0f;
					textState.textHeight = textHeight * 0.006f * 500000.0f;
					// Makes the next getTexture call run createTexture with the new style.
					textState.releaseTexture();
				}
				textState.zoom = zoom;
				textState.style = newStyle;
				// Styles that allow overlap force the label visible; otherwise visible keeps its
				// current value.
				if (newStyle.allowOverlap) {
					textState.visible = true;
				}
			}
		}
	}

	public synchronized void clearTexture() {
		Text$TextInternalState textState = this.getTextState();
		if (textState != null) {
			textState.releaseTexture();
			// Zero zoom and a null style leave nothing to draw; the next updateStyle with a style
			// remeasures because oldStyle is then null.
			textState.zoom = 0;
			textState.style = null;
			textState.visible = false;
		}
	}

	protected static TextureInfo createTexture(String text,
			TextStyle style) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(style.font);
		paint.setTextSize(style.size);

		Paint.FontMetrics metrics = paint.getFontMetrics();
		float textWidth = paint.measureText(text) + 4.0f;
		float textHeight = -metrics.ascent + metrics.descent + 4.0f;

		// Bitmap sides come from Utils.nextPowerOfTwo, and the ratios give the part the text
		// fills. Example: a 100.5 px wide text in a 128 px wide bitmap gives a widthRatio of about
		// 0.785.
		int widthPo2 = Utils.nextPowerOfTwo((int) textWidth);
		int heightPo2 = Utils.nextPowerOfTwo((int) textHeight);

		float widthRatio = textWidth / widthPo2;
		float heightRatio = textHeight / heightPo2;

		// (u, v) pairs for bottom-left, bottom-right, top-left and top-right in that order, with v
		// = 0 at the top of the bitmap.
		final float texCoords[] = { 0, heightRatio, widthRatio, heightRatio, 0,
				0, widthRatio, 0 };

		final Bitmap bitmap = Bitmap.createBitmap(widthPo2,
				heightPo2, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);

		// Text is drawn left-aligned, offset by half of the border width from
		// the top left corner.

		final float left = 2.0f;
		// The baseline sits one ascent below the 2 px top margin, so the tops of the glyphs stay
		// inside the bitmap.
		final float baseLine = -metrics.ascent + 2.0f;

		paint.setColor(Color.WHITE);
		// Draw border
		paint.setStyle(Paint.Style.STROKE);
		// The white 4 px stroke is drawn first and the fill over it, leaving a white outline about
		// 2 px wide around the colored glyphs.
		paint.setStrokeWidth(4.0f);
		canvas.drawText(text, left, baseLine, paint);

		// Draw text

		paint.setColor(style.color.colorInt);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, left, baseLine, paint);

		return new TextureInfo(bitmap, texCoords, textWidth * 0.006f * 500000.0f, textHeight * 0.006f * 500000.0f);
	}

	@Override
	public synchronized void setPosition(MapPos position,
			float rotation) {
		// position arrives in projected coordinates; it is converted to map coordinates for
		// comparison and storage, while the new state keeps the projected position.
		MapPos convMapPos = this.layer.getProjection().toMapPos(position.x,
				position.y);
		// An unchanged position and rotation keep the current state and texture.
		if (!convMapPos.equals(mapPos) || (rotation != this.rotation)) {
			this.mapPos = convMapPos;
			this.rotation = rotation;

			Envelope envelope = new Envelope(position.x, position.y);
			this.setInternalState(new Text$TextInternalState(this.text, position,
					rotation, envelope));

		}
	}

	public Text$TextInternalState getTextState() {
		return (Text$TextInternalState) this.internalState;
	}

	protected void setInternalState(Text$TextInternalState internalState) {
		// Carrying over the size and texture lets a position change reuse them without remeasuring
		// or redrawing.
		Text$TextInternalState textState = this.getTextState();
		if (textState != null) {
			// A null text in the new state keeps the previous text.
			internalState.text = (internalState.text == null) ? textState.text
					: internalState.text;
			internalState.textWidth = textState.textWidth;
			internalState.textHeight = textState.textHeight;
			internalState.texture = textState.texture;
		}

		super.setInternalState(internalState);
	}

	@Override
	public void rebuild() {
		// The base element is projected with the same projection before this label's own position.
		if (this.baseElement != null) {
			this.baseElement.project(this.layer.getProjection());
		}

		MapPos pos = this.layer.getProjection().toScreenPos(this.mapPos.x,
				this.mapPos.y);
		Envelope envelope = new Envelope(pos.x, pos.y);
		this.setInternalState(new Text$TextInternalState(this.text, pos, this.rotation,
				envelope));
	}

	@Override
	public MapPos resolveMapPos(final MapPos mapPos) {
		Text$TextInternalState internalState = this.getTextState();
		// Returns the projected position stored in the state, ignoring the argument; null before
		// the first rebuild.
		return (internalState == null ? null : internalState.mapPos);
	}

	@Override
	public String toString() {
		return "Text" + " [mapPos=" + this.mapPos + ", \"" + this.text + "\"]";
	}

	protected Text() {
		super(null, null, null, null);
	}

}
