/*
 * Fills shapes on a Canvas according to a FillStyle. drawShapeOnPath fills a Path, while
 * drawShapeWithPaint fills the clip rectangle and reports whether it recognised the fill type.
 * drawShape runs drawShapeWithPaint with the pooled Paint, and drawStroked draws a line and then a
 * fill. Type 0 is a plain color, 3 is a picture passed to PictureRenderer, and 1, 2 and 4 to 7 go
 * to fillShader, which places a Shader through a local matrix. Canvas state is saved and restored
 * around each draw, but changes written into the clip Rect stay with the caller.
 */
package com.evtatro.pptreader.ppt.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.evtatro.pptreader.ppt.control.attr.DrawAttributes;
import com.evtatro.pptreader.ppt.control.presentation.PresentationView;
import com.evtatro.pptreader.ppt.model.geom.Dimension;
import com.evtatro.pptreader.ppt.render.fill.FillStyle;
import com.evtatro.pptreader.ppt.render.fill.LinearGradientFill;
import com.evtatro.pptreader.ppt.render.fill.RadialGradientFill;
import com.evtatro.pptreader.ppt.render.fill.ShaderFill;
import com.evtatro.pptreader.ppt.render.fill.TileFill;
import com.evtatro.pptreader.ppt.render.geom.CropInsets;
import com.evtatro.pptreader.ppt.render.line.LineAndFill;
import com.evtatro.pptreader.ppt.render.picture.PictureRenderer;
import com.evtatro.pptreader.ppt.shape.Shape;

public class ShapeRenderer {

    /**
     * Fills path with shapeFill, where zoom is the scale from model units to pixels. clip may be
     * overwritten in place, for a slide background and for thin linear gradients. Unlisted fill
     * types draw nothing.
     */
    public static void drawShapeOnPath(Canvas canvas, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes attributes, float zoom, Path path, Paint paint) {
        // A missing fill saves and draws nothing, so the canvas is left untouched.
        if(shapeFill == null){
            return;
        }

        // Matched by the restore at the end, so the clips set below are dropped afterwards.
        canvas.save();

        // A slide background whose shape sits in a PresentationView covers the whole page. The old
        // clip limits drawing, then clip becomes the page size times zoom: 720x540 at zoom 2 gives
        // 0,0,1440,1080.
        boolean fillsPage = shapeFill.isSlideBackground() && shape != null
                && shape.getContainer() instanceof PresentationView;
        if(fillsPage){
            canvas.clipRect(clip);
            canvas.rotate(0.0F);
            PresentationView view = (PresentationView) shape.getContainer();
            Dimension pageSize = view.getPGModel().getPageSize();
            clip.set(0, 0, (int)(pageSize.width * zoom), (int)(pageSize.height * zoom));
        }

        switch(shapeFill.getFillType()){
            case 0: {
                paint.setColor(shapeFill.getColor());
                if(attributes != null){
                    // The color's top byte is its alpha, which is scaled by the opacity and
                    // truncated. Color alpha 128 with opacity 128 gives 128 * 0.502 = 64.25, so
                    // the result is 64.
                    int alpha = (shapeFill.getColor() >> 24) & 0xFF;
                    alpha *= (attributes.getOpacity().getAlpha() / 255.0f);
                    paint.setAlpha(alpha);
                }
                canvas.drawPath(path, paint);
                break;
            }
            case 3:
                // Clipping to the path first keeps the picture, which is sized to the clip
                // rectangle, inside the shape outline.
                canvas.clipPath(path);
                float cx = clip.left;
                float cy = clip.top;
                float cw = clip.width();
                float ch = clip.height();
                // Crop insets are fractions of the clip size. Clip 0,0,200,100 with left 0.1,
                // right 0.1, top 0 and bottom 0.5 gives origin 20,0 and a size of 160 by 50.
                CropInsets crop = shapeFill.getCropInsets();
                if(crop != null){
                    cx += crop.getLeft() * cw;
                    cy += crop.getTop() * ch;
                    cw *= (1 - crop.getLeft() - crop.getRight());
                    ch *= (1 - crop.getTop() - crop.getBottom());
                }
                PictureRenderer.getInstance().drawPicture(canvas, shape, fillProperty, shapeFill.getPicture(shape),
                        cx, cy, zoom, cw, ch, null, attributes);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                // The path is passed so that the shader fills the outline instead of the clip
                // rectangle.
                fillShader(canvas, shape, fillProperty, shapeFill, clip, attributes, zoom, path, paint);
                break;
        }

        canvas.restore();
    }

