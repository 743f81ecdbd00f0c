package com.evtatro.pptreader.ppt.model.geom;

/**
 * A width and height in points.
 */
public class Dimension {

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
