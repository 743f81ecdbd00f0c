package com.evtatro.pptreader.ppt.render.fill;

import android.graphics.Rect;
import android.graphics.Shader;

import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * A fill drawn with a shader. ShapeRenderer places the shader over the area it fills.
 */
public abstract class ShaderFill {

    private final int alpha;
    protected Shader shader;

    protected ShaderFill(int alpha) {
        this.alpha = alpha;
    }

    /** The shader made earlier, when it does not depend on the area's size; else null. */
    public Shader getShader() {
        return shader;
    }

    /** bounds: the filled area in points. */
    public abstract Shader createShader(Shape shape, int fillProperty, Rect bounds);

    public int getAlpha() {
        return alpha;
    }
}
