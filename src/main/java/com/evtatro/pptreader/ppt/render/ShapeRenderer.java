package com.evtatro.pptreader.ppt.render;

import android.graphics.Canvas;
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

/**
 * Static helpers that paint a FillStyle into a Canvas. Fill type 0 draws a solid color, 3 draws a
 * picture, and 1, 2 and 4 to 7 draw a shader. Each call wraps its drawing in save()/restore(), so
 * clips added here do not outlast the call.
 */
public class ShapeRenderer {

    /**
     * Fills path with shapeFill, where lx is the scale from model units to pixels. clip may be
     * overwritten in place, for a slide background and for thin linear gradients. Unlisted fill
     * types draw nothing.
     */
    public static void drawShapeOnPath(Canvas graphics, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes sd, float lx, Path path, Paint paint) {
        if(shapeFill == null){
            return;
        }

        // Balanced by the single restore() at the end, which every case reaches.
        graphics.save();

        // A slide background whose shape sits in a PresentationView covers the whole page. The old
        // clip limits drawing, then clip becomes the page size times lx: 720x540 at lx 2 gives
        // 0,0,1440,1080.
        boolean drawGroupedImage = shapeFill.isSlideBackground() && shape != null
                && shape.getContainer() instanceof PresentationView;
        if(drawGroupedImage){
            graphics.clipRect(clip);
            graphics.rotate(0.0F);
            PresentationView grp = (PresentationView) shape.getContainer();
            Dimension fill = grp.getPGModel().getPageSize();
            clip.set(0, 0, (int)(fill.width * lx), (int)(fill.height * lx));
        }

        switch(shapeFill.getFillType()){
            case 0: {
                paint.setColor(shapeFill.getColor());
                if(sd != null){
                    // The color's own alpha is scaled by the opacity. Color alpha 128 at opacity
                    // 128 gives 128 * 128/255, which truncates to 64.
                    int alpha = (shapeFill.getColor() >> 24) & 0xFF;
                    alpha *= (sd.getOpacity().getAlpha() / 255.0f);
                    paint.setAlpha(alpha);
                }
                graphics.drawPath(path, paint);
                break;
            }
            case 3:
                // The picture fills the whole clip, so the path limits it to the shape's outline.
                graphics.clipPath(path);
                float cx = clip.left;
                float cy = clip.top;
                float cw = clip.width();
                float ch = clip.height();
                // Crop insets are fractions of the area. Width 200 with left 0.1 and right 0.2
                // moves x by 20 and leaves a width of 140.
                CropInsets rect = shapeFill.getCropInsets();
                if(rect != null){
                    cx += rect.getLeft() * cw;
                    cy += rect.getTop() * ch;
                    cw *= (1 - rect.getLeft() - rect.getRight());
                    ch *= (1 - rect.getTop() - rect.getBottom());
                }
                PictureRenderer.getInstance().drawPicture(graphics, shape, fillProperty, shapeFill.getPicture(shape),
                        cx, cy, lx, cw, ch, null, sd);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                fillShader(graphics, shape, fillProperty, shapeFill, clip, sd, lx, path, paint);
                break;
        }

        graphics.restore();
    }