    /**
     * Draws the line first and the fill over it. The line width scales with zoom, so 1.5 at zoom 2
     * strokes 3 pixels. The line's own fill is drawn with the stroked paint, so a color or shader
     * fill outlines the bounds. The fill then gets the pooled Paint again through drawShape, which
     * resets the same object, so the stroke style does not carry into the fill. stroke must not be
     * null.
     */
    public static void drawStroked(Canvas canvas, Shape shape, int fillProperty, LineAndFill stroke,
            Rect bounds, float zoom) {
        if(stroke.hasLine()){
            Paint paint = PaintPool.getInstance().getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.getLine().getWidth() * zoom);
            drawShapeWithPaint(canvas, shape, fillProperty, stroke.getLine().getFill(), bounds, null, zoom, paint);
        }
        if(stroke.getFill() != null){
            drawShape(canvas, shape, fillProperty, stroke.getFill(), bounds, null, zoom);
        }
    }

    /**
     * Same as drawShapeWithPaint with the pooled Paint. Its reset state means any stroke width or
     * shader left by an earlier caller is gone.
     */
    public static boolean drawShape(Canvas canvas, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes attributes, float zoom) {
        return drawShapeWithPaint(canvas, shape, fillProperty, shapeFill, clip, attributes, zoom, PaintPool.getInstance().getPaint());
    }

    /**
     * Returns false only for a null fill or an unlisted fill type. A listed type returns true even
     * when fillShader ends up drawing nothing.
     */
    public static boolean drawShapeWithPaint(Canvas canvas, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes attributes, float zoom, Paint paint) {
        if(shapeFill == null){
            return false;
        }

        canvas.save();

        boolean fillsPage = shapeFill.isSlideBackground() && shape != null
                && shape.getContainer() instanceof PresentationView;
        if(fillsPage){
            canvas.clipRect(clip);
            canvas.rotate(0.0F);
            PresentationView view = (PresentationView) shape.getContainer();
            Dimension pageSize = view.getPGModel().getPageSize();
            clip.set(0, 0, (int)(pageSize.width * zoom), (int)(pageSize.height * zoom));
        }

        switch(shapeFill.getFillType()){
            case 0: {
                // Only the color is put back afterwards. Because a Paint keeps its alpha inside
                // the color, this also restores the caller's alpha.
                int oldColor = paint.getColor();
                paint.setColor(shapeFill.getColor());
                if(attributes != null){
                    // The color's own alpha is scaled by the opacity, as for a path.
                    int alpha = (shapeFill.getColor() >> 24) & 0xFF;
                    alpha *= (attributes.getOpacity().getAlpha() / 255.0f);
                    paint.setAlpha(alpha);
                }
                // With no path, the color covers the whole clip rectangle, or the whole page for a
                // slide background.
                canvas.drawRect(clip, paint);
                paint.setColor(oldColor);
                break;
            }
            case 3:
                // Unlike the path variant, no clip is applied here, and the picture fills the
                // cropped part of the clip rectangle.
                float cx = clip.left;
                float cy = clip.top;
                float cw = clip.width();
                float ch = clip.height();
                CropInsets crop = shapeFill.getCropInsets();
                if(crop != null){
                    cx += crop.getLeft() * cw;
                    cy += crop.getTop() * ch;
                    cw *= (1 - crop.getLeft() - crop.getRight());
                    ch *= (1 - crop.getTop() - crop.getBottom());
                }
                PictureRenderer.getInstance().drawPicture(canvas, shape, fillProperty, shapeFill.getPicture(shape),
                        cx, cy, zoom, cw, ch, null, attributes);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                fillShader(canvas, shape, fillProperty, shapeFill, clip, attributes, zoom, null, paint);
                break;
            default: {
                // Restored here because the early return skips the restore below, and this keeps
                // save and restore balanced.
                canvas.restore();
                return false;
            }
        }

        canvas.restore();
        return true;
    }

    /**
     * Returns without drawing, leaving paint unchanged, when the fill has no shader spec or no
     * shader can be built. Otherwise the shader is placed with a fresh local matrix and drawn on
     * the path, or on the clip rectangle when path is null. It is then detached from the paint.
     */
    private static void fillShader(Canvas canvas, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes attributes, float zoom, Path path, Paint paint) {
        final ShaderFill fillSpec = shapeFill.getShaderFill();
        if(fillSpec != null){
            int alpha;
                boolean linear = fillSpec instanceof LinearGradientFill;
                if(linear){
                    // A line thinner than the stroke gets widened by half the stroke on both sides
                    float lineWidth = paint.getStrokeWidth();
                    // Vertical lines are checked first. Stroke width 4 and clip 10,0,12,50 give a
                    // width of 2, which is at most 4, so the clip becomes 8,0,14,50 in the
                    // caller's Rect.
                    if (Math.abs(clip.left - clip.right) <= lineWidth) {
                        clip.set(Math.round(clip.left - lineWidth / 2f),
                                Math.round(clip.top),
                                Math.round(clip.right + lineWidth / 2f),
                                Math.round(clip.bottom));
                    } else if (Math.abs(clip.top - clip.bottom) <= lineWidth) {
                        clip.set(Math.round(clip.left),
                                Math.round(clip.top - lineWidth / 2f),
                                Math.round(clip.right),
                                Math.round(clip.bottom + lineWidth / 2f));
                    }
                }
                // A shader already held by the fill is reused, and a new one is built only when
                // none exists.
                Shader shader = fillSpec.getShader();

                if(shader == null){
                    // Shaders are built in unscaled units. With zoom 2, a clip spanning 0..200
                    // becomes bounds 0..100.
                    float inverseZoom = 1.0f / zoom;
                    Rect bounds = new Rect(Math.round(clip.left * inverseZoom), Math.round(clip.top * inverseZoom),
                            Math.round(clip.right * inverseZoom), Math.round(clip.bottom * inverseZoom));
                    shader = fillSpec.createShader(shape, fillProperty, bounds);
                    if(shader == null){
                        return;
                    }
                }

                // A new matrix on every call replaces any local matrix that a reused shader kept
                // from an earlier draw.
                Matrix matrix = new Matrix();

                float ox = clip.left;
                float oy = clip.top;
                // Tile fills scale by zoom and shift by their offsets in model units. Radial fills
                // are only translated. Other shaders are scaled below from a 0..100 space to the
                // clip size.
                if(fillSpec instanceof TileFill){
                    TileFill tileFill = (TileFill) fillSpec;
                    // Offsets are in model units, so clip left 10, offset 5 and zoom 2 give an x
                    // origin of 20.
                    ox += tileFill.getOffsetX() * zoom;
                    oy += tileFill.getOffsetY() * zoom;

                    matrix.postScale(zoom, zoom);
                } else if(!(fillSpec instanceof RadialGradientFill)){
                    // Linear gradients move their origin by a fraction of the clip size chosen
                    // from the focus, with the sign flipped when the angle is exactly 90. Angle 0
                    // and focus 50 on a 200 by 100 clip give fractions of 0.5, so the origin moves
                    // by 100,50, while at angle 90 it moves by -100,-50. Any unlisted focus shifts
                    // by the full width and height, as 0 does.
                    if(linear){
                        LinearGradientFill linearFill = (LinearGradientFill) fillSpec;
                        float qw = 1.0f;
                        float qh = 0.0f;
                        if(linearFill.getAngle() == 90){
                            switch(linearFill.getFocus()){
                                case 0:
                                    qw = 1.0f;
                                    qh = 1.0f;
                                    break;
                                case -50:
                                    qw = 0.5f;
                                    qh = 0.5f;
                                    break;
                                case 50:
                                    qw = -0.5f;
                                    qh = -0.5f;
                                    break;
                                case 100:
                                    qw = 0.0f;
                                    qh = 0.0f;
                                    break;
                                default:
                                    qw = 1.0f;
                                    qh = 1.0f;
                                    break;
                            }
                        } else{
                            switch(linearFill.getFocus()){
                                case 0:
                                    qw = 1.0f;
                                    qh = 1.0f;
                                    break;
                                case -50:
                                    qw = -0.5f;
                                    qh = -0.5f;
                                    break;
                                case 50:
                                    qw = 0.5f;
                                    qh = 0.5f;
                                    break;
                                case 100:
                                    qw = 0.0f;
                                    qh = 0.0f;
                                    break;
                                default:
                                    qw = 1.0f;
                                    qh = 1.0f;
                                    break;
                            }
                        }
                        ox += qw * clip.width();
                        oy += qh * clip.height();
                    }

                    // Maps the shader's 0..100 space onto the clip, so a 200 by 100 clip scales by
                    // 2 and 1.
                    float qw = clip.width() / 100.0f;
                    float qh = clip.height() / 100.0f;
                    matrix.postScale(qw, qh);
                }

                // Posted after the scale, so the origin is in pixels and is not itself scaled.
                matrix.postTranslate(ox, oy);
                shader.setLocalMatrix(matrix);

                paint.setShader(shader);

                // The fill's alpha is scaled by the opacity and truncated: 200 with opacity 128
                // gives 200 * 0.502 = 100.4, so the result is 100.
                alpha = fillSpec.getAlpha();
                if(attributes != null){
                    alpha *= (attributes.getOpacity().getAlpha() / 255.0f);
                }
                paint.setAlpha(alpha);

                if (path != null) {
                    canvas.drawPath(path, paint);
                }
                else
                    canvas.drawRect(clip, paint);

                // Detached so that a shared paint does not keep this shader for its next draw. The
                // alpha set above stays on the paint.
                paint.setShader(null);
        }
    }
}
