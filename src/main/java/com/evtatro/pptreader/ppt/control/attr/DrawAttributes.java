/*
 * Wraps one opacity value per shape; SlideReader builds it from a texture's alpha, so 50000 out of
 * 100000 becomes 50000 * 255 / 100000 = 127.
 */
package com.evtatro.pptreader.ppt.control.attr;

/**
 * A shape's own drawing attributes: its opacity.
 */
public class DrawAttributes {

    private final Opacity opacity;

    /**
     * The alpha is stored as given, with no range check.
     */
    public DrawAttributes(int alpha) {
        opacity = new Opacity(alpha);
    }

    public Opacity getOpacity() {
        return opacity;
    }

    public static class Opacity {
        private final int alpha;

        Opacity(int alpha) {
            this.alpha = alpha;
        }

        /** 0 (clear) to 255 (opaque). */
        public int getAlpha() {
            return alpha;
        }
    }
}
