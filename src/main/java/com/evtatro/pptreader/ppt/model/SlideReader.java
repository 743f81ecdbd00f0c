package com.evtatro.pptreader.ppt.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evtatro.pptreader.ppt.control.attr.DrawAttributes;
import com.evtatro.pptreader.ppt.model.geom.Dimension;
import com.evtatro.pptreader.ppt.render.fill.FillStyle;
import com.evtatro.pptreader.ppt.render.fill.LinearGradientFill;
import com.evtatro.pptreader.ppt.render.fill.RadialGradientFill;
import com.evtatro.pptreader.ppt.render.fill.TileFill;
import com.evtatro.pptreader.ppt.render.geom.CropInsets;
import com.evtatro.pptreader.ppt.render.line.Line;
import com.evtatro.pptreader.ppt.render.line.LineAndFill;
import com.evtatro.pptreader.ppt.shape.Shape;

import org.apache.poi.sl.draw.DrawPaint;
import org.apache.poi.sl.usermodel.ColorStyle;
import org.apache.poi.sl.usermodel.GroupShape;
import org.apache.poi.sl.usermodel.Insets2D;
import org.apache.poi.sl.usermodel.PaintStyle;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.StrokeStyle;
import org.apache.poi.sl.usermodel.TableCell;
import org.apache.poi.sl.usermodel.TableShape;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine's model from a slide show that POI has read.
 */
public class SlideReader {

    private static final double DEFAULT_FONT_SIZE = 18;

    private final Object container;

    private SlideReader(Object container) {
        this.container = container;
    }

    /** container: the view that will show the shapes. */
    public static PGModel read(SlideShow<?, ?> show, Object container) throws IOException {
        SlideReader reader = new SlideReader(container);
        java.awt.Dimension size = show.getPageSize();
        Dimension pageSize = new Dimension(size.width, size.height);
        List<PGSlide> slides = new ArrayList<>();
        for (Slide<?, ?> slide : show.getSlides()) {
            FillStyle background = null;
            if (slide.getBackground() != null && slide.getBackground().getFillStyle() != null) {
                background = reader.fill(slide.getBackground().getFillStyle().getPaint());
            }
            if (background == null) background = FillStyle.solid(Color.WHITE);
            background.setSlideBackground(true);
            RectF page = new RectF(0, 0, pageSize.width, pageSize.height);
            Shape backgroundShape = new Shape(container, page, Shape.RECT, new LineAndFill(background, null), null, null, page);
            List<Shape> shapes = new ArrayList<>();
            for (org.apache.poi.sl.usermodel.Shape<?, ?> shape : slide.getShapes()) {
                reader.add(shape, null, null, shapes);
            }
            slides.add(new PGSlide(backgroundShape, shapes));
        }
        return new PGModel(pageSize, slides);
    }

    /**
     * Adds the shape, a group's children in its place and a table's cells. Inside a group, anchors
     * are in the group's interior space, which maps onto the group's own frame.
     */
    private void add(org.apache.poi.sl.usermodel.Shape<?, ?> shape, Rectangle2D interior, Rectangle2D outer,
                     List<Shape> shapes) throws IOException {
        if (shape instanceof TableShape) {
            TableShape<?, ?> table = (TableShape<?, ?>) shape;
            Rectangle2D anchor = table.getAnchor();
            double y = anchor.getY();
            for (int r = 0; r < table.getNumberOfRows(); r++) {
                double x = anchor.getX();
                for (int c = 0; c < table.getNumberOfColumns(); c++) {
                    TableCell<?, ?> cell = table.getCell(r, c);
                    Rectangle2D cellAnchor = new Rectangle2D.Double(x, y, table.getColumnWidth(c), table.getRowHeight(r));
                    if (cell != null) shapes.add(simple(cell, map(cellAnchor, interior, outer)));
                    x += table.getColumnWidth(c);
                }
                y += table.getRowHeight(r);
            }
        } else if (shape instanceof GroupShape) {
            GroupShape<?, ?> group = (GroupShape<?, ?>) shape;
            Rectangle2D frame = map(group.getAnchor(), interior, outer);
            for (org.apache.poi.sl.usermodel.Shape<?, ?> child : group.getShapes()) {
                add(child, group.getInteriorAnchor(), frame, shapes);
            }
        } else if (shape instanceof SimpleShape) {
            SimpleShape<?, ?> simple = (SimpleShape<?, ?>) shape;
            shapes.add(simple(simple, map(simple.getAnchor(), interior, outer)));
        }
    }

    private static Rectangle2D map(Rectangle2D anchor, Rectangle2D interior, Rectangle2D outer) {
        if (interior == null || interior.getWidth() <= 0 || interior.getHeight() <= 0) return anchor;
        double sx = outer.getWidth() / interior.getWidth(), sy = outer.getHeight() / interior.getHeight();
        return new Rectangle2D.Double(outer.getX() + (anchor.getX() - interior.getX()) * sx,
                outer.getY() + (anchor.getY() - interior.getY()) * sy, anchor.getWidth() * sx, anchor.getHeight() * sy);
    }

