package com.evtatro.pptreader.ppt.shape;

import android.graphics.Path;
import android.graphics.RectF;

import com.evtatro.pptreader.ppt.control.attr.DrawAttributes;
import com.evtatro.pptreader.ppt.render.line.LineAndFill;

/**
 * One drawable shape of a slide: its frame in points, its geometry, fill and outline, and its text
 * (paragraphs of styled runs) laid out inside textFrame.
 */
public class Shape {

    public static final int RECT = 0;
    public static final int ELLIPSE = 1;
    public static final int ROUND_RECT = 2;
    public static final int LINE = 3;

    private final Object container;
    private final RectF frame;
    private final int geometry;
    private final LineAndFill stroke;
    private final DrawAttributes attributes;
    private final CharSequence text;
    private final RectF textFrame;

    public Shape(Object container, RectF frame, int geometry, LineAndFill stroke, DrawAttributes attributes,
                 CharSequence text, RectF textFrame) {
        this.container = container;
        this.frame = frame;
        this.geometry = geometry;
        this.stroke = stroke;
        this.attributes = attributes;
        this.text = text;
        this.textFrame = textFrame;
    }

    /** The view that shows the shape. */
    public Object getContainer() {
        return container;
    }

    public RectF getFrame() {
        return frame;
    }

    public LineAndFill getStroke() {
        return stroke;
    }

    public DrawAttributes getAttributes() {
        return attributes;
    }

    /** Null when the shape holds no text. */
    public CharSequence getText() {
        return text;
    }

    public RectF getTextFrame() {
        return textFrame;
    }

    /** The outline at the given zoom, in pixels. */
    public Path getOutline(float zoom) {
        RectF r = new RectF(frame.left * zoom, frame.top * zoom, frame.right * zoom, frame.bottom * zoom);
        Path path = new Path();
        switch (geometry) {
            case ELLIPSE:
                path.addOval(r, Path.Direction.CW);
                break;
            case ROUND_RECT:
                float radius = Math.min(r.width(), r.height()) / 6;
                path.addRoundRect(r, radius, radius, Path.Direction.CW);
                break;
            case LINE:
                path.moveTo(r.left, r.top);
                path.lineTo(r.right, r.bottom);
                break;
            default:
                path.addRect(r, Path.Direction.CW);
        }
        return path;
    }
}
