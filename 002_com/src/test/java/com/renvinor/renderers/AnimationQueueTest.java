/*
 * Tests the renderer's animation queue. A rotation animation shifts its start or end angle so the
 * turn takes the short way round. finishAnimations sets zoom and focus point to their targets at
 * once, although their long durations have not passed.
 */
package com.renvinor.renderers;

import static org.junit.Assert.assertEquals;

import com.renvinor.components.Components;
import com.renvinor.components.MapPos;

import org.junit.Test;

public class AnimationQueueTest {
    private final MapRenderer renderer = new Components().mapRenderers.getMapRenderer();

    @Test
    public void rotationTurnsTheShortWayRound() {
        renderer.setRotation(350);
        AnimationQueue.Animation animation = new AnimationQueue.Animation(renderer.getAnimationQueue(), 1, 1000, 10);
        // From 350 to 10 the start becomes -10, a 20° turn instead of 340°, so half way lands on
        // 0.
        assertEquals(-10, animation.startValue, 1e-6);
        animation.apply(0.5f);
        assertEquals(0, renderer.getRotation(), 1e-6);

        renderer.setRotation(10);
        animation = new AnimationQueue.Animation(renderer.getAnimationQueue(), 1, 1000, -90);
        assertEquals(270, animation.endValue, 1e-6);
        // The end -90 becomes 270 and the start 10 becomes 370, a 100° turn downward.
        assertEquals(370, animation.startValue, 1e-6);
    }

    @Test
    public void finishingJumpsToTheEndValues() {
        AnimationQueue queue = renderer.getAnimationQueue();
        renderer.setZoom(3);
        queue.addFloatAnimation(2, 10000, 11);
        queue.addPositionAnimation(0, 10000, new MapPos(200, -300));
        queue.finishAnimations();
        assertEquals(11, renderer.getZoom(), 1e-6);
        assertEquals(new MapPos(200, -300), renderer.getMapFocusPoint());
    }
}
