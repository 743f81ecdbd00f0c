/*
 * Writes the same three-slide deck as .pptx with POI's XSLF API and as .ppt with its HSLF API, so
 * tests can check both readers against known shapes, colours and text. The public constants give
 * the anchors and colours that tests compare with what is drawn, and each writer returns the file
 * it was handed.
 */
package com.evtatro.pptreader;

import android.graphics.Bitmap;

import org.apache.poi.hslf.usermodel.HSLFAutoShape;
import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStop;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGradientStopList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Three-slide decks written with POI, in both formats: slide 1 a title and a solid rectangle,
 * slide 2 a gradient ellipse and the only "Zebra", slide 3 a picture; "Review" is on slides 1 and 3.
 */
public final class Decks {

    /**
     * The anchor is in points: x 100, y 150, 200 wide and 150 high; the rectangle and the ellipse
     * share it.
     */
    public static final Rectangle RECT = new Rectangle(100, 150, 200, 150);
    public static final Color RECT_COLOR = new Color(30, 136, 229);
    public static final Rectangle PICTURE = new Rectangle(400, 150, 160, 160);
    /**
     * The ARGB colour of every pixel of the generated picture, in the int form that Android's
     * Bitmap uses.
     */
    public static final int PICTURE_COLOR = 0xFF43A047;

    /**
     * One text per slide, in slide order; each goes into a box at the same anchor, in 32 pt.
     */
    private static final String[] TEXTS = {"Quarterly Review", "Zebra crossing", "Review summary"};

    public static File writePptx(File file) throws IOException {
        try (XMLSlideShow show = new XMLSlideShow(); OutputStream out = new FileOutputStream(file)) {
            for (String text : TEXTS) {
                XSLFSlide slide = show.createSlide();
                XSLFTextBox box = slide.createTextBox();
                box.setAnchor(new Rectangle(50, 30, 620, 80));
                box.setText(text).setFontSize(32.0);
            }
            // Shapes are added only after all slides exist, and are picked by index: 0 gets the
            // rectangle, 1 the ellipse and 2 the picture.
            XSLFAutoShape rect = show.getSlides().get(0).createAutoShape();
            rect.setShapeType(ShapeType.RECT);
            rect.setAnchor(RECT);
            rect.setFillColor(RECT_COLOR);
            XSLFAutoShape ellipse = show.getSlides().get(1).createAutoShape();
            ellipse.setShapeType(ShapeType.ELLIPSE);
            ellipse.setAnchor(RECT);
            // The gradient is written straight into the shape's spPr XML as a gradFill element.
            CTGradientFillProperties gradient = ((CTShape) ellipse.getXmlObject()).getSpPr().addNewGradFill();
            CTGradientStopList stops = gradient.addNewGsLst();
            // Two stops are made: pos is 0 for the first colour and then set to 100000, so red
            // sits at the start and yellow at the end, measured in 1/100000 of the gradient.
            int pos = 0;
            for (Color color : new Color[]{Color.RED, Color.YELLOW}) {
                CTGradientStop stop = stops.addNewGs();
                stop.setPos(pos);
                stop.addNewSrgbClr().setVal(new byte[]{(byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue()});
                pos = 100000;
            }
            // A linear gradient at angle 0 runs from left to right.
            gradient.addNewLin().setAng(0);
            show.getSlides().get(2).createPicture(show.addPicture(png(), PictureData.PictureType.PNG)).setAnchor(PICTURE);
            show.write(out);
        }
        return file;
    }

    public static File writePpt(File file) throws IOException {
        try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream out = new FileOutputStream(file)) {
            for (String text : TEXTS) {
                HSLFSlide slide = show.createSlide();
                HSLFTextBox box = new HSLFTextBox();
                box.setAnchor(new Rectangle(50, 30, 620, 80));
                box.setText(text).setFontSize(32.0);
                slide.addShape(box);
            }
            // In HSLF, shapes are built on their own and then added to a slide.
            HSLFAutoShape rect = new HSLFAutoShape(ShapeType.RECT);
            rect.setAnchor(RECT);
            rect.setFillColor(RECT_COLOR);
            show.getSlides().get(0).addShape(rect);
            HSLFAutoShape ellipse = new HSLFAutoShape(ShapeType.ELLIPSE);
            ellipse.setAnchor(RECT);
            ellipse.getFill().setFillType(4); // a linear shade
            ellipse.getFill().setForegroundColor(Color.RED);
            ellipse.getFill().setBackgroundColor(Color.YELLOW);
            show.getSlides().get(1).addShape(ellipse);
            // The same generated PNG as in the pptx deck.
            HSLFPictureData data = show.addPicture(png(), PictureData.PictureType.PNG);
            HSLFPictureShape picture = new HSLFPictureShape(data);
            picture.setAnchor(PICTURE);
            show.getSlides().get(2).addShape(picture);
            show.write(out);
        }
        return file;
    }

    private static byte[] png() {
        // A 40 by 40 picture of one colour; the 160-point anchor stretches it fourfold each way.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * No instances are made; only the static writers are used.
     */
    private Decks() {
    }
}
