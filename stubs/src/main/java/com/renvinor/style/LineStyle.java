/* Stand-in for the map engine's line style (com.renvinor core, outside code), made with a builder. */
package com.renvinor.style;

public class LineStyle extends Style {
    /** Width in map units. */
    public final float width;
    /** Width that still picks the line on a tap; never narrower than the line. */
    public final float pickingWidth;

    LineStyle(Builder b) {
        super(b.color);
        width = b.width;
        pickingWidth = Math.max(b.width, b.pickingWidth);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int color = 0xFFFFFFFF;
        float width = 0.1f;
        float pickingWidth;

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setPickingWidth(float pickingWidth) {
            this.pickingWidth = pickingWidth;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public LineStyle build() {
            return new LineStyle(this);
        }
    }
}
