/* Stand-in for the map engine's polygon style (com.renvinor core, outside code): a fill colour and an optional
 * outline, made with a builder. */
package com.renvinor.style;

public class PolygonStyle extends Style {
    public final LineStyle lineStyle;

    PolygonStyle(Builder b) {
        super(b.color);
        lineStyle = b.lineStyle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int color = 0xFFFFFFFF;
        LineStyle lineStyle;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setLineStyle(LineStyle lineStyle) {
            this.lineStyle = lineStyle;
            return this;
        }

        public PolygonStyle build() {
            return new PolygonStyle(this);
        }
    }
}
