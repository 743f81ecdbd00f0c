/*
 * Exercises the viewer activity's own controls rather than its rendering. The tests cover opening
 * listed, missing and externally shared files, the storage permission flow, the go-to-page dialog,
 * the options popup, state across recreation, handleMessage and the back press. It reuses open()
 * and counter() from ViewerEngineTest. It also checks the static flags ActivityHome.needsReload,
 * ActivitySearchFiles.needsReload and ActivitySearchFiles.homeNeedsRefresh, which the viewer sets
 * so that the lists behind it reload or close.
 */
package com.evtatro.pptreader;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.ui.ActivitySearchFiles;
import com.evtatro.pptreader.ui.ActivityShowFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import static com.evtatro.pptreader.ViewerEngineTest.counter;
import static com.evtatro.pptreader.ViewerEngineTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the viewer screen, from the screen. */
public class ViewerScreenTest extends AppTestBase {

    /**
     * Reads the most recent dialog on each call, so after a new dialog opens the same call returns
     * that one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the options popup and calls its click listener with the chosen item directly; idle()
     * then lets any resulting dialog or activity start appear.
     */
    private static void option(ActivityShowFile viewer, int item) {
        viewer.findViewById(R.id.iv_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void opensTheListedFileWithItsNameAndCounter() throws Exception {
        ActivityShowFile viewer = open(Decks.writePptx(new File(folder, "Deck.pptx")));
        assertEquals("Deck.pptx", ((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("1 / 3", counter(viewer));
        // The options button is visible for a listed file; for a document handed in by another app
        // it is hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_options).getVisibility());
    }

    @Test
    public void aMissingFileIsToldMarksTheListsAndCloses() {
        // Opening a missing file shows a toast, sets the home reload and search refresh flags, and
        // finishes the viewer.
        ActivityShowFile viewer = open(new File(folder, "gone.pptx"));
        assertEquals("File doesn't exist", lastToast());
        assertTrue(ActivityHome.needsReload && ActivitySearchFiles.homeNeedsRefresh);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void opensADocumentHandedInByAnotherAppFromACopyOnPageOneAndTellsWhyOneIsMissing() throws Exception {
        File file = Decks.writePpt(new File(folder, "shared.ppt"));
        // A VIEW intent with a file URI and a MIME type, as another app would send it. The shown
        // name comes from the URI, and the file is read from a copy: the temp directory holds one
        // entry.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        ActivityController<ActivityShowFile> controller = Robolectric.buildActivity(ActivityShowFile.class, view).setup();
        idle();
        ActivityShowFile viewer = controller.get();
        assertEquals("shared.ppt", ((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("1 / 3", counter(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.iv_options).getVisibility());
        assertEquals(1, viewer.getTempDirectory().list().length);
        viewer.handleMessage(788529152, "zebra");
        assertEquals("2 / 3", counter(viewer));
        // Unlike a listed file, a recreated shared document starts again on slide 1, not on the
        // slide that the search reached.
        controller.recreate();
        idle();
        assertEquals("1 / 3", counter(controller.get()));

        // Reusing the intent with a missing file is reported as "Error: FileNotFoundException".
        view.setData(Uri.fromFile(new File(folder, "gone.ppt")));
        Robolectric.buildActivity(ActivityShowFile.class, view).setup();
        idle();
        assertEquals("Error: FileNotFoundException", lastToast());
    }

    @Test
    public void withoutPermissionItAsksThenOpensOnGrantAndClosesOnDenial() throws Exception {
        File file = Decks.writePptx(new File(folder, "Deck.pptx"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityShowFile granted = open(file);
        // Opening without permission requests it with code 101. A granted result then loads the
        // deck; a denied one finishes the viewer.
        assertEquals(101, shadowOf(granted).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        granted.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("1 / 3", counter(granted));

        shadowOf(app).denyPermissions(storage);
        ActivityShowFile denied = open(file);
        denied.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void goToPageCorrectsTheEntryShowsThePageAndRefusesZero() throws Exception {
        ActivityShowFile viewer = open(Decks.writePptx(new File(folder, "Deck.pptx")));
        viewer.findViewById(R.id.et_page_number).performClick();
        AlertDialog dialog = dialog();
        EditText entry = dialog.findViewById(R.id.et_points);
        // The field corrects an entry beyond the last page to the page count, so 9 becomes 3. OK
        // then shows page 3 and closes the dialog.
        entry.setText("9");
        assertEquals("3", entry.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("3 / 3", counter(viewer));
        assertFalse(dialog.isShowing());

        // A long press on the counter opens the same dialog.
        viewer.findViewById(R.id.et_page_number).performLongClick();
        dialog = dialog();
        entry = dialog.findViewById(R.id.et_points);
        // Zero is refused with a toast and the dialog stays open. The IME done action then submits
        // 2, just as OK would.
        entry.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid page number", lastToast());
        assertTrue(dialog.isShowing());
        entry.setText("2");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2 / 3", counter(viewer));
    }

    @Test
    public void optionsShareDetailsRenameAndDelete() throws Exception {
        File file = Decks.writePptx(new File(folder, "Deck.pptx"));
        ActivityShowFile viewer = open(file);

        // Share sends the pptx MIME type with a content URI that reads back to the file's full
        // length.
        option(viewer, R.id.action_share);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(file.length(), HomeScreenTest.readAll(viewer, stream).length);

        option(viewer, R.id.action_details);
        assertEquals(file.getPath(), ((TextView) dialog().findViewById(R.id.tv_path)).getText().toString());
        assertEquals("Deck.pptx", ((TextView) dialog().findViewById(R.id.tv_file_name)).getText().toString());
        dialog().dismiss();

        // Unlike the home rename, this field holds the name with its extension. The appended "?"
        // is dropped and a blank name is refused.
        option(viewer, R.id.action_rename);
        EditText name = dialog().findViewById(R.id.et_file_name);
        assertEquals("Deck.pptx", name.getText().toString());
        name.append("?");
        assertEquals("Deck.pptx", name.getText().toString());
        name.setText(" ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid file name", lastToast());
        File other = Decks.writePpt(new File(folder, "Other.ppt"));
        // Renaming onto an existing file fails and leaves both files and the title unchanged.
        name.setText("Other.ppt");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Could not rename the file", lastToast());
        assertTrue(file.exists() && other.exists());
        assertEquals("Deck.pptx", ((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString());
        // A valid name renames the file on disk, updates the title, and sets the reload flags of
        // both home and search.
        name.setText("Plan.pptx");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File renamed = new File(folder, "Plan.pptx");
        assertTrue(renamed.exists() && !file.exists());
        assertEquals("Plan.pptx", ((TextView) viewer.findViewById(R.id.tv_file_name)).getText().toString());
        assertTrue(ActivityHome.needsReload && ActivitySearchFiles.needsReload);

        // The renamed file becomes a non-empty directory, so the delete fails with a toast and the
        // viewer stays open. Once the directory is emptied, the delete succeeds, sets
        // homeNeedsRefresh and finishes the viewer.
        renamed.delete();
        File inside = new File(renamed, "kept");
        inside.mkdirs();
        option(viewer, R.id.action_delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Could not delete the file", lastToast());
        assertFalse(viewer.isFinishing());
        inside.delete();

        option(viewer, R.id.action_delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(renamed.exists());
        assertTrue(ActivitySearchFiles.homeNeedsRefresh && viewer.isFinishing());
    }

    @Test
    public void recreatedItOpensTheSameFileOnTheSavedPage() throws Exception {
        File file = Decks.writePptx(new File(folder, "Deck.pptx"));
        // Opened by extras. After a search reaches slide 2, recreate keeps that page.
        Intent intent = new Intent(app, ActivityShowFile.class).putExtra("file_name", "Deck.pptx").putExtra("file_path", file.getPath());
        ActivityController<ActivityShowFile> controller = Robolectric.buildActivity(ActivityShowFile.class, intent).setup();
        idle();
        controller.get().handleMessage(788529152, "zebra");
        assertEquals("2 / 3", counter(controller.get()));
        controller.recreate();
        idle();
        assertEquals("2 / 3", counter(controller.get()));
    }

    @Test
    public void hostMessagesBackTitleAndErrors() throws Exception {
        ActivityShowFile viewer = open(Decks.writePptx(new File(folder, "Deck.pptx")));
        // 25 with a string sets the title. 788529152 with a non-string value still returns true
        // but shows an error toast. 3 returns false, and 0 returns true and finishes the viewer.
        assertTrue(viewer.handleMessage(25, "Slides"));
        assertEquals("Slides", viewer.getTitle().toString());
        assertTrue(viewer.handleMessage(788529152, 42));
        assertTrue(lastToast().startsWith("Error: "));
        assertFalse(viewer.handleMessage(3, null));
        assertTrue(viewer.handleMessage(0, null));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backShowsTheDueInterstitialThenCloses() throws Exception {
        // The app-open count is saved before opening and the view-screen count after. The back
        // press resets the view-screen count to 0 and finishes the viewer.
        Prefs.saveInt("key_app_open_count", 5);
        ActivityShowFile viewer = open(Decks.writePptx(new File(folder, "Deck.pptx")));
        Prefs.saveInt("key_view_screen_count", 5);
        viewer.onBackPressed();
        assertEquals(0, Prefs.loadInt("key_view_screen_count", -1));
        assertTrue(viewer.isFinishing());
    }
}
