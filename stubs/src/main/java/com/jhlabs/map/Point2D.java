/* Stand-in for com.jhlabs.map.Point2D of the Android build of JavaProj, which no registry serves. The served
 * javaproj 1.0 takes the JDK's java.awt.geom.Point2D in its place, so Double here is that class. */
package com.jhlabs.map;

public abstract class Point2D {
    public static class Double extends java.awt.geom.Point2D.Double {
        public Double() {
        }

        public Double(double x, double y) {
            super(x, y);
        }
    }
}
