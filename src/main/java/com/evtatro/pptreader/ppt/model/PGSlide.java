package com.evtatro.pptreader.ppt.model;

import com.evtatro.pptreader.ppt.shape.Shape;

import java.util.List;

/**
 * One slide: its background (a shape filled with a slide-background fill) and its shapes in
 * drawing order.
 */
public class PGSlide {

    private final Shape background;
    private final List<Shape> shapes;

    public PGSlide(Shape background, List<Shape> shapes) {
        this.background = background;
        this.shapes = shapes;
    }

    public Shape getBackground() {
        return background;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    /** All of the slide's text, one shape to a line. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (Shape shape : shapes) {
            if (shape.getText() != null) text.append(shape.getText()).append('\n');
        }
        return text.toString();
    }
}
