/*
 * Starts home as the launcher would, over a folder holding one deck of each format, and checks the
 * toolbar title and the listed file names.
 */
package com.evtatro.pptreader;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.ui.ActivityHome;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void homeStartsAndListsThePresentations() throws Exception {
        // Real decks are written here rather than empty files, one .pptx and one .ppt, so both
        // extensions are listed.
        Decks.writePptx(new java.io.File(folder, "Alpha.pptx"));
        Decks.writePpt(new java.io.File(folder, "beta.ppt"));
        assertTrue(app instanceof LApplication);

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idle();

        assertEquals("PPT Reader", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = home.findViewById(R.id.rv_files);
        // Exactly two rows are expected, with no ad rows under the default settings, and
        // Alpha.pptx must come before beta.ppt.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha.pptx", Screens.rowText(list, 0, R.id.tv_file_name));
        assertEquals("beta.ppt", Screens.rowText(list, 1, R.id.tv_file_name));
    }
}
