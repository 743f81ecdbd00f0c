/*
 * Search screen that loads the same ppt and pptx media-store list as the home screen into allFiles
 * and shows only the titles that contain the typed text. Each text change, an Enter or search key,
 * or the search menu item runs filterFiles, which rebuilds the adapter's rows from allFiles and
 * updates the empty message. allFiles stays the full set while the adapter holds only the current
 * matches, so deletes have to be applied to allFiles as well. Renames and deletes set
 * ActivityHome.needsReload, and the static flags here let onStart reload the list or close the
 * screen when it comes back.
 */
package com.evtatro.pptreader.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ActivityBase;
import com.evtatro.pptreader.filelist.FileListAdapter;
import com.evtatro.pptreader.model.SlideInfo;
import com.evtatro.pptreader.model.ViewState;
import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.utils.AppUtils;

import java.util.ArrayList;

public class ActivitySearchFiles extends ActivityBase implements FileListAdapter.FileActionListener {

    /**
     * Read in onStart; when set, the list is queried again, the current text is reapplied, and the
     * flag is cleared.
     */
    public static boolean needsReload;
    /**
     * Read in onStart only when needsReload is false; when set, it is cleared and this screen
     * finishes.
     */
    public static boolean homeNeedsRefresh;
    private TextView messageView;
    private EditText searchInput;
    private RecyclerView resultsView;
    private FileListAdapter adapter;
    /**
     * Full, unfiltered result of the last query; filterFiles always builds its results from it.
     */
    private ArrayList<ViewState> allFiles;

    /**
     * This screen loads only an interstitial, with ids taken from remoteConfig.
     */
    private void loadAds() {
        showInterstitialAd(remoteConfig.getString("ad_id_interstitial_search"),
                remoteConfig.getString("ad_id_search_interstitial_fan"));
    }

    /**
     * Runs the same query and builds rows the same way as the home list, but only refills allFiles
     * and leaves the adapter alone; callers pass the list on through setFiles or filterFiles. A
     * null cursor leaves allFiles empty.
     */
    private void loadPptFiles() {
        allFiles = new ArrayList<>();
        ViewState fileModel;
        SlideInfo fileInfo;
        String pptType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String pptxType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
        final Uri contentUri = MediaStore.Files.getContentUri("external");
        final String fields[] = {
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };
        final String order = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String args[] = new String[]{pptType, pptxType};

        ContentResolver contentResolver = getContentResolver();

        Cursor cursor = contentResolver.query(contentUri, fields, selection, args, order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                long modified = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                String mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

                fileModel = new ViewState();

                // A pptx MIME type gives .pptx, and any other matched type gives .ppt.
                String extension = mimeType.equals(pptxType) ? ".pptx" : ".ppt";

                fileModel.setViewType(0);

                fileInfo = new SlideInfo();
                fileInfo.setTitle(displayName + extension);
                fileInfo.setPath(path);
                fileInfo.setSize(size);
                fileInfo.setModified(modified);

                fileModel.setInfo(fileInfo);

                allFiles.add(fileModel);
            }
        }

        resultsView.scrollToPosition(0);

        if (cursor != null) {
            cursor.close();
        }
    }

    // Shows only the files whose title contains the query, ignoring case
    private void filterFiles(String query) {
        // An empty query matches every title, since any string contains the empty string; the
        // query rep matches Report.pptx. Results never include ad rows, because setFiles gets
        // false.
        ArrayList<ViewState> results = new ArrayList<>();
        for (ViewState fileModel : allFiles) {
            if (fileModel.getInfo().getTitle().toLowerCase().contains(query.toLowerCase())) {
                results.add(fileModel);
            }
        }
        adapter.setFiles(results, false);
        updateEmptyMessage();
    }

    @Override
    public void onAdClick() {
        // No action
    }

    @Override
    public void onFileClick(SlideInfo fileInfo) {

        Intent intent = new Intent(this, ActivityShowFile.class);
        intent.putExtra("file_name", fileInfo.getTitle());
        intent.putExtra("file_path", fileInfo.getPath());
        // The keyboard is hidden before the viewer starts.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        startActivity(intent);

    }

    @Override
    public void onFileRename(SlideInfo fileInfo) {
        // Scrolls by the index from before the refilter; the refilter then trims the text, while
        // the text watcher passes it exactly as typed.
        resultsView.scrollToPosition(adapter.indexOfFile(fileInfo));
        filterFiles(searchInput.getText().toString().trim());
        ActivityHome.needsReload = true;
    }

    @Override
    public void onFileDelete(SlideInfo fileInfo) {
        // The adapter holds only the filtered rows, so the file leaves the full list here.
        for (ViewState fileModel : allFiles) {
            // Matches by reference, so only the same SlideInfo object the adapter reported is
            // removed; the break ends the for-each right after the removal, so iteration never
            // continues over the changed list.
            if (fileModel.getInfo() == fileInfo) {
                allFiles.remove(fileModel);
                break;
            }
        }
        updateEmptyMessage();
        // The home list reloads on its next onStart.
        ActivityHome.needsReload = true;
    }

    private void updateEmptyMessage() {
        if (adapter.getItemCount() == 0) {
            messageView.setText("No results");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAdNetworkChanged() {
        loadAds();
    }

    @Override
    protected void onInterstitialClosed() {

    }

    @Override
    public void onBackPressed() {
        // The interstitial check runs before finish, and the screen closes whether or not an ad
        // was due.
        showInterstitialIfDue("key_search_screen_count");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar("", true);

        searchInput = findViewById(R.id.et_search);
        resultsView = findViewById(R.id.rv_files);
        messageView = findViewById(R.id.tv_message);

        // The adapter gets the same remote-config first-index and interval settings as on the home
        // screen.
        adapter = new FileListAdapter(this, this, remoteConfig.getLong("qureka_first_index"),
                remoteConfig.getLong("qureka_interval"));
        resultsView.setAdapter(adapter);
        resultsView.setLayoutManager(new LinearLayoutManager(this));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, using the text exactly as typed.
                filterFiles(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filters on a hardware Enter key or the search action; the keyboard is then
                // hidden for any editor action, and returning false leaves the default handling in
                // place.
                if ((null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterFiles(ActivitySearchFiles.this.searchInput.getText().toString());
                }
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                return false;
            }
        });
        // Forces the keyboard open and focuses the field so typing can start at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        searchInput.requestFocus();
        // allFiles must be filled before it is handed to the adapter, and the default sort is
        // forced before the rows arrive.
        loadPptFiles();
        adapter.setForceDefaultSort(true);
        adapter.setFiles(allFiles, false);
        updateEmptyMessage();
        AppUtils.incrementSearchScreenCount();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_files, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (item.getItemId() == R.id.action_search) {
            filterFiles(this.searchInput.getText().toString());
            updateEmptyMessage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needsReload) {
            loadPptFiles();
            // Reapplies the current text so the results match the reloaded list.
            filterFiles(searchInput.getText().toString());
            needsReload = false;
        } else if (homeNeedsRefresh) {
            homeNeedsRefresh = false;
            finish();
        }
    }

    @Override
    protected void onHomePressed() {
        // The toolbar home button follows the same path as the back key, including the
        // interstitial check.
        onBackPressed();
    }
}
