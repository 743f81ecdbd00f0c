/*
 * Home screen that asks for storage access, lists the PPT and PPTX files the media store reports,
 * and opens the chosen one in ActivityShowFile. Control starts in onCreate with
 * requestStoragePermission under code 101. A granted result, either at once or later through
 * onPermissionResult, runs showLoadingAndLoad, which posts loadPptFiles to fill the
 * FileListAdapter and then updates the message view and options menu. The menu also sorts through
 * a stored preference, opens search, and starts a system file picker that returns through
 * onActivityResult. The static needsReload flag lets other screens ask for a fresh load on the
 * next onStart, and ad calls run on creation, start, pause and back presses.
 */
package com.evtatro.pptreader.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ActivityBase;
import com.evtatro.pptreader.LApplication;
import com.evtatro.pptreader.filelist.FileListAdapter;
import com.evtatro.pptreader.model.SlideInfo;
import com.evtatro.pptreader.model.ViewState;
import com.evtatro.pptreader.page.PageState;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.utils.AppUtils;
import com.evtatro.pptreader.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Serves as the adapter's listener, so row taps, renames, deletes and ad-row clicks come back
 * through the on-methods below.
 */
public class ActivityHome extends ActivityBase implements FileListAdapter.FileActionListener {


    private static final String TAG = "ActivityHome";

    /**
     * Shared across instances: ActivitySearchFiles sets it after a rename or delete, and onStart
     * clears it once it has started a reload.
     */
    public static boolean needsReload;
    private TextView messageView;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private LinearLayout adHolderTop, adHolderBottom;
    private boolean adsEnabled;
    /**
     * Holds the result of the last storage request or permission callback; onCreateOptionsMenu
     * hides search and sort while it is false, and requestPermissionOrOpenSettings uses it to
     * choose between asking again and opening settings.
     */
    private boolean hasStoragePermission;
    /**
     * Set by the refresh menu item and cleared either by a finished load, after its toast, or by a
     * denied request; if refresh opens settings instead, it stays set until the next load.
     */
    private boolean isRefreshing;
    /**
     * Only the denied branch for code 101 updates it; true means the system can still show its
     * request dialog, so a later tap asks again instead of opening settings.
     */
    private boolean needsRationale;

    /**
     * Marks that the coming pause was caused by opening a file from the list; onPause reads it and
     * then clears it.
     */
    private boolean openedFile;


    /**
     * Used for the first load and when remote config is ready; onStart and onAdNetworkChanged
     * repeat only the banner and interstitial part.
     */
    private void loadAds() {
        loadBannerAds();
        loadNativeAdDialog();
        checkAdEnabled("show_qureka_home_2");
    }

    /**
     * Fills only the bottom holder; the interstitial ids are read from remoteConfig here, while
     * the banner call receives its key names as they stand.
     */
    private void loadBannerAds() {
        showBannerAd(
                adHolderBottom, "ad_type_home_bottom_2", "ad_id_home_bottom", "ad_id_home_banner_fan");
        showInterstitialAd(remoteConfig.getString("ad_id_interstitial_home"),
                remoteConfig.getString("ad_id_home_interstitial_fan"));
    }

