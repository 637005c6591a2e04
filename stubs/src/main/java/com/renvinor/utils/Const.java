/* Stand-in for the map engine's constants (com.renvinor core, outside code). */
package com.renvinor.utils;

import com.renvinor.components.Vector;

public class Const {
    public static final float LOG_2 = (float) Math.log(2);
    /** Direction the light shines in: down and toward the south-west, length 1. */
    public static final Vector LIGHT_DIR = new Vector(-0.5, -0.5, -Math.sqrt(0.5));
}
