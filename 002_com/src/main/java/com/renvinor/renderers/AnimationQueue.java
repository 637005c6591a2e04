package com.renvinor.renderers;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvinor.components.MapPos;
import com.renvinor.components.Vector;
import com.renvinor.log.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A queue for handling position and other property animations.
 */
public class AnimationQueue {
	/**
	 * Guarded by the synchronized methods. The add methods keep at most one animation per type.
	 */
	private final List animations = new LinkedList();
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
	final MapRenderer renderer;

	public AnimationQueue(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Starts animation for some parameter value.
	 * 
	 * @param type
	 *            Type of the animated parameter.
	 * @param duration
	 *            Duration, in msec.
	 * @param value
	 *            The end value of the animation.
	 */
	public synchronized void addFloatAnimation(int type, int duration, float value) {
		Animation animation = new Animation(this, type, duration, value);

		// Calculate duration of the new animation based on the remaining fraction
		// of an existing animation (if any).
		for (ListIterator li = animations.listIterator(); li.hasNext();) {
			Animation existing = (Animation) li.next();
			if (type == existing.type) {
				// The new animation already starts from the renderer's current value, so a running
				// animation of this type is replaced, not chained. The duration is clamped to
				// 1..2×duration msec. When start equals end, the speed is 0, 0/0 casts to 0 and the
				// clamp yields 1 msec.
				float speed = (animation.endValue - animation.startValue) / duration;
				int durationNew = Math.max(1, Math.min(duration * 2, (int) ((animation.endValue - animation.startValue) / speed)));

				animation = new Animation(this, type, durationNew, value);
				// Only the replacement is updated from now on.
				li.remove();
			}
		}

		animations.add(animation);
		renderer.requestRenderView();
	}

	/**
	 * Starts animation for some 2D position.
	 * 
	 * @param type
	 *            Type of the animation.
	 * @param duration
	 *            Duration, in msec.
	 * @param pos
	 *            The end position of the animation.
	 */
	public synchronized void addPositionAnimation(int type, int duration, MapPos pos) {
		Animation animation = new Animation(this, type, duration, pos);

		// Calculate duration of the new animation based on the remaining fraction
		// of an existing animation (if any).
		for (ListIterator li = animations.listIterator(); li.hasNext();) {
			Animation existing = (Animation) li.next();
			if (type == existing.type) {
				Vector d1 = new Vector(animation.endPos.x - animation.startPos.x, animation.endPos.y - animation.startPos.y, 0.0);
				Vector d2 = new Vector(pos.x - animation.startPos.x, pos.y - animation.startPos.y, 0.0);
				float speed = (float) d1.getLength() / duration;
				// Both vectors start at the current focus point and endPos is pos, so the ratio
				// gives back duration. A zero distance gives 0/0, which casts to 0 and ends in 1
				// msec.
				int durationNew = Math.max(1, Math.min(duration * 2, (int) ((float) d2.getLength() / speed)));

				animation = new Animation(this, type, durationNew, pos);
				li.remove();
			}
		}

		animations.add(animation);
		renderer.requestRenderView();
	}

	/**
	 * Cancels all animations of the given type.
	 * 
	 * @param type
	 *            Type of the animation.
	 */
	public synchronized void cancelAnimations(int type) {
		for (ListIterator li = animations.listIterator(); li.hasNext();) {
			Animation animation = (Animation) li.next();
			if (type == animation.type) {
				li.remove();
			}
		}
	}

	/**
	 * Updates all the animations currently queued. Updates view accordingly. Removes finished animations.
	 */
	public synchronized void updateAnimations() {
		long timeNow = System.currentTimeMillis();
		for (ListIterator li = animations.listIterator(); li.hasNext();) {
			Animation animation = (Animation) li.next();

			// Calculate current value
			float fraction = (float) (timeNow - animation.startTime) / (animation.endTime - animation.startTime);
			// The fraction passes 1 after endTime and is clamped there.
			animation.apply(interpolator.getInterpolation(Math.min(1.0f, fraction)));

			// An animation is removed only once it is past its end, after an apply at fraction 1,
			// so the exact end value is set.
			if (timeNow > animation.endTime) {
				li.remove();
			}
		}

		// If animations still pending - next animation frame will be needed
		if (!animations.isEmpty()) {
			renderer.requestRenderView();
		}
	}

	/**
	 * Immediately jumps to the final state of all the animations currently queued.
	 */
	public synchronized void finishAnimations() {
		for (ListIterator li = animations.listIterator(); li.hasNext();) {
			Animation animation = (Animation) li.next();
			// Jumps straight to the end value. No new frame is requested.
			animation.apply(1.0f);
			li.remove();
		}
	}

	/**
	 * A single animation. Type 0 animates the position, 1 the rotation, 2 and 3 other float parameters.
	 */
	public static class Animation {
		final AnimationQueue queue;
		public final int type;
		public final long startTime;
		public final long endTime;

		public final float startValue;
		public final float endValue;

		public final MapPos startPos;
		public final MapPos endPos;

		public Animation(AnimationQueue queue, int type, int duration, float endValue) {
			this.queue = queue;

			float startValue = 0.0f;
			switch (type) {
				case 1:
					startValue = queue.renderer.getRotation();
					// Both ends are normalized to 0..360, so -90 becomes 270. Then start 350 and
					// end 10 differ by 340: start becomes -10 and the turn is +20.
					startValue = (startValue % 360.0f + 360.0f) % 360.0f;
					endValue = (endValue % 360.0f + 360.0f) % 360.0f;

					// Correct the range so that the rotation would happen in the right direction
					if (Math.abs(endValue - startValue) > 180) {
						if (endValue > startValue) {
							startValue += 360.0f;
						} else {
							startValue -= 360.0f;
						}
					}
					break;
				case 2:
					startValue = queue.renderer.getZoom();
					break;
				case 3:
					startValue = queue.renderer.getTilt();
					break;
				// Unsupported types start at 0, and apply ignores them.
				default:
					Log.error("AnimationQueue: unsupported animation type " + type);
					break;
			}

			this.type = type;
			this.startTime = System.currentTimeMillis();
			this.endTime = startTime + duration;
			this.startValue = startValue;
			this.endValue = endValue;
			this.startPos = null;
			this.endPos = null;
		}

		public Animation(AnimationQueue queue, int type, int duration, MapPos endPos) {
			this.queue = queue;

			// Unsupported types start at the end position, and apply ignores them.
			MapPos startPos = endPos;
			switch (type) {
				case 0:
					startPos = queue.renderer.getMapFocusPoint();
					break;
				default:
					Log.error("AnimationQueue: unsupported animation type " + type);
					break;
			}

			this.type = type;
			this.startTime = System.currentTimeMillis();
			this.endTime = startTime + duration;
			this.startValue = 0.0f;
			this.endValue = 0.0f;
			this.startPos = startPos;
			this.endPos = endPos;
		}

		public float interpolateValue(float fraction) {
			return startValue + (endValue - startValue) * fraction;
		}

		/**
		 * z is interpolated too, though apply uses only x and y.
		 */
		public MapPos interpolatePos(float fraction) {
			return new MapPos(startPos.x + (endPos.x - startPos.x) * fraction, startPos.y + (endPos.y - startPos.y) * fraction,
					startPos.z + (endPos.z - startPos.z) * fraction);
		}

		public void apply(float t) {
			switch (type) {
				case 0:
					MapPos pos = interpolatePos(t);
					queue.renderer.setMapFocusPoint(pos.x, pos.y);
					break;

				case 1:
					queue.renderer.setRotation(interpolateValue(t));
					break;

				case 2:
					queue.renderer.setZoom(interpolateValue(t));
					break;

				case 3:
					queue.renderer.setTilt(interpolateValue(t));
					break;

				default:
					break;
			}
		}
	}
}
