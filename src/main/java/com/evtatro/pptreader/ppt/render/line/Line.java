package com.evtatro.pptreader.ppt.render.line;

import com.evtatro.pptreader.ppt.render.fill.FillStyle;

/**
 * An outline: its width in points and its fill.
 */
public class Line {

    private final float width;
    private final FillStyle fill;

    public Line(float width, FillStyle fill) {
        this.width = width;
        this.fill = fill;
    }

    public float getWidth() {
        return width;
    }

    public FillStyle getFill() {
        return fill;
    }
}