    /**
     * Shared by every path that has storage access and needs a fresh list: the first request, a
     * granted callback and a reload request.
     */
    private void showLoadingAndLoad() {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("Loading...");
        loadAds();
        // Posting with a 50 ms delay returns control to the main looper first, so the Loading...
        // text can be drawn before loadPptFiles runs its query on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPptFiles();
            }
        }, 50);

    }

    /**
     * Runs once remote config is ready, so the ad calls repeat with the loaded config values.
     */
    @Override
    public void onConfigReady() {
        loadAds();

    }

    /**
     * Queries the external media store for rows whose MIME type equals the ppt or pptx type from
     * MimeTypeMap, ordered by display name ascending, and wraps each row as a view-type-0 item
     * holding a SlideInfo. It replaces the adapter's contents, scrolls to the top, then updates
     * the message and the menu from the new item count.
     */
    private void loadPptFiles() {
        ArrayList<ViewState> files = new ArrayList<>();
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
        // The two placeholders bind in order to args, so a row of either type matches.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
                + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        final String args[] = new String[]{pptType, pptxType};

        ContentResolver contentResolver = getContentResolver();

        Cursor cursor = contentResolver.query(contentUri, fields, selection, args, order);
        // A null cursor skips the loop and the close, leaving an empty list that still reaches
        // setFiles and the empty message.
        while (cursor != null && cursor.moveToNext()) {
            String displayName = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

            long size = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            long modified = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
            String mimeType = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));


            // The shown title gets an extension taken from the MIME type: title Report with the
            // pptx type becomes Report.pptx, and any other type gets .ppt.
            String extension = mimeType.equals(pptxType) ? ".pptx" : ".ppt";

            fileModel = new ViewState();
            fileModel.setViewType(0);

            fileInfo = new SlideInfo();
            fileInfo.setTitle(displayName + extension);
            fileInfo.setPath(path);
            fileInfo.setSize(size);
            fileInfo.setModified(modified);


            fileModel.setInfo(fileInfo);

            files.add(fileModel);

        }
        if (cursor != null) cursor.close();

        // adsEnabled becomes true once onAdsEnabled has run, and from then on every load
        // passes true to setFiles.
        if (adsEnabled) {
            adapter.setFiles(files, true);
        } else {
            adapter.setFiles(files, false);
        }

        recyclerView.scrollToPosition(0);

        // The toast appears only for loads started from the refresh menu item.
        if (isRefreshing) {
            ToastUtils.showShortToast("Refreshed");
            isRefreshing = false;
        }


        if (adapter.getItemCount() == 0) {
            messageView.setText("No PPT files found");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Rebuilds the menu, so search and sort become visible once the list has items.
        invalidateOptionsMenu();
    }

    @Override
    public void onAdClick() {
        openUrlInBrowser("Docs");
    }

    /**
     * Code 101 comes from requestStoragePermission and 102 from requestPickerPermission. The
     * isGranted() true branch continues the original action, while the other branch leaves the
     * underlined prompt on screen.
     */
    @Override
    protected void onPermissionResult(PageState result) {
        int request = result.getRequestCode();
        if (101 == request) {
            if (result.isGranted()) {
                messageView.setVisibility(View.GONE);
                hasStoragePermission = true;
                showLoadingAndLoad();
            } else {
                needsRationale = false;
                // Before Android 6 there are no runtime rationales, so needsRationale stays false
                // and a later tap goes to app settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    needsRationale = shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                hasStoragePermission = false;
                messageView.setVisibility(View.VISIBLE);
                // The underline marks the message as tappable; its click handler calls
                // requestPermissionOrOpenSettings.
                messageView.setText(Html.fromHtml("<u>" + getString(R.string.allow_permission) + "</u>"));
                // Rebuilds the menu so search and sort are hidden while access is missing.
                invalidateOptionsMenu();
                isRefreshing = false;
            }
        } else if (102 == request) {
            // A denied picker request does nothing further.
            if (result.isGranted()) {
                openFilePicker();
            }
        }
    }

    @Override
    public void onFileClick(SlideInfo fileInfo) {
        openedFile = true;
        Intent intent = new Intent(this, ActivityShowFile.class);

        // The viewer gets the shown title and the stored path as the extras file_name and
        // file_path.
        intent.putExtra("file_name", fileInfo.getTitle());
        intent.putExtra("file_path", fileInfo.getPath());
        startActivity(intent);
    }

    @Override
    public void onFileRename(SlideInfo fileInfo) {
        // Keeps the renamed file in view by scrolling to the index the adapter reports for it.
        recyclerView.scrollToPosition(adapter.indexOfFile(fileInfo));
    }

    @Override
    public void onFileDelete(SlideInfo fileInfo) {
        // Only the message changes here; with no rows left it shows the empty text.
        if (adapter.getItemCount() == 0) {
            messageView.setText("No PPT/PPTX files found");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAdNetworkChanged() {
        // Only the banner and interstitial reload when the ad network changes; the native dialog
        // and the enabled check are not repeated.
        loadBannerAds();
    }

    @Override
    protected void onAdsEnabled() {
        // Ads are inserted into the list already shown, and the flag makes later loads ask for
        // them too.
        adsEnabled = true;
        adapter.insertAds();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, including a cancelled picker, stop here before data is
        // read.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 1011 is the request code of the file picker
        if (1011 == requestCode) {
            // Get the URI of the selected file
            final Uri uri = data.getData();

            // The title from getFileName is also passed, with the uri, to getRealPath to work out
            // the path handed to the viewer.
            String displayTitle = getFileName(uri);
            String path = getRealPath(displayTitle, uri);


            Intent intent = new Intent(this, ActivityShowFile.class);

            intent.putExtra("file_name", displayTitle);
            intent.putExtra("file_path", path);

            // is_from_picker lets the viewer tell this launch from a list tap, which sends no such
            // extra.
            intent.putExtra("is_from_picker", true);
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // When the native ad dialog is shown, the back press is consumed and the activity stays
        // open.
        if (showNativeAdDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views that setContentView
        // inflates.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupToolbar(getString(R.string.app_name), false);

        // Both ad networks advance each time this screen is created.
        advanceBannerNetwork();
        advanceInterstitialNetwork();

        recyclerView = findViewById(R.id.rv_files);
        messageView = findViewById(R.id.tv_message);
        adHolderTop = findViewById(R.id.ll_ad_holder_top);
        adHolderBottom = findViewById(R.id.ll_ad_holder_bottom);

        // Any tap on the message runs this, whatever the message shows; with access held it simply
        // reloads the list.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionOrOpenSettings();
            }
        });

        // The two remote-config longs are passed to the adapter as its first-index and interval
        // settings.
        adapter = new FileListAdapter(this, this, remoteConfig.getLong("qureka_first_index"),
                remoteConfig.getLong("qureka_interval"));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AppUtils.incrementAppOpenCount();
        // Permission is requested last, after the views and adapter exist, because a granted
        // result at once updates messageView and schedules a load into the adapter.
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // With access but no items, neither branch runs, so search and sort keep the visibility
        // the menu resource gives them.
        if (!hasStoragePermission) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_sort).setVisible(false);
        } else if (adapter.getItemCount() > 0) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_sort).setVisible(true);
        }

        // Sort types: 101 = name, 102 = date, 103 = size
        switch (Prefs.loadInt("key_sort_type", 101)) {
            case 101:
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case 102:
                menu.findItem(R.id.action_sort_date).setChecked(true);
                break;
            case 103:
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Temporary files are cleared when this screen is destroyed.
        clearTempFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, ActivitySearchFiles.class));
                break;
            case R.id.action_refresh:
                // Refresh takes the same path as tapping the message, so without access and
                // without a rationale it opens app settings instead of reloading.
                isRefreshing = true;
                requestPermissionOrOpenSettings();
                break;
            case R.id.action_sort_name:
                sortFiles(101);
                break;
            case R.id.action_sort_date:
                sortFiles(102);
                break;
            case R.id.action_sort_size:
                sortFiles(103);
                break;
            case R.id.action_send_feedback:
                sendFeedbackEmail("Feedback");
                break;
            case R.id.action_rate_us:
                rateApp();
                break;
            case R.id.action_share_app:
                shareApp();
                break;
            case R.id.action_about:
                openWebsite();
                break;
            case R.id.action_open_picker:
                requestPickerPermission();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An interstitial is considered only when leaving for a file opened from the list; the
        // flag is cleared on every pause.
        if (openedFile) {
            showInterstitialIfDue("key_home_screen_count");
        }
        openedFile = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.incrementHomeScreenCount();

        // A reload requested by another screen reruns the permission check, which reloads the list
        // if access is still held.
        if (needsReload) {
            requestStoragePermission();
            needsReload = false;
        }
        // The banner is refreshed on every start.
        loadBannerAds();
    }

    private void rateApp() {
        try {
            // Tries the store app's market scheme first, and opens the web store page when no app
            // can handle that scheme.
            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (final ActivityNotFoundException ex) {
            final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void shareApp() {
        try {
            // Builds a plain-text share message and lets the user pick the target app from a
            // chooser.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "PPT Reader");
            String sAux = "PPT Reader - View Presentations, Slides!\n\n";
            sAux = sAux + "Download from here:\n" + "http://app-site.example/download/";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Select"));
        } catch (Exception e) {
        }
    }

    private void openWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example"));
        startActivity(browserIntent);
    }

    private void requestStoragePermission() {
        hasStoragePermission = LApplication
                .requestStoragePermission(this, 101);
        if (hasStoragePermission) {
            showLoadingAndLoad();
        }
    }

    private void openAppSettings() {
        try {
            // Opens this app's details page; if no screen handles that, the general app list
            // settings open instead.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    void requestPermissionOrOpenSettings() {
        // Asks again when access is held or a rationale is still possible; otherwise the system
        // would not show its dialog, so the user is sent to settings.
        if (hasStoragePermission || needsRationale) {
            requestStoragePermission();
        } else {
            openAppSettings();
        }
    }

    private void requestPickerPermission() {
        // Uses code 102, so a later grant opens the picker instead of loading the list; it also
        // overwrites hasStoragePermission.
        hasStoragePermission = LApplication
                .requestStoragePermission(this, 102);
        if (hasStoragePermission) {
            openFilePicker();
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        // The wildcard type is narrowed by EXTRA_MIME_TYPES to the ppt and pptx types, and the
        // result comes back under code 1011.
        intent.setType("*/*");
        String mimeTypes[] = {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx")
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select PPT"),
                1011);
    }

    private void sortFiles(int sortType) {
        // The preference is saved before adapter.refresh, and the menu is rebuilt so the checked
        // sort item matches the new choice.
        Prefs.saveInt("key_sort_type", sortType);
        adapter.refresh();
        recyclerView.scrollToPosition(0);
        invalidateOptionsMenu();
    }
}
