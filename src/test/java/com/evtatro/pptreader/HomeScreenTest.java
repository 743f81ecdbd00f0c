/*
 * Drives the home screen through Robolectric. Each test writes files into the shared folder and
 * builds the home activity with home(). It then acts on the menu, the permission callbacks or the
 * file rows, and checks the list, toasts, dialogs and started intents. titles() joins the names of
 * every adapter row with commas. rowAction() long-presses a row, picks an entry from its menu and
 * returns the dialog that the entry opens. KeptCursorsMediaStore replaces the media provider for
 * one test and records every cursor it hands out, so that test can check each cursor was closed.
 */
package com.evtatro.pptreader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.stubs.MediaStoreProvider;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.ui.ActivityShowFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs and the file rows' (FileListAdapter), from the screen. */
public class HomeScreenTest extends AppTestBase {

    /**
     * Only write-external-storage; its denial and its rationale flag are what the permission test
     * toggles.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Writes size zero bytes, since only the name, length and date matter to the list.
     * modifiedSeconds is multiplied by 1000 because setLastModified takes milliseconds, so 3_000
     * becomes 3_000_000 ms.
     */
    private File file(String name, int size, long modifiedSeconds) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private static RecyclerView list(Activity home) {
        return home.findViewById(R.id.rv_files);
    }

    private static String message(Activity home) {
        return ((TextView) home.findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Each row is read through Screens.rowText, which lays the list out first so that a view
     * holder exists at that position. Three rows give, for example, "a.ppt,b.pptx,C.pptx".
     */
    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(Screens.rowText(list, i, R.id.tv_file_name));
        }
        return titles.toString();
    }

