/*
 * Checks the rendered slides, the page counter and text search by running decks through the viewer
 * activity. open() starts ActivityShowFile with the file_name and file_path extras. slideView()
 * takes the first child of ll_main as the slide view, and pixelAt() draws that view into a bitmap
 * and maps a point given in slide points to a pixel. Decks writes three-slide .pptx and .ppt
 * files, and the asserts read back the positions and colours of their shapes. One test builds its
 * own deck with Apache POI.
 */
package com.evtatro.pptreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.ppt.slides.view.PageNavigator;
import com.evtatro.pptreader.ui.ActivityShowFile;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The presentation engine, through ActivityShowFile as the app joins it. */
public class ViewerEngineTest extends AppTestBase {

    /**
     * idle() after setup lets the loading work posted during creation finish, so the counter and
     * the slide view exist before a test reads them.
     */
    static ActivityShowFile open(File file) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityShowFile.class)
                .putExtra("file_name", file.getName()).putExtra("file_path", file.getPath());
        ActivityShowFile viewer = Robolectric.buildActivity(ActivityShowFile.class, intent).setup().get();
        idle();
        return viewer;
    }

    static String counter(ActivityShowFile viewer) {
        return ((EditText) viewer.findViewById(R.id.et_page_number)).getText().toString();
    }

    static View slideView(ActivityShowFile viewer) {
        return ((LinearLayout) viewer.findViewById(R.id.ll_main)).getChildAt(0);
    }

    /** The colour that the view shows at a point of the slide (in points). */
    private static int pixelAt(View view, double x, double y) {
        // The whole view is drawn, so shapes are sampled exactly as they appear on screen.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Assumes a 720 x 540 point slide, scaled to fit the view and centred. For example, a 1080
        // x 1920 view gives zoom = min(1.5, 3.56) = 1.5, left = 0 and top = round((1920 - 810) /
        // 2) = 555, so point (600, 450) reads pixel (900, 1230).
        float zoom = Math.min(view.getWidth() / 720f, view.getHeight() / 540f);
        float left = Math.round((view.getWidth() - 720 * zoom) / 2), top = Math.round((view.getHeight() - 540 * zoom) / 2);
        return screen.getPixel(Math.round(left + (float) x * zoom), Math.round(top + (float) y * zoom));
    }

    /**
     * A down event, a move to the midpoint after 20 ms and an up after 40 ms, all on the view's
     * middle line. Equal from and to values give a tap with no movement.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void pptxOpensOnSlideOneDrawsItsShapesAndTurnsPages() throws Exception {
        ActivityShowFile viewer = open(Decks.writePptx(new File(folder, "deck.pptx")));
        assertEquals("1 / 3", counter(viewer));
        View slide = slideView(viewer);
        assertEquals(Decks.RECT_COLOR.getRGB(), pixelAt(slide, Decks.RECT.getCenterX(), Decks.RECT.getCenterY()));
        // (600, 450) is expected to show the white background of slide one.
        assertEquals(0xFFFFFFFF, pixelAt(slide, 600, 450));

        ((PageNavigator) slide).showPage(2);
        // showPage takes a zero-based index, so 2 shows the third slide; 7, past the end, leaves
        // the page unchanged.
        assertEquals("3 / 3", counter(viewer));
        assertEquals(Decks.PICTURE_COLOR, pixelAt(slide, Decks.PICTURE.getCenterX(), Decks.PICTURE.getCenterY()));
        ((PageNavigator) slide).showPage(7);
        assertEquals("3 / 3", counter(viewer));

        // A leftward fling on the last slide keeps the counter at 3, and a rightward one goes back
        // to slide 2.
        fling(slide, 300, 20);
        assertEquals("3 / 3", counter(viewer));
        fling(slide, 20, 300);
        assertEquals("2 / 3", counter(viewer));
        int ellipseCentre = pixelAt(slide, Decks.RECT.getCenterX(), Decks.RECT.getCenterY());
        // On slide 2 the same box holds a red-to-yellow gradient ellipse. Its centre has full red
        // and little blue, while a point 2 points inside the box's corner lies outside the ellipse
        // and stays white.
        assertTrue("gradient between red and yellow", (ellipseCentre & 0xFF0000) == 0xFF0000 && (ellipseCentre & 0xFF) < 0x40);
        assertEquals(0xFFFFFFFF, pixelAt(slide, Decks.RECT.getX() + 2, Decks.RECT.getY() + 2));
        View controls = viewer.findViewById(R.id.ll_controls);
        // A fling with no movement acts as a tap and toggles the controls: hidden after the first,
        // shown again after the second, with no page turn.
        fling(slide, 100, 100);
        idle();
        assertEquals(View.GONE, controls.getVisibility());
        fling(slide, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("2 / 3", counter(viewer));
    }

    @Test
    public void pptFindsTextOnItsSlidesAndMovesBetweenThem() throws Exception {
        ActivityShowFile viewer = open(Decks.writePpt(new File(folder, "deck.ppt")));
        assertEquals("1 / 3", counter(viewer));
        assertEquals(Decks.RECT_COLOR.getRGB(), pixelAt(slideView(viewer), Decks.RECT.getCenterX(), Decks.RECT.getCenterY()));

        // 788529152 with text moves to a slide holding that text, and the call returns true. The
        // padded, mixed-case " zEBRA " is expected on slide 2; a query found nowhere leaves the
        // page unchanged.
        assertTrue(viewer.handleMessage(788529152, " zEBRA "));
        assertEquals("2 / 3", counter(viewer));
        viewer.handleMessage(788529152, "review");
        assertEquals("3 / 3", counter(viewer));
        // From slide 3, 788529154 is expected to go to slide 1, and 788529153 back to slide 3.
        viewer.handleMessage(788529154, null);
        assertEquals("1 / 3", counter(viewer));
        viewer.handleMessage(788529153, null);
        assertEquals("3 / 3", counter(viewer));
        viewer.handleMessage(788529152, "nowhere");
        assertEquals("3 / 3", counter(viewer));
    }

    @Test
    public void groupsMapTheirChildrenTablesBecomeCellsAndCropsCutThePicture() throws Exception {
        // A 20 x 10 bitmap whose left 10 columns are red and right 10 green, saved as PNG so that
        // a crop shows up as a colour.
        Bitmap halves = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        halves.eraseColor(0xFF00FF00);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 10; y++) halves.setPixel(x, y, 0xFFFF0000);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        halves.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(folder, "layout.pptx");
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            XSLFSlide slide = show.createSlide();
            XSLFGroupShape group = slide.createGroup();
            // The group fits its 400 x 200 interior into 200 x 100, half scale. The child at
            // interior x 200..400 therefore lands at slide x 500..600, y 300..400, so (550, 350)
            // is magenta and (450, 350), in the group's empty half, is white.
            group.setAnchor(new Rectangle(400, 300, 200, 100));
            group.setInteriorAnchor(new Rectangle(0, 0, 400, 200));
            XSLFAutoShape child = group.createAutoShape();
            child.setAnchor(new Rectangle(200, 0, 200, 200));
            child.setFillColor(java.awt.Color.MAGENTA);
            // Two 100-point columns starting at x 50 put cell 1 at x 150..250, y 400..450, so
            // (240, 440) shows its orange fill.
            XSLFTable table = slide.createTable(1, 2);
            table.setAnchor(new Rectangle(50, 400, 200, 50));
            table.setColumnWidth(0, 100);
            table.setColumnWidth(1, 100);
            table.setRowHeight(0, 50);
            table.getCell(0, 1).setText("Budget");
            table.getCell(0, 1).setFillColor(java.awt.Color.ORANGE);
            XSLFPictureShape picture = slide.createPicture(show.addPicture(png.toByteArray(), PictureData.PictureType.PNG));
            // A source-rect left of 50000 crops the left 50%, since OOXML counts in thousandths of
            // a percent. Only the green half then spreads over the 100 x 100 box, so (110, 150),
            // near its left edge, would be red without the crop.
            picture.setAnchor(new Rectangle(100, 100, 100, 100));
            ((CTPicture) picture.getXmlObject()).getBlipFill().addNewSrcRect().setL(50000);
            show.createSlide();
            show.write(out);
        }
        ActivityShowFile viewer = open(file);
        View slide = slideView(viewer);
        assertEquals(0xFFFF00FF, pixelAt(slide, 550, 350));
        assertEquals(0xFFFFFFFF, pixelAt(slide, 450, 350));
        assertEquals(java.awt.Color.ORANGE.getRGB(), pixelAt(slide, 240, 440));
        assertEquals(0xFF00FF00, pixelAt(slide, 110, 150));
        ((PageNavigator) slide).showPage(1);
        // From the empty second slide, a search for "budget" keeps the counter at 2 / 2. 788529154
        // then reaches slide 1, where the table cell holds that text.
        viewer.handleMessage(788529152, "budget");
        assertEquals("2 / 2", counter(viewer));
        viewer.handleMessage(788529154, null);
        assertEquals("1 / 2", counter(viewer));
    }

    @Test
    public void aFileThatIsNoPresentationIsReportedAndTheScreenStays() throws Exception {
        // Text bytes under a .pptx name cannot be parsed. The viewer toasts a message starting
        // "Error: ", adds no slide view and stays open, and handleMessage still returns true with
        // nothing loaded.
        File bad = new File(folder, "broken.pptx");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a presentation".getBytes());
        }
        ActivityShowFile viewer = open(bad);
        assertTrue(lastToast(), lastToast().startsWith("Error: "));
        assertEquals(0, ((LinearLayout) viewer.findViewById(R.id.ll_main)).getChildCount());
        assertTrue(viewer.handleMessage(788529152, "zebra"));
        assertFalse(viewer.isFinishing());
    }
}
