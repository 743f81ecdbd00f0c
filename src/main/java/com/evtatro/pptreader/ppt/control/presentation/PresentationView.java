/*
 * showPage clamps the requested index, renders that slide off screen and reports the page to the
 * host, and onSizeChanged renders again so the fit follows the view's size. Rendering needs a
 * model, a shown page and a non-zero size, so setModel has to come before showPage or nothing is
 * drawn. Each render recomputes zoom, which drawShape then uses to scale frames, outlines, line
 * widths and text. onDraw only copies the last rendered bitmap; after dispose, renders and draws
 * do nothing.
 */
package com.evtatro.pptreader.ppt.control.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evtatro.pptreader.ppt.control.ViewerHost;
import com.evtatro.pptreader.ppt.model.PGModel;
import com.evtatro.pptreader.ppt.model.PGSlide;
import com.evtatro.pptreader.ppt.model.geom.Dimension;
import com.evtatro.pptreader.ppt.render.ImageBuffer;
import com.evtatro.pptreader.ppt.render.PaintPool;
import com.evtatro.pptreader.ppt.render.ShapeRenderer;
import com.evtatro.pptreader.ppt.render.line.LineAndFill;
import com.evtatro.pptreader.ppt.shape.Shape;
import com.evtatro.pptreader.ppt.slides.view.PageNavigator;

/**
 * Shows one slide at a time, fitted to the view and centred. Each slide is drawn into the bitmap
 * that the host's ImageBuffer hands out, handed back to it, then drawn on screen. A horizontal
 * fling turns the page; a tap goes on to the parent's click listener.
 */
public class PresentationView extends View implements PageNavigator {

    private final ViewerHost host;
    private final ImageBuffer imageBuffer;
    private final GestureDetector gestures;
    private PGModel model;
    /**
     * -1 means no page has been shown yet, and render skips until showPage sets it.
     */
    private int page = -1;
    /**
     * Screen pixels per slide point; it stays 1 until the first render.
     */
    private float zoom = 1f;
    /**
     * The last rendered bitmap, which onDraw copies to the screen.
     */
    private Bitmap bitmap;

