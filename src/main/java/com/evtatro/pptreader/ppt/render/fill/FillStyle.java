package com.evtatro.pptreader.ppt.render.fill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtatro.pptreader.ppt.render.geom.CropInsets;
import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * How an area is painted: a solid colour (type 0), a shader (a gradient, type 1, or a tiled
 * texture, type 2) or a picture stretched over the area (type 3).
 */
public class FillStyle {

    public static final int SOLID = 0;
    public static final int GRADIENT = 1;
    public static final int TEXTURE = 2;
    public static final int PICTURE = 3;

    private final int fillType;
    private int color;
    private ShaderFill shaderFill;
    private byte[] pictureData;
    private Bitmap picture;
    private CropInsets cropInsets;
    private boolean slideBackground;

    private FillStyle(int fillType) {
        this.fillType = fillType;
    }

    public static FillStyle solid(int color) {
        FillStyle fill = new FillStyle(SOLID);
        fill.color = color;
        return fill;
    }

    public static FillStyle shader(int fillType, ShaderFill shaderFill) {
        FillStyle fill = new FillStyle(fillType);
        fill.shaderFill = shaderFill;
        return fill;
    }

    public static FillStyle picture(byte[] data, CropInsets cropInsets) {
        FillStyle fill = new FillStyle(PICTURE);
        fill.pictureData = data;
        fill.cropInsets = cropInsets;
        return fill;
    }

    public void setSlideBackground(boolean slideBackground) {
        this.slideBackground = slideBackground;
    }

    public boolean isSlideBackground() {
        return slideBackground;
    }

    public int getFillType() {
        return fillType;
    }

    /** ARGB. */
    public int getColor() {
        return color;
    }

    public ShaderFill getShaderFill() {
        return shaderFill;
    }

    public CropInsets getCropInsets() {
        return cropInsets;
    }

    /** The picture, decoded on first use; null when its format can't be decoded. */
    public Bitmap getPicture(Shape shape) {
        if (picture == null && pictureData != null) {
            picture = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
            pictureData = null;
        }
        return picture;
    }
}
