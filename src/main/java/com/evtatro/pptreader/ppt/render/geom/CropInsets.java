package com.evtatro.pptreader.ppt.render.geom;

/**
 * Where a picture's edges lie inside its frame, as fractions of the frame: 0.1 on the left moves
 * the picture's left edge in by a tenth of the width, and a negative value puts that edge outside
 * the frame, so that a cropped part falls outside.
 */
public class CropInsets {

    private final float left, top, right, bottom;

    public CropInsets(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * From a crop given in 1/100000 of the picture (what is cut off each side), as POI gives it.
     */
    public static CropInsets fromCrop(double left, double top, double right, double bottom) {
        left /= 100000;
        top /= 100000;
        right /= 100000;
        bottom /= 100000;
        double w = 1 - left - right, h = 1 - top - bottom;
        if (w <= 0 || h <= 0) return null;
        return new CropInsets((float) (-left / w), (float) (-top / h), (float) (-right / w), (float) (-bottom / h));
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
