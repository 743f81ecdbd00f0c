package com.evtatro.pptreader.ppt.render.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evtatro.pptreader.ppt.control.attr.DrawAttributes;
import com.evtatro.pptreader.ppt.render.PaintPool;
import com.evtatro.pptreader.ppt.shape.Shape;

/**
 * Draws a picture into an area given in pixels.
 */
public class PictureRenderer {

    private static final PictureRenderer instance = new PictureRenderer();

    public static PictureRenderer getInstance() {
        return instance;
    }

    /**
     * Stretches the picture's source part (all of it when source is null) over x, y, w, h, at the
     * shape's own opacity where attributes give one. A picture that could not be decoded draws
     * nothing.
     */
    public void drawPicture(Canvas canvas, Shape shape, int fillProperty, Bitmap picture, float x, float y,
                            float zoom, float w, float h, Rect source, DrawAttributes attributes) {
        if (picture == null || picture.isRecycled()) return;
        Paint paint = PaintPool.getInstance().getPaint();
        paint.setFilterBitmap(true);
        if (attributes != null) paint.setAlpha(attributes.getOpacity().getAlpha());
        canvas.drawBitmap(picture, source, new RectF(x, y, x + w, y + h), paint);
    }
}
