/*
 * Holds a shape's fill and its outline side by side, and either may be null; hasLine is the null
 * test for the outline, and no test exists for the fill.
 */
package com.evtatro.pptreader.ppt.render.line;

import com.evtatro.pptreader.ppt.render.fill.FillStyle;

/**
 * A shape's fill and its outline; either may be missing.
 */
public class LineAndFill {

    private final FillStyle fill;
    private final Line line;

    public LineAndFill(FillStyle fill, Line line) {
        this.fill = fill;
        this.line = line;
    }

    public boolean hasLine() {
        return line != null;
    }

    public Line getLine() {
        return line;
    }

    public FillStyle getFill() {
        return fill;
    }
}
