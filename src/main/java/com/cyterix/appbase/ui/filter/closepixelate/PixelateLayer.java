package com.cyterix.appbase.ui.filter.closepixelate;

/**
 * One pass of {@link Pixelate}: the cell shape, the grid step (resolution), the cell size (null
 * means one grid step), the grid offset, the alpha applied to each cell's colour and whether a
 * cell takes the most frequent colour around its centre instead of the centre pixel.
 */
public class PixelateLayer {
    public enum Shape {
        Square, Circle, Diamond
    }

    final Shape shape;
    float resolution = 16;
    /**
     * Null means the cell size equals the grid step; setSize makes it explicit.
     */
    Float size;
    float offsetX = 0;
    float offsetY = 0;
    float alpha = 1f;
    boolean enableDominantColor = false;

    private PixelateLayer(Shape shape) {
        this.shape = shape;
    }

    public static class Builder {
        private final PixelateLayer layer;

        public Builder(Shape shape) {
            layer = new PixelateLayer(shape);
        }

        public Builder setResolution(float resolution) {
            layer.resolution = resolution;
            return this;
        }

        public Builder setSize(float size) {
            layer.size = size;
            return this;
        }

        /**
         * One value sets both axes; there is no setter for a single axis.
         */
        public Builder setOffset(float offset) {
            layer.offsetX = offset;
            layer.offsetY = offset;
            return this;
        }

        /**
         * Returns the builder's own layer, not a copy, so setter calls after build still change
         * it.
         */
        public PixelateLayer build() {
            return layer;
        }
    }
}