    private Shape simple(SimpleShape<?, ?> shape, Rectangle2D anchor) throws IOException {
        RectF frame = new RectF((float) anchor.getX(), (float) anchor.getY(),
                (float) anchor.getMaxX(), (float) anchor.getMaxY());
        DrawAttributes attributes = null;
        FillStyle fill;
        if (shape instanceof PictureShape) {
            PictureShape<?, ?> picture = (PictureShape<?, ?>) shape;
            Insets clip = picture.getClipping();
            fill = FillStyle.picture(picture.getPictureData().getData(), clip == null ? null
                    : CropInsets.fromCrop(clip.left, clip.top, clip.right, clip.bottom));
        } else {
            PaintStyle paint = shape.getFillStyle() == null ? null : shape.getFillStyle().getPaint();
            fill = fill(paint);
            if (paint instanceof PaintStyle.TexturePaint) {
                int alpha = ((PaintStyle.TexturePaint) paint).getAlpha();
                if (alpha >= 0 && alpha < 100000) attributes = new DrawAttributes(alpha * 255 / 100000);
            }
        }
        Line line = null;
        StrokeStyle stroke = shape.getStrokeStyle();
        FillStyle lineFill = stroke == null ? null : fill(stroke.getPaint());
        if (lineFill != null) line = new Line((float) stroke.getLineWidth(), lineFill);

        CharSequence text = null;
        RectF textFrame = frame;
        if (shape instanceof TextShape) {
            TextShape<?, ?> textShape = (TextShape<?, ?>) shape;
            text = text(textShape);
            Insets2D insets = textShape.getInsets();
            if (insets != null) {
                textFrame = new RectF(frame.left + (float) insets.left, frame.top + (float) insets.top,
                        frame.right - (float) insets.right, frame.bottom - (float) insets.bottom);
            }
        }
        return new Shape(container, frame, geometry(shape.getShapeType()), new LineAndFill(fill, line), attributes,
                text, textFrame);
    }

    private static int geometry(ShapeType type) {
        if (type == null) return Shape.RECT;
        switch (type) {
            case ELLIPSE:
                return Shape.ELLIPSE;
            case ROUND_RECT:
                return Shape.ROUND_RECT;
            case LINE:
            case STRAIGHT_CONNECTOR_1:
                return Shape.LINE;
            default:
                return Shape.RECT;
        }
    }

    /** Paragraphs of styled runs, one line each; null when the shape holds no text. */
    private static CharSequence text(TextShape<?, ?> shape) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (TextParagraph<?, ?, ? extends TextRun> paragraph : shape.getTextParagraphs()) {
            if (text.length() > 0) text.append('\n');
            int start = text.length();
            for (TextRun run : paragraph.getTextRuns()) {
                String raw = run.getRawText();
                if (raw == null) continue;
                int from = text.length();
                text.append(raw.replace('\r', '\n').replace('\u000b', '\n'));
                int to = text.length();
                if (from == to) continue;
                Double size = run.getFontSize();
                text.setSpan(new AbsoluteSizeSpan((int) Math.round(size == null ? DEFAULT_FONT_SIZE : size)),
                        from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Integer color = run.getFontColor() instanceof PaintStyle.SolidPaint
                        ? argb(((PaintStyle.SolidPaint) run.getFontColor()).getSolidColor()) : null;
                text.setSpan(new ForegroundColorSpan(color == null ? Color.BLACK : color), from, to,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int style = (run.isBold() ? Typeface.BOLD : 0) | (run.isItalic() ? Typeface.ITALIC : 0);
                if (style != 0) text.setSpan(new StyleSpan(style), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            if (paragraph.getTextAlign() == TextParagraph.TextAlign.CENTER) alignment = Layout.Alignment.ALIGN_CENTER;
            if (paragraph.getTextAlign() == TextParagraph.TextAlign.RIGHT) alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (text.length() > start) {
                text.setSpan(new AlignmentSpan.Standard(alignment), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text.toString().trim().isEmpty() ? null : text;
    }

    /** The colour as POI resolves it (its transforms applied), as ARGB; null for none. */
    private static Integer argb(ColorStyle style) {
        java.awt.Color color = style == null ? null : DrawPaint.applyColorTransform(style);
        return color == null ? null : color.getRGB();
    }

    /** The engine's fill for a POI paint; null for none. */
    private FillStyle fill(PaintStyle paint) throws IOException {
        if (paint instanceof PaintStyle.SolidPaint) {
            Integer color = argb(((PaintStyle.SolidPaint) paint).getSolidColor());
            return color == null ? null : FillStyle.solid(color);
        }
        if (paint instanceof PaintStyle.GradientPaint) {
            PaintStyle.GradientPaint gradient = (PaintStyle.GradientPaint) paint;
            ColorStyle[] styles = gradient.getGradientColors();
            int[] colors = new int[styles.length];
            for (int i = 0; i < styles.length; i++) {
                Integer color = argb(styles[i]);
                colors[i] = color == null ? Color.TRANSPARENT : color;
            }
            float[] fractions = gradient.getGradientFractions();
            if (fractions != null && fractions.length != colors.length) fractions = null;
            if (colors.length < 2) return colors.length == 1 ? FillStyle.solid(colors[0]) : null;
            if (gradient.getGradientType() == PaintStyle.GradientPaint.GradientType.linear) {
                return FillStyle.shader(FillStyle.GRADIENT,
                        new LinearGradientFill(colors, fractions, (int) Math.round(gradient.getGradientAngle())));
            }
            return FillStyle.shader(FillStyle.GRADIENT, new RadialGradientFill(colors, fractions));
        }
        if (paint instanceof PaintStyle.TexturePaint) {
            PaintStyle.TexturePaint texture = (PaintStyle.TexturePaint) paint;
            byte[] data;
            try (InputStream in = texture.getImageData()) {
                if (in == null) return null;
                data = in.readAllBytes();
            }
            if (texture.getStretch() == null && texture.getScale() != null) {
                java.awt.geom.Point2D offset = texture.getOffset();
                return FillStyle.shader(FillStyle.TEXTURE, new TileFill(data,
                        offset == null ? 0 : (float) offset.getX(), offset == null ? 0 : (float) offset.getY(), 255));
            }
            Insets2D crop = texture.getInsets();
            return FillStyle.picture(data, crop == null ? null
                    : CropInsets.fromCrop(crop.left, crop.top, crop.right, crop.bottom));
        }
        return null;
    }
}
