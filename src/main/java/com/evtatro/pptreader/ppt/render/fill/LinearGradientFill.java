package com.evtatro.pptreader.ppt.render.fill;

import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * A linear gradient at an angle (degrees, clockwise from left to right). ShapeRenderer maps the
 * square from -100 to 0 onto the filled area for a focus of 0, so the shader is made there.
 */
public class LinearGradientFill extends ShaderFill {

    private final int[] colors;
    private final float[] fractions;
    private final int angle;

    public LinearGradientFill(int[] colors, float[] fractions, int angle) {
        super(255);
        this.colors = colors;
        this.fractions = fractions;
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }

    public int getFocus() {
        return 0;
    }

    @Override
    public Shader createShader(Shape shape, int fillProperty, Rect bounds) {
        double radians = Math.toRadians(angle);
        float dx = (float) Math.cos(radians), dy = (float) Math.sin(radians);
        float half = 50 * (Math.abs(dx) + Math.abs(dy));
        shader = new LinearGradient(-50 - dx * half, -50 - dy * half, -50 + dx * half, -50 + dy * half,
                colors, fractions, Shader.TileMode.CLAMP);
        return shader;
    }
}