    public PresentationView(Context context, ViewerHost host, ImageBuffer imageBuffer) {
        super(context);
        this.host = host;
        this.imageBuffer = imageBuffer;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view keeps
                // getting the rest of the gesture and the detector can report taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getParent() instanceof View) ((View) getParent()).performClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // No page turns when turning is off, when the host takes the fling, or when the
                // fling is more vertical than horizontal; the host is asked only when turning is
                // enabled.
                if (!PresentationView.this.host.isPageTurnEnabled()
                        || PresentationView.this.host.onGestureFling(PresentationView.this, e1, e2, velocityX, velocityY, (byte) 0)
                        || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocityX) goes forward; showPage clamps, so flinging
                // past either end stays on the first or last slide.
                showPage(velocityX < 0 ? page + 1 : page - 1);
                return true;
            }
        });
    }

    public void setModel(PGModel model) {
        this.model = model;
    }

    public PGModel getPGModel() {
        return model;
    }

    /** Pixels to a point on the last drawn slide. */
    public float getZoom() {
        return zoom;
    }

    /** 0-based; -1 until a page was shown. */
    public int getCurrentPage() {
        return page;
    }

    @Override
    public void showPage(int index) {
        // With no slides there is no valid index, so the page stays as it was.
        if (model == null || model.getSlideCount() == 0) return;
        // With 5 slides, index 7 becomes 4 and index -2 becomes 0.
        page = Math.max(0, Math.min(index, model.getSlideCount() - 1));
        render();
        // The host gets a 1-based page, so index 0 of 5 slides is reported as 1 of 5.
        host.setPageInfo(page + 1, model.getSlideCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so the current slide is drawn again; before any page is
        // shown this does nothing.
        render();
    }

    private void render() {
        // Until the view has a size there is nothing to fit to; onSizeChanged renders once it
        // does.
        if (model == null || page < 0 || getWidth() == 0 || getHeight() == 0) return;
        Bitmap target = imageBuffer.createBitmap(getWidth(), getHeight());
        // Without a bitmap from the buffer the slide is not drawn, and the previous bitmap stays
        // on screen.
        if (target == null) return;
        Canvas canvas = new Canvas(target);
        Object background = host.getViewBackground();
        canvas.drawColor(background instanceof Integer ? (Integer) background : Color.GRAY);
        Dimension size = model.getPageSize();
        // The smaller scale keeps the whole slide visible: a 720x540 slide in a 1080x1920 view
        // gets min(1.5, 3.56) = 1.5.
        zoom = Math.min(getWidth() / (float) size.width, getHeight() / (float) size.height);
        // Centres the slide; in that example the top margin is (1920 - 810) / 2 = 555 px and the
        // left margin is 0, and all later drawing is relative to this corner.
        canvas.translate(Math.round((getWidth() - size.width * zoom) / 2), Math.round((getHeight() - size.height * zoom) / 2));
        Rect pageRect = new Rect(0, 0, Math.round(size.width * zoom), Math.round(size.height * zoom));
        // Keeps shapes that reach past the slide's edge from drawing over the surrounding colour.
        canvas.clipRect(pageRect);
        PGSlide slide = model.getSlide(page);
        Shape backgroundShape = slide.getBackground();
        // The background is drawn first and fills the whole page, so every shape lands on top of
        // it.
        ShapeRenderer.drawShape(canvas, backgroundShape, 0, backgroundShape.getStroke().getFill(), pageRect, null, zoom);
        for (Shape shape : slide.getShapes()) {
            drawShape(canvas, shape);
        }
        bitmap = target;
        imageBuffer.setBitmap(target);
        invalidate();
        host.onPageDrawn();
    }

    private void drawShape(Canvas canvas, Shape shape) {
        RectF frame = shape.getFrame();
        // Frames are in slide points; scaling them by zoom gives pixel bounds on the translated
        // canvas.
        Rect clip = new Rect(Math.round(frame.left * zoom), Math.round(frame.top * zoom),
                Math.round(frame.right * zoom), Math.round(frame.bottom * zoom));
        Path outline = shape.getOutline(zoom);
        LineAndFill stroke = shape.getStroke();
        // The fill is drawn before the line, so the outline sits on top, and a null fill leaves
        // the area see-through.
        if (stroke.getFill() != null) {
            ShapeRenderer.drawShapeOnPath(canvas, shape, 0, stroke.getFill(), new Rect(clip), shape.getAttributes(),
                    zoom, outline, PaintPool.getInstance().getPaint());
        }
        if (stroke.hasLine()) {
            Paint paint = PaintPool.getInstance().getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // Line widths are in points, so a 2 pt line at zoom 1.5 becomes 3 px.
            paint.setStrokeWidth(stroke.getLine().getWidth() * zoom);
            ShapeRenderer.drawShapeOnPath(canvas, shape, 0, stroke.getLine().getFill(), new Rect(clip), null, zoom,
                    outline, paint);
        }
        if (shape.getText() != null) {
            RectF textFrame = shape.getTextFrame();
            TextPaint paint = new TextPaint(PaintPool.getInstance().getPaint());
            paint.setTextSize(18);
            // The layout is made at slide-point width (at least 1) and the canvas is scaled by
            // zoom, so the text grows and shrinks with the slide.
            StaticLayout layout = new StaticLayout(shape.getText(), paint, Math.max(1, (int) textFrame.width()),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // Save and restore keep the text's translate and scale from carrying over to later
            // shapes.
            canvas.save();
            canvas.translate(textFrame.left * zoom, textFrame.top * zoom);
            canvas.scale(zoom, zoom);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is skipped because drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector doesn't consume fall through to View's own handling.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Lets go of the slides and the drawn bitmap. */
    public void dispose() {
        model = null;
        bitmap = null;
    }
}
