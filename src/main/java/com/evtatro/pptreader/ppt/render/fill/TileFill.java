/*
 * Keeps a picture's encoded bytes and a tile offset in points, and turns the bytes into a shader
 * that repeats the picture both ways; createShader uses neither the offsets nor its own arguments.
 */
package com.evtatro.pptreader.ppt.render.fill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Rect;
import android.graphics.Shader;

import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * A picture repeated over the area, one pixel to a point, starting at an offset in points.
 */
public class TileFill extends ShaderFill {

    private final byte[] data;
    private final float offsetX, offsetY;

    public TileFill(byte[] data, float offsetX, float offsetY, int alpha) {
        super(alpha);
        this.data = data;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public Shader createShader(Shape shape, int fillProperty, Rect bounds) {
        // The bytes are decoded anew on every call; when decoding fails, the shader field keeps
        // what it held, null before any success, and that is returned.
        Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (tile != null) shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return shader;
    }
}