    /**
     * Draws the outline first, then the fill on top. drawShape fetches the shared PaintPool paint
     * again, which resets the stroke settings made here.
     */
    public static void drawStroked(Canvas graphics, Shape shape, int fillProperty, LineAndFill stroke,
            Rect bounds, float lx) {
        if(stroke.hasLine()){
            Paint paint = PaintPool.getInstance().getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.getLine().getWidth() * lx);
            drawShapeWithPaint(graphics, shape, fillProperty, stroke.getLine().getFill(), bounds, null, lx, paint);
        }
        if(stroke.getFill() != null){
            drawShape(graphics, shape, fillProperty, stroke.getFill(), bounds, null, lx);
        }
    }

    /**
     * Fills the clip rectangle with the shared paint. Returns false when there is no fill or its
     * type is not handled.
     */
    public static boolean drawShape(Canvas graphics, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes sd, float lx) {
        return drawShapeWithPaint(graphics, shape, fillProperty, shapeFill, clip, sd, lx, PaintPool.getInstance().getPaint());
    }

    public static boolean drawShapeWithPaint(Canvas graphics, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes sd, float lx, Paint paint) {
        if(shapeFill == null){
            return false;
        }

        graphics.save();

        boolean drawGroupedImage = shapeFill.isSlideBackground() && shape != null
                && shape.getContainer() instanceof PresentationView;
        if(drawGroupedImage){
            graphics.clipRect(clip);
            graphics.rotate(0.0F);
            PresentationView grp = (PresentationView) shape.getContainer();
            Dimension fill = grp.getPGModel().getPageSize();
            clip.set(0, 0, (int)(fill.width * lx), (int)(fill.height * lx));
        }

        switch(shapeFill.getFillType()){
            case 0: {
                int oldColor = paint.getColor();
                paint.setColor(shapeFill.getColor());
                if(sd != null){
                    // The color's own alpha is scaled by the opacity, as for a path.
                    int alpha = (shapeFill.getColor() >> 24) & 0xFF;
                    alpha *= (sd.getOpacity().getAlpha() / 255.0f);
                    paint.setAlpha(alpha);
                }
                graphics.drawRect(clip, paint);
                // Puts the color back because the caller may keep using the same paint.
                paint.setColor(oldColor);
                break;
            }
            case 3:
                float cx = clip.left;
                float cy = clip.top;
                float cw = clip.width();
                float ch = clip.height();
                CropInsets rect = shapeFill.getCropInsets();
                if(rect != null){
                    cx += rect.getLeft() * cw;
                    cy += rect.getTop() * ch;
                    cw *= (1 - rect.getLeft() - rect.getRight());
                    ch *= (1 - rect.getTop() - rect.getBottom());
                }
                PictureRenderer.getInstance().drawPicture(graphics, shape, fillProperty, shapeFill.getPicture(shape),
                        cx, cy, lx, cw, ch, null, sd);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                fillShader(graphics, shape, fillProperty, shapeFill, clip, sd, lx, null, paint);
                break;
            default: {
                // Restores before returning so save() and restore() stay balanced.
                graphics.restore();
                return false;
            }
        }

        graphics.restore();
        return true;
    }

    private static void fillShader(Canvas graphics, Shape shape, int fillProperty, FillStyle shapeFill, Rect clip,
            DrawAttributes sd, float lx, Path path, Paint paint) {
        // Nothing is drawn when there is no shader spec or no shader can be created.
        final ShaderFill fillSpec = shapeFill.getShaderFill();
        if(fillSpec != null){
            int alpha;
                boolean linear = fillSpec instanceof LinearGradientFill;
                if(linear){
                    // A line thinner than the stroke gets widened by half the stroke on both sides
                    float lineWidth = paint.getStrokeWidth();
                    // Take a clip from 10 to 12 with stroke width 4: since 2 <= 4, left and right
                    // become 8 and 14.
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
                Shader shader = fillSpec.getShader();

                if(shader == null){
                    // Shaders are built in unscaled units. With lx 2, a clip spanning 0..200
                    // becomes bounds 0..100.
                    float inv_lx = 1.0f / lx;
                    Rect bounds = new Rect(Math.round(clip.left * inv_lx), Math.round(clip.top * inv_lx), Math.round(clip.right * inv_lx),
                            Math.round(clip.bottom * inv_lx));
                    shader = fillSpec.createShader(shape, fillProperty, bounds);
                    if(shader == null){
                        return;
                    }
                }

                android.graphics.Matrix matrix = new android.graphics.Matrix();

                float ox = clip.left;
                float oy = clip.top;
                // Tile fills scale by lx and shift by their offsets in model units. Radial fills
                // are only translated. Other shaders are scaled below from a 0..100 space to the
                // clip size.
                if(fillSpec instanceof TileFill){
                    TileFill pfs = (TileFill) fillSpec;
                    ox += pfs.getOffsetX() * lx;
                    oy += pfs.getOffsetY() * lx;

                    matrix.postScale(lx, lx);
                } else if(!(fillSpec instanceof RadialGradientFill)){
                    if(linear){
                        LinearGradientFill alf = (LinearGradientFill) fillSpec;
                        float qw = 1.0f;
                        float qh = 0.0f;
                        // Focus sets how far across the clip the gradient origin moves, and the
                        // sign of the ±50 cases flips at 90 degrees. Any unlisted focus acts like
                        // 0.
                        if(alf.getAngle() == 90){
                            switch(alf.getFocus()){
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
                            switch(alf.getFocus()){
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
                        // At angle 90 with focus -50, a 200x100 clip shifts the origin by 100 and
                        // 50.
                        ox += qw * clip.width();
                        oy += qh * clip.height();
                    }

                    // Maps the shader's 0..100 space onto the clip, so a 300-wide clip scales x by
                    // 3.
                    float qw = clip.width() / 100.0f;
                    float qh = clip.height() / 100.0f;
                    matrix.postScale(qw, qh);
                }

                // Translation is applied after scaling, so the offsets stay in screen pixels.
                matrix.postTranslate(ox, oy);
                shader.setLocalMatrix(matrix);

                paint.setShader(shader);

                // Uses the same scaling as the solid case: alpha 200 at opacity 255 stays 200.
                alpha = fillSpec.getAlpha();
                if(sd != null){
                    alpha *= (sd.getOpacity().getAlpha() / 255.0f);
                }
                paint.setAlpha(alpha);

                if (path != null) {
                    graphics.drawPath(path, paint);
                }
                else
                    graphics.drawRect(clip, paint);

                // Cleared so the shared paint does not carry this shader into the next draw.
                paint.setShader(null);
        }
    }
}