    /**
     * Pops the next start that the shadow recorded, so each call consumes one intent and returns
     * null once none are left.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-presses a row and picks Rename (0), Share (1), Delete (2) or Details (3). */
    private static AlertDialog rowAction(RecyclerView list, int position, int action) {
        Screens.row(list, position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, action, action);
        // Runs the posted work so that the dialog opened by the chosen entry is the latest dialog
        // fetched below. For Share, the caller ignores the result and reads the started intent
        // instead.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedStorageShowsThePromptThatAsksAgainOrOpensSettings() {
        // Storage is denied before the screen is created, so creating home must request it;
        // request code 101 is what the test later passes back to onRequestPermissionsResult.
        shadowOf(app).denyPermissions(STORAGE);
        ActivityHome home = home();
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        // With the rationale flag set, the message shows the allow-permission text carrying
        // exactly one underline span. The search and sort menu items are hidden.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        home.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        TextView prompt = home.findViewById(R.id.tv_message);
        assertEquals(app.getString(R.string.allow_permission), prompt.getText().toString());
        assertEquals(1, ((Spanned) prompt.getText()).getSpans(0, prompt.length(), UnderlineSpan.class).length);
        Menu menu = shadowOf(home).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_search).isVisible() || menu.findItem(R.id.action_sort).isVisible());

        // The shadow stores each request as a new object, so a different instance after the click,
        // compared by identity, proves that a second request was made.
        Object firstRequest = shadowOf(home).getLastRequestedPermission();
        prompt.performClick();
        assertTrue(firstRequest != shadowOf(home).getLastRequestedPermission());

        // With the rationale flag cleared, the same denial makes a click on the prompt open this
        // app's details page in system settings instead of asking again. The data URI is
        // "package:" followed by the package name.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        home.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        prompt.performClick();
        Intent settings = started(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void noPresentationsShowsTheEmptyMessage() throws Exception {
        // notes.txt is not listed, leaving zero rows and the empty message.
        file("notes.txt", 10, 1);
        ActivityHome home = home();
        assertEquals("No PPT files found", message(home));
        assertEquals(0, list(home).getAdapter().getItemCount());
    }

    @Test
    public void sortsByNameDateAndSizeRemembersAndChecksTheChoice() throws Exception {
        // Names, sizes and dates are chosen so that each sort gives a different order. By name,
        // case is ignored, so "C.pptx" follows "b.pptx". By date, newest comes first: a (3000 s),
        // C (2000 s), b (1000 s). By size, largest comes first: b (300 B), C (200 B), a (100 B).
        file("b.pptx", 300, 1_000);
        file("a.ppt", 100, 3_000);
        file("C.pptx", 200, 2_000);
        ActivityHome home = home();
        RecyclerView list = list(home);
        assertEquals("a.ppt,b.pptx,C.pptx", titles(list));
        assertEquals(new File(folder, "a.ppt").getPath(), Screens.rowText(list, 0, R.id.tv_path));
        // Under name order, row 1 is b.pptx, whose 300 bytes print as "300 B".
        assertEquals("300 B", Screens.rowText(list, 1, R.id.tv_size));

        shadowOf(home).clickMenuItem(R.id.action_sort_date);
        idle();
        assertEquals("a.ppt,C.pptx,b.pptx", titles(list));
        shadowOf(home).clickMenuItem(R.id.action_sort_size);
        idle();
        assertEquals("b.pptx,C.pptx,a.ppt", titles(list));
        // The size choice is stored under key_sort_type as 103, and its menu item is checked.
        assertEquals(103, Prefs.loadInt("key_sort_type", 0));
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_sort_size).isChecked());

        // A fresh home() reads the saved sort, so a new activity lists by size without any menu
        // click.
        assertEquals("b.pptx,C.pptx,a.ppt", titles(list(home())));
    }

    /** The media store, keeping each cursor that it hands out. */
    public static class KeptCursorsMediaStore extends MediaStoreProvider {
        /**
         * The list is static and so outlives each provider instance; the refresh test clears it
         * before registering the provider under the "media" authority.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is kept even after the caller closes it, so isClosed() can be checked
            // later.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void refreshReloadsAndSaysSoAndEachLoadClosesItsCursor() throws Exception {
        // Cleared first; otherwise cursors from an earlier test in the same JVM would stay in the
        // static list.
        KeptCursorsMediaStore.cursors.clear();
        Robolectric.buildContentProvider(KeptCursorsMediaStore.class).create("media");
        ActivityHome home = home();
        // The file is written after home has loaded, so it can only appear through the refresh.
        file("late.pptx", 10, 1);
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals("Refreshed", lastToast());
        assertEquals("late.pptx", titles(list(home)));
        // Two queries are expected: the first load when home starts and the one made by refresh.
        // Both must end closed.
        assertEquals(2, KeptCursorsMediaStore.cursors.size());
        for (Cursor cursor : KeptCursorsMediaStore.cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void thePickerOpensItsChoiceFromATempCopyThatGoesWithHome() throws Exception {
        // The deck lives under the temporary rule's root, outside the listed folder, so it reaches
        // the app only through the picker result.
        File picked = Decks.writePptx(new File(temp.getRoot(), "picked.pptx"));
        // A controller is used instead of home() so that the test can drive pause, stop and
        // destroy itself later.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home = controller.get();
        shadowOf(home).clickMenuItem(R.id.action_open_picker);
        Intent chooser = started(home);
        // The picker is wrapped in a chooser. The GET_CONTENT intent sits in EXTRA_INTENT and
        // offers two MIME types.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(2, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);

        // A RESULT_OK with a file URI makes home open the viewer on a copy in its temp directory,
        // with is_from_picker set and the original file name kept.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent open = started(home);
        assertEquals(ActivityShowFile.class.getName(), open.getComponent().getClassName());
        assertEquals("picked.pptx", open.getStringExtra("file_name"));
        assertTrue(open.getBooleanExtra("is_from_picker", false));
        File copy = new File(open.getStringExtra("file_path"));
        assertTrue(copy.exists() && copy.getParentFile().equals(home.getTempDirectory()));
        // Destroying home is expected to remove the copy from its temp directory.
        controller.pause().stop().destroy();
        assertFalse(copy.exists());
    }

    @Test
    public void feedbackRateShareAndAbout() {
        ActivityHome home = home();
        shadowOf(home).clickMenuItem(R.id.action_send_feedback);
        // Feedback goes through a chooser. The mail intent carries a mailto: selector, so only
        // mail handlers match it, and its subject embeds the version name.
        Intent mail = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PPT Reader: (v2.0.1) -  Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("mailto:", mail.getSelector().getDataString());
        shadowOf(home).clickMenuItem(R.id.action_rate_us);
        assertEquals("market://details?id=" + app.getPackageName(), started(home).getDataString());
        shadowOf(home).clickMenuItem(R.id.action_share_app);
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        shadowOf(home).clickMenuItem(R.id.action_about);
        assertEquals(Intent.ACTION_VIEW, started(home).getAction());

        // Registers a browser for the web store page and turns activity checks on, so the market
        // URI no longer resolves. The rate action is then expected to start the https page
        // instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        shadowOf(home).clickMenuItem(R.id.action_rate_us);
        assertEquals(web.getDataString(), started(home).getDataString());
    }

    @Test
    public void aTapOpensTheRowsFileAndALongPressOnlyItsMenu() throws Exception {
        File file = file("deck.pptx", 10, 1);
        ActivityHome home = home();
        View row = Screens.row(list(home), 0);
        // The down and up events share one down time and are separated by idle(). The asserts
        // expect this press to count as a long press: the row's menu shows and no viewer is
        // started.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(home));

        // After the menu is dismissed, a plain click starts the viewer with the row's file name
        // and full path as extras.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.row(list(home), 0).performClick();
        Intent open = started(home);
        assertEquals(ActivityShowFile.class.getName(), open.getComponent().getClassName());
        assertEquals("deck.pptx", open.getStringExtra("file_name"));
        assertEquals(file.getPath(), open.getStringExtra("file_path"));
    }

    @Test
    public void renameKeepsTheExtensionDropsIllegalCharactersAndRefusesEmpty() throws Exception {
        // Both files have equal size and date, so name order puts beta at row 0 and zeta at row 1.
        file("zeta.pptx", 10, 1);
        file("beta.pptx", 10, 1);
        ActivityHome home = home();
        // The rename field for zeta.pptx holds the name without its extension. The extension is
        // added back on save, as "alpha" becoming alpha.pptx shows further down.
        AlertDialog dialog = rowAction(list(home), 1, 0);
        EditText name = dialog.findViewById(R.id.et_file_name);
        assertEquals("zeta", name.getText().toString());
        // The field drops characters not allowed in file names, so the appended "*" never appears.
        name.append("*");
        assertEquals("zeta", name.getText().toString());
        // An empty name is refused with a toast, and the dialog stays open for another try.
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid file name", lastToast());
        assertTrue(dialog.isShowing());

        // "beta" would collide with beta.pptx, so the rename fails. Both files and the list are
        // left as they were, with beta still 10 bytes long.
        name.setText("beta");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Could not rename the file", lastToast());
        assertEquals(10, new File(folder, "beta.pptx").length());
        assertTrue(new File(folder, "zeta.pptx").exists());
        assertEquals("beta.pptx,zeta.pptx", titles(list(home)));

        // A valid name renames the file on disk, and the list re-sorts with alpha ahead of beta.
        name.setText("alpha");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(new File(folder, "alpha.pptx").exists() && !new File(folder, "zeta.pptx").exists());
        assertEquals("Renamed", lastToast());
        assertEquals("alpha.pptx,beta.pptx", titles(list(home)));
    }

    @Test
    public void shareSendsTheFileWithItsType() throws Exception {
        // A .ppt file is shared with the ms-powerpoint MIME type through a content URI, not a file
        // URI. Reading that URI back through the resolver yields the 10 bytes written.
        file("old.ppt", 10, 1);
        ActivityHome home = home();
        rowAction(list(home), 0, 1);
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.ms-powerpoint", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(10, readAll(home, stream).length);
    }

    /**
     * Reads a content URI fully through the activity's resolver; ViewerScreenTest reuses it to
     * check the viewer's share.
     */
    static byte[] readAll(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        File first = file("a.pptx", 10, 1);
        File second = file("b.pptx", 10, 1);
        ActivityHome home = home();
        // The file is replaced by a non-empty directory of the same name, so deleting that path
        // fails while the row still points at it.
        first.delete();
        File inside = new File(first, "kept");
        inside.mkdirs();
        // Delete (2) opens a confirm dialog. Its positive button tries the delete, which fails, so
        // a toast reports the failure and the row stays.
        rowAction(list(home), 0, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Could not delete the file", lastToast());
        assertEquals("a.pptx,b.pptx", titles(list(home)));
        // With the child removed, the directory is empty and can be deleted, so the next attempt
        // succeeds.
        inside.delete();

        AlertDialog confirm = rowAction(list(home), 0, 2);
        // Opening the confirm dialog on its own deletes nothing.
        assertTrue(first.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.exists());
        assertEquals("Deleted", lastToast());
        assertEquals("b.pptx", titles(list(home)));

        // Deleting the last row empties the list and shows the empty-state message.
        rowAction(list(home), 0, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertEquals("No PPT/PPTX files found", message(home));
    }

    @Test
    public void detailsShowNameSizeDateAndPath() throws Exception {
        // 2048 bytes print as "2 KB" (2048 / 1024 = 2). The time 1_700_000_000 s becomes
        // 1_700_000_000_000 ms, and the expected text comes from AppUtils.formatDateTime, so it
        // follows the same time zone and locale as the dialog.
        File file = file("deck.pptx", 2048, 1_700_000_000L);
        ActivityHome home = home();
        AlertDialog details = rowAction(list(home), 0, 3);
        assertEquals("deck.pptx", ((TextView) details.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("2 KB", ((TextView) details.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(com.evtatro.pptreader.utils.AppUtils.formatDateTime(1_700_000_000_000L),
                ((TextView) details.findViewById(R.id.tv_date_modified)).getText().toString());
        assertEquals(file.getPath(), ((TextView) details.findViewById(R.id.tv_path)).getText().toString());
    }
}
