package com.evtatro.pptreader.ppt.render.fill;

import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.evtatro.pptreader.ppt.control.presentation.PresentationView;
import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * A gradient from the centre of the area out to its corners. ShapeRenderer only moves this shader
 * to the area, so it is made in pixels, at the zoom of the view that shows the shape.
 */
public class RadialGradientFill extends ShaderFill {

    private final int[] colors;
    private final float[] fractions;

    public RadialGradientFill(int[] colors, float[] fractions) {
        super(255);
        this.colors = colors;
        this.fractions = fractions;
    }

    @Override
    public Shader createShader(Shape shape, int fillProperty, Rect bounds) {
        float zoom = shape != null && shape.getContainer() instanceof PresentationView
                ? ((PresentationView) shape.getContainer()).getZoom() : 1f;
        float w = bounds.width() * zoom, h = bounds.height() * zoom;
        float radius = (float) Math.max(1, Math.hypot(w, h) / 2);
        return new RadialGradient(w / 2, h / 2, radius, colors, fractions, Shader.TileMode.CLAMP);
    }
}
