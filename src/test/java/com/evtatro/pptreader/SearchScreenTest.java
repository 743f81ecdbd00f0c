/*
 * Tests the search activity, which lists the presentation files in the shared folder and narrows
 * the list as text is typed into et_search. The second test covers the static flags that pass
 * reload requests between screens. A rename made here sets ActivityHome.needsReload. When the
 * search screen restarts, it reloads if ActivitySearchFiles.needsReload is set and finishes if
 * ActivitySearchFiles.homeNeedsRefresh is set.
 */
package com.evtatro.pptreader;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.ui.ActivitySearchFiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search screen's job: filtering, and reloading or closing after changes elsewhere. */
public class SearchScreenTest extends AppTestBase {

    @Test
    public void typingFiltersByNameIgnoringCaseAndADeletedFileStaysGone() throws Exception {
        // Empty files are enough, since only names are filtered.
        for (String name : new String[]{"Budget.pptx", "budget-old.ppt", "Roadmap.pptx"}) {
            new File(folder, name).createNewFile();
        }
        ActivitySearchFiles search = Robolectric.buildActivity(ActivitySearchFiles.class).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_files);
        assertEquals(3, results.getAdapter().getItemCount());
        EditText query = search.findViewById(R.id.et_search);
        // The upper-case query matches both names containing "budget" in any case, leaving two
        // rows.
        query.setText("BUDGET");
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Budget.pptx", Screens.rowText(results, 1, R.id.tv_file_name));
        // A long press, then entry 2 (Delete) and its confirm button, removes Budget.pptx from
        // disk.
        Screens.row(results, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing the query shows two files, not three, so the deleted file does not come back.
        query.setText("");
        assertEquals(2, results.getAdapter().getItemCount());
        query.setText("minutes");
        assertEquals("No results", ((TextView) search.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aChangeHereReloadsHomeAndOneInTheViewerClosesSearch() throws Exception {
        new File(folder, "Plan.pptx").createNewFile();
        ActivityController<ActivitySearchFiles> controller = Robolectric.buildActivity(ActivitySearchFiles.class).setup();
        RecyclerView results = controller.get().findViewById(R.id.rv_files);
        Screens.row(results, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_file_name)).setText("Draft");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A rename done here sets the home screen's flag so that home reloads on return.
        assertTrue(ActivityHome.needsReload);

        new File(folder, "Other.pptx").createNewFile();
        // Setting needsReload before a restart makes the screen reload, which picks up Other.pptx.
        ActivitySearchFiles.needsReload = true;
        controller.pause().stop().restart().resume();
        assertEquals(2, results.getAdapter().getItemCount());
        assertFalse(controller.get().isFinishing());

        // With homeNeedsRefresh set, the next resume finishes the search screen instead.
        ActivitySearchFiles.homeNeedsRefresh = true;
        controller.pause().stop().restart().resume();
        assertTrue(controller.get().isFinishing());
    }
}
