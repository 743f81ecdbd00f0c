/*
 * Shows a presentation file full screen and acts as the ViewerHost of a PptPresenter, which
 * renders the document and calls back into this activity. The file's name and path come from the
 * launching intent's data URI, from intent extras, or from saved instance state after recreation.
 * Once storage permission is granted, loadDocument builds the presenter and opens the path. The
 * presenter's attachViewer callback inserts the rendered view and applies any page saved before
 * recreation. setPageInfo keeps currentPage and totalPages, which feed the page counter, the
 * go-to-page dialog and the saved state. An options menu shares, describes, renames or deletes the
 * file at filePath, and ad banners load at creation and again on network changes.
 */
package com.evtatro.pptreader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evtatro.pptreader.ActivityBase;
import com.evtatro.pptreader.LApplication;
import com.evtatro.pptreader.page.PageState;
import com.evtatro.pptreader.ppt.render.ImageBuffer;
import com.evtatro.pptreader.ppt.slides.view.PageNavigator;
import com.evtatro.pptreader.ppt.resources.Localizer;
import com.evtatro.pptreader.ppt.sheet.bar.SheetController;
import com.evtatro.pptreader.ppt.control.PptPresenter;
import com.evtatro.pptreader.ppt.control.ViewerHost;
import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.utils.AdIconList;
import com.evtatro.pptreader.utils.AppUtils;
import com.evtatro.pptreader.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class ActivityShowFile extends ActivityBase implements View.OnClickListener, View.OnLongClickListener, ViewerHost {

    /**
     * Top controls bar; tapping the document view fades it in or out through toggleControls, which
     * decides by its current visibility.
     */
    LinearLayout controlsLayout;
    LinearLayout bottomControlsLayout;
    TextView fileNameView;
    /**
     * Displays "current / total" rather than taking typed input; a click or long press opens the
     * go-to-page dialog instead.
     */
    EditText pageNumberView;
    ImageView optionsButton;

    /**
     * Image banner filled in by onAdsEnabled; tapping it opens the URL stored under the remote
     * config key "qureka_url" in a custom tab.
     */
    ImageView qurekaBanner;

    /**
     * Container that receives the presenter's view in attachViewer; releaseResources sets it to
     * null.
     */
    LinearLayout mainLayout;

    private LinearLayout topAdHolder;
    private LinearLayout bottomAdHolder;

    /**
     * previousPassword is only written to and read back from the saved-state bundle.
     */
    private String fileName, filePath, previousPassword;
    /**
     * currentPage is 1-based and is set by setPageInfo and goToPage; totalPages stays 0 until
     * setPageInfo first runs or saved state restores it.
     */
    private int currentPage = 1, totalPages;
    /**
     * fromPicker is true for files opened through intent data; it hides the options menu and skips
     * the file-exists check in loadDocument. restorePending marks a page to restore after
     * recreation and is cleared once restorePage uses it.
     */
    private boolean fromPicker, restorePending;


    private WindowManager windowManager = null;
    private WindowManager.LayoutParams mLayoutParams = null;

    /**
     * ignoreTextChange stops the page dialog's watcher from reacting to its own setText; destroyed
     * is set in releaseResources and makes inspectMainLayout return early.
     */
    private boolean ignoreTextChange, destroyed;

    private boolean fullscreenFlag = true;

    private Object placeholderColor = Color.GRAY;


    /**
     * Held so a second dialog is not stacked on a visible one; actionDialog is shared by the
     * rename, delete and details dialogs, so only one of them can show at a time.
     */
    private AlertDialog pageDialog;
    private AlertDialog actionDialog;

    /**
     * Created in loadDocument, so it is null until storage permission is granted, and null again
     * after releaseResources.
     */
    private PptPresenter presenter;

    private SheetController sheetController;
    private boolean presentationMode;

    private static final String TAG = "ActivityShowFile";

    /**
     * Reloads both the bottom banner and the interstitial when the ad network changes.
     */
    @Override
    protected void onAdNetworkChanged() {
        loadAdBanners();
    }

    @Override
    protected void onInterstitialClosed() {

    }

    @Override
    public void onAdsEnabled() {
        // In landscape the banner view is hidden unless the config flag allows it.
        int orientation = getResources().getConfiguration().orientation;
        qurekaBanner.setVisibility(Configuration.ORIENTATION_LANDSCAPE == orientation && !remoteConfig.getBoolean("show_qureka_view_landscape") ? View.GONE : View.VISIBLE);

        // Picks an icon by the clock modulo the array length: with 4 icons and a clock reading of
        // 10003 ms, the index is 3. A drawable that fails to load is ignored and the previous
        // image stays.
        int iconIndex = (int) (System.currentTimeMillis() % AdIconList.icons.length);
        try {
            qurekaBanner.setImageDrawable(ContextCompat.getDrawable(this, AdIconList.icons[iconIndex]));
        } catch (Exception ex) {

        }

    }

    /**
     * Both views were registered with this listener in onCreate; IDs not matched here do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_options:
                showOptionsMenu();
                break;
            case R.id.et_page_number:
                showGotoPageDialog();
                break;
        }
    }

    /**
     * Returning true consumes the long press, so the ordinary click does not also fire and open
     * the dialog twice.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.et_page_number:
                return onPageNumberLongPress();
        }
        return false;
    }

    boolean onPageNumberLongPress() {
        showGotoPageDialog();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_file);


        controlsLayout = findViewById(R.id.ll_controls);
        bottomControlsLayout = findViewById(R.id.ll_controls_bottom);
        fileNameView = findViewById(R.id.tv_file_name);
        pageNumberView = findViewById(R.id.et_page_number);
        optionsButton = findViewById(R.id.iv_options);
        mainLayout = findViewById(R.id.ll_main);
        qurekaBanner = findViewById(R.id.iv_qureka);

        topAdHolder = findViewById(R.id.ll_ad_holder_top);
        bottomAdHolder = findViewById(R.id.ll_ad_holder_bottom);

        // The URL is read from remote config on each tap, so a changed value applies without
        // recreating the activity.
        qurekaBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appUrl = remoteConfig.getString("qureka_url");
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                builder.setToolbarColor(ContextCompat.getColor(ActivityShowFile.this, R.color.color_qureka));
                builder.setShowTitle(true);
                builder.addDefaultShareMenuItem();
                // When the named browser package is installed the intent is pinned to it;
                // otherwise the system chooses the handler for the URL.
                if (AppUtils.isPackageInstalled("com.android.chrome", getPackageManager()))
                    customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(ActivityShowFile.this, Uri.parse(appUrl));
            }
        });

        pageNumberView.setOnClickListener(this);
        pageNumberView.setOnLongClickListener(this);

        optionsButton.setOnClickListener(this);


        // Intent data takes priority; extras are used only on a fresh start, and on recreation the
        // bundle also restores the page numbers and sets restorePending so attachViewer jumps back
        // to the saved page.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            fileName = getFileName(uri);
            filePath = getRealPath(fileName, uri);
            fromPicker = true;
        } else {
            if (savedInstanceState == null) {
                fileName = getIntent().getStringExtra("file_name");
                filePath = getIntent().getStringExtra("file_path");
                fromPicker = getIntent().getBooleanExtra("is_from_picker", false);
            } else {
                fileName = savedInstanceState.getString("file_name");
                filePath = savedInstanceState.getString("file_path");
                fromPicker = savedInstanceState.getBoolean("is_from_picker");
                currentPage = savedInstanceState.getInt("current_page");
                totalPages = savedInstanceState.getInt("total_pages");
                previousPassword = savedInstanceState.getString("previous_password");
                restorePending = true;
            }
        }

        // With no file name the bottom controls, including the page counter, are hidden.
        if (!AppUtils.isNotEmpty(fileName))
            bottomControlsLayout.setVisibility(View.GONE);

        //Checking storage permission
        if (LApplication.requestStoragePermission(this, 101))
            //Permission granted
            loadDocument();

        // Files opened from outside the app get no share, rename or delete menu.
        if (fromPicker)
            optionsButton.setVisibility(View.GONE);


        //Setting up the ads
        setupAds();

        AppUtils.incrementViewScreenCount();
    }


    /**
     * Only the landscape case is handled here; on a change back to portrait the banner keeps
     * whatever visibility it had.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation)
            qurekaBanner.setVisibility(remoteConfig.getBoolean("show_qureka_view_landscape") ? View.VISIBLE : View.GONE);

    }

    /**
     * The string arguments are remote config keys naming the ad type and IDs for this screen.
     */
    private void loadAdBanners() {
        showBannerAd(bottomAdHolder, "ad_type_view_bottom_2", "ad_id_view_bottom", "ad_id_view_banner_fan");
        showInterstitialAd(remoteConfig.getString("ad_id_interstitial_view"), remoteConfig.getString("ad_id_view_interstitial_fan"));
    }

    /**
     * checkAdEnabled with this key decides whether onAdsEnabled runs and shows the image banner.
     */
    private void setupAds() {
        loadAdBanners();
        checkAdEnabled("show_qureka_view_2");
    }

    /**
     * A missing file opened from inside the app sets the home and search screens to refresh, so
     * the stale entry disappears, then closes this screen; files from a picker skip this check.
     */
    private void loadDocument() {
        File file = new File(filePath);
        if (!file.exists() && !fromPicker) {
            ActivityHome.needsReload = true;
            ActivitySearchFiles.homeNeedsRefresh = true;
            ToastUtils.showLongToast("File doesn't exist");
            finish();
            return;
        }

        fileNameView.setText(fileName);
        // The presenter receives this activity as its host; the image buffer is installed before
        // openFile is called.
        presenter = new PptPresenter(this);
        sheetController = new SheetController();
        // createBitmap keeps one bitmap while the requested size stays the same: two calls for
        // 1080x1920 return the same object, and a later 1920x1080 call recycles it and allocates a
        // new ARGB_8888 bitmap. A zero width or height returns null and leaves the cache alone.
        // Callers must not keep using a bitmap after requesting another size, because it has been
        // recycled.
        presenter.setImageBuffer(new ImageBuffer() {

            private Bitmap cachedBitmap;

            @Override
            public byte readByte() {
                return 1;
            }

            @Override
            public Bitmap createBitmap(int width, int height) {
                if (width == 0 || height == 0) {
                    return null;
                }

                if (cachedBitmap == null || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
                    if (cachedBitmap != null) {
                        cachedBitmap.recycle();
                    }
                    cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return cachedBitmap;
            }

            @Override
            public void writeByte(byte mode) {

            }

            @Override
            public void setBitmap(Bitmap bitmap) {
                // Forwards finished bitmaps to the activity's onBitmapReady.
                ActivityShowFile.this.onBitmapReady(bitmap);
            }

            @Override
            public void clear() {

            }
        });
        presenter.openFile(filePath);
    }

    private void onBitmapReady(Bitmap bitmap) {
    }

    /**
     * Installs the tap-to-toggle handler on the container, adds the presenter's view to fill it,
     * then shows the page counter and applies any pending restored page.
     */
    @Override
    public void attachViewer() {
        View view = presenter.getView();
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
        mainLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        restorePage();
    }

    @Override
    public boolean supportsZoom() {
        return true;
    }

    @Override
    public boolean hasSaveState() {
        return true;
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        setProgressBarIndeterminateVisibility(loading);
    }

    /**
     * Stores the page position and rewrites the counter, e.g. 3 and 12 give "3 / 12".
     */
    @Override
    public void setPageInfo(int current, int total) {
        currentPage = current;
        totalPages = total;
        updatePageCounter();
    }

    @Override
    public void refreshLayout() {

    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onSlideShowEnd() {

    }

    /**
     * When the check in onCreate did not report permission as already granted, this result either
     * loads the document or closes the screen.
     */
    @Override
    protected void onPermissionResult(PageState result) {
        if (result.isGranted())
            loadDocument();
        else
            finish();
    }

    @Override
    public void onSlidesUpdated(List<Integer> pageResult) {

    }

    @Override
    public void onZoomChanged() {

    }

    /**
     * Returns the color as a boxed int resolved from the bg_ppt resource.
     */
    @Override
    public Object getViewBackground() {
        return ContextCompat.getColor(this, R.color.bg_ppt);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        inspectMainLayout();
    }

    // Handles action codes sent by the viewer; any failure is reported and treated as handled
    @Override
    public boolean handleMessage(int code, Object msg) {
        try {
            switch (code) {
                // Goes through onBackPressed, so the interstitial check runs before finishing.
                case 0:
                    onBackPressed();
                    return true;

                case 15:
                    return true;

                case 20:
                    refreshLayout();
                    return true;

                case 25:
                    // A msg of the wrong type throws ClassCastException here, which the catch
                    // below reports.
                    setTitle((String) msg);
                    return true;

                case 536870941:
                    return true;

                case 1073741828:
                    // A null msg fails on unboxing and is also caught below.
                    sheetController.setFocusSheetButton((Integer) msg);
                    return true;

                case 788529152:
                    // Blank search text skips find and reports focus lost; a match reports focus
                    // gained, and either way the code counts as handled.
                    final String text = ((String) msg).trim();
                    if (text.length() > 0 && presenter.getFinder().find(text)) {
                        onFocusChanged(true);
                        return true;
                    }
                    onFocusChanged(false);
                    return true;

                case 788529153:
                    presenter.getFinder().findForward();
                    return true;

                case 788529154:
                    presenter.getFinder().findBackward();
                    return true;

                // Unlisted codes return false so the caller knows this host did not handle them.
                default:
                    return false;
            }
        } catch (final Exception e) {
            presenter.getToolkit().getErrorHandler().handle(e);
            return true;
        }
    }

    @Override
    public boolean onGestureFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte e) {
        return false;
    }

    @Override
    public String getEncoding() {
        // Fixed charset name handed to the viewer; it does not depend on the file.
        return "GBK";
    }

    @Override
    public void setScrollLock(boolean locked) {

    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isAnnotatable() {
        return true;
    }


    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public boolean isPageTurnEnabled() {
        return true;
    }

    @Override
    public byte getOrientation() {
        return 0;
    }

    @Override
    public byte getDisplayMode() {
        return 0;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean getAdaptiveBannerSize() {
        return false;
    }

    @Override
    public boolean isBookmarkable() {
        return true;
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so internal storage
     * is used instead.
     */
    @Override
    public File getCacheDirectory() {
        File cacheDir = getExternalFilesDir(null);
        if (null == cacheDir) {
            cacheDir = getFilesDir();
        }
        return cacheDir;
    }


    @Override
    public boolean isFullscreenAllowed() {
        return fullscreenFlag;
    }

    @Override
    public void setPresentationMode(boolean enable) {
        presentationMode = enable;
    }

    @Override
    public boolean isPresentationMode() {
        return presentationMode;
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String translateText(String text) {
        // Delegates to the Localizer singleton.
        return Localizer.getInstance().translate(text);
    }

    @Override
    public void onPageDrawn() {

    }


    /**
     * The interstitial check is keyed on the view-screen count; finish is then called directly
     * instead of super.onBackPressed.
     */
    @Override
    public void onBackPressed() {

        showInterstitialIfDue("key_view_screen_count");

        finish();

    }

    private boolean inspectMainLayout() {
        if (mainLayout == null || destroyed) return false;
        final int n = mainLayout.getChildCount();
        if (n == 0) return false;
        for (int i = 0; i < n; i++) {
            final View c = mainLayout.getChildAt(i);
        }
        return false;
    }

    /**
     * Format is "current / total", e.g. "5 / 20".
     */
    private void updatePageCounter() {
        pageNumberView.setText(currentPage + " / " + totalPages);
    }

    /**
     * hideControls leaves the bar VISIBLE until its fade ends, so a tap during the fade-out
     * triggers another hide, not a show.
     */
    void toggleControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * restorePending is cleared after the jump, so a later attachViewer call only refreshes the
     * counter.
     */
    private void restorePage() {
        showPageInput();
        if (restorePending) {
            goToPage(currentPage);
            restorePending = false;
        }
    }

    private void showPageInput() {
        pageNumberView.setVisibility(View.VISIBLE);
        updatePageCounter();
        // Puts the cursor after the counter text.
        pageNumberView.setSelection(pageNumberView.getText().toString().trim().length());
    }

    /**
     * Single-page documents get no dialog, and a dialog already on screen blocks another;
     * totalPages of 0 still opens it.
     */
    private void showGotoPageDialog() {
        if (1 == totalPages)
            return;

        if (pageDialog != null && pageDialog.isShowing())
            return;

        // Inflate custom layout dialog_page_number.xml
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_page_number, null);

        // Build a dialog containing the custom view
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Goto page:");

        final EditText input = dialogView.findViewById(R.id.et_points);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard Done action follows the same rules as the Go button: text that does
                // not parse or is 0 or less keeps the dialog open with a toast.
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    int pageNumber = 0;
                    try {
                        pageNumber = Integer.parseInt(input.getText().toString().trim());
                    } catch (Exception e) {
                    }

                    if (pageNumber > 0) {
                        // Closing the keyboard
                        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        pageDialog.dismiss();
                        // Now viewing based on the page number
                        goToPage(pageNumber);
                    } else {
                        ToastUtils.showShortToast("Please enter a valid page number");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below calls onTextChanged again at once; the flag swallows that one
                // nested call so the correction does not loop.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }
                String t = input.getText().toString().trim();
                if (!t.equals("")) {
                    int pageNumber = 0;
                    try {
                        pageNumber = Integer.parseInt(t);
                    } catch (Exception e) {
                    }

                    // Clamps the entry to the page count, e.g. with 12 pages typing "15" becomes
                    // "12" and "007" becomes "7". Text that does not parse leaves pageNumber at 0
                    // and is shown as "0". Before setPageInfo has run totalPages is 0, so any
                    // number becomes "0".
                    if (pageNumber <= totalPages) {
                        // Correcting the entered value
                        ignoreTextChange = true;
                        input.setText(pageNumber + "");
                    } else {
                        ignoreTextChange = true;
                        input.setText(totalPages + "");
                    }
                }
                // Runs even for empty text, keeping the cursor at the end after each correction.
                input.setSelection(input.getText().toString().length());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        dialogBuilder.setNegativeButton("Cancel", null);
        // The builder's listener is left empty because a builder button always dismisses the
        // dialog; the real handler is attached after show.
        dialogBuilder.setPositiveButton("Go", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        pageDialog = dialogBuilder.create();
        pageDialog.setCanceledOnTouchOutside(true);
        pageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        pageDialog.show();
        // getButton is non-null only after show. Replacing the button's own click listener keeps
        // the dialog open on invalid input, since only this code dismisses it.
        pageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pageNumber = 0;
                try {
                    pageNumber = Integer.parseInt(input.getText().toString().trim());
                } catch (Exception e) {
                }

                if (pageNumber > 0) {
                    // Closing the keyboard
                    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    pageDialog.dismiss();
                    // Now viewing based on the page number
                    goToPage(pageNumber);
                } else {
                    ToastUtils.showShortToast("Please enter a valid page number");
                }
            }
        });
    }

    private void showRenameDialog() {

        if (actionDialog != null && actionDialog.isShowing())
            return;

        // Inflate custom layout dialog_rename_file.xml
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rename_file, null);

        // Build a dialog containing the custom view
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Rename file:");

        final EditText input = dialogView.findViewById(R.id.et_file_name);
        input.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned
                    dest, int dstart, int dend) {
                // Every character of each inserted chunk is checked, and those that are one of
                // these characters are dropped. For a single typed "?" the result is empty and
                // nothing is inserted.
                if (source.length() < 1)
                    return null;
                String fileIllegal = "?:,\"*|/\\<>";
                StringBuilder kept = new StringBuilder();
                for (int k = start; k < end; k++) {
                    if (fileIllegal.indexOf(source.charAt(k)) < 0)
                        kept.append(source.charAt(k));
                }
                // Returning null accepts the inserted text unchanged; a shorter builder replaces
                // it, so pasting "a?b" inserts "ab".
                if (kept.length() < end - start)
                    return kept;
                else
                    return null;
            }
        }});

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    String newName = input.getText().toString().trim();

                    if (newName.isEmpty()) {
                        ToastUtils.showShortToast("Please enter a valid file name");
                        return true;
                    }

                    // An unchanged name just closes the dialog. A change of case only, such as
                    // "Deck.pptx" to "deck.pptx", skips the exists test, which would otherwise
                    // find the same file on case-insensitive storage; a failed renameTo keeps the
                    // dialog open.
                    if (!newName.equals(fileName)) {
                        String oldFilePath = filePath;
                        File oldFile = new File(oldFilePath);
                        File newFile = new File(oldFile.getParent(), newName);
                        if ((!newName.equalsIgnoreCase(fileName) && newFile.exists()) || !oldFile.renameTo(newFile)) {
                            ToastUtils.showShortToast("Could not rename the file");
                            return true;
                        }
                        // Scanning both the old and new paths lets the media index drop the old
                        // entry and add the new one.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(oldFilePath))));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(newFile));
                        sendBroadcast(intent);

                        ActivityHome.needsReload = true;
                        ActivitySearchFiles.needsReload = true;
                        fileName = newName;
                        // Later share, details and delete calls use the new path.
                        filePath = newFile.getPath();
                        fileNameView.setText(fileName);
                        ToastUtils.showShortToast("Renamed");
                    }
                    // Closing the keyboard
                    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    actionDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        input.setText(fileName);
        input.setSelection(input.getText().toString().trim().length());

        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        actionDialog = dialogBuilder.create();
        actionDialog.setCanceledOnTouchOutside(true);
        actionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        actionDialog.show();
        // Mirrors the Done-key handler above; a change to the rename rules must be made in both
        // places.
        actionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = input.getText().toString().trim();


                if (newName.isEmpty()) {
                    ToastUtils.showShortToast("Please enter a valid file name");
                    return;
                }

                if (!newName.equals(fileName)) {
                    String oldFilePath = filePath;
                    File oldFile = new File(oldFilePath);
                    File newFile = new File(oldFile.getParent(), newName);
                    if ((!newName.equalsIgnoreCase(fileName) && newFile.exists()) || !oldFile.renameTo(newFile)) {
                        ToastUtils.showShortToast("Could not rename the file");
                        return;
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(oldFilePath))));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(newFile));
                    sendBroadcast(intent);

                    ActivityHome.needsReload = true;
                    ActivitySearchFiles.needsReload = true;
                    fileName = newName;
                    filePath = newFile.getPath();
                    fileNameView.setText(fileName);
                    ToastUtils.showShortToast("Renamed");
                }
                // Closing the keyboard
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                actionDialog.dismiss();
            }
        });
    }

    private void shareFile() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A path ending in ".ppt" gets that extension's MIME type, and any other path gets the
        // pptx type; the test is case-sensitive, so "DECK.PPT" gets the pptx type.
        intent.setType((filePath.endsWith(".ppt") ? MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt") :
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx")));
        // The authority must equal the FileProvider authority declared for the app, or
        // getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath)));
        // The read grant lets the receiving app open the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "Share File"));
        } catch (Exception e) {
        }
    }


    private void showDeleteDialog() {

        if (actionDialog != null && actionDialog.isShowing())
            return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);


        dialogBuilder.setMessage("Are you sure want to delete this?");
        dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(filePath);
                try {
                    // A false result from delete still counts as success if the file is gone
                    // anyway.
                    if (!file.delete() && file.exists()) {
                        ToastUtils.showShortToast("Could not delete the file");
                        return;
                    }
                } catch (Exception e) {
                }
                ToastUtils.showShortToast("Deleted");
                // The scan removes the deleted path from the media index; the flags refresh the
                // home and search lists, and the screen closes because its file no longer exists.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                ActivityHome.needsReload = true;
                ActivitySearchFiles.homeNeedsRefresh = true;
                finish();
            }
        });


        dialogBuilder.setNegativeButton("Cancel", null);

        actionDialog = dialogBuilder.create();
        actionDialog.show();
    }

    private void showDetailsDialog() {

        if (actionDialog != null && actionDialog.isShowing())
            return;

        // Inflate custom layout dialog_file_details.xml
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_file_details, null);

        // Build a dialog containing the custom view
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Details:");

        final TextView nameView = dialogView.findViewById(R.id.tv_file_name);
        final TextView sizeView = dialogView.findViewById(R.id.tv_size);
        final TextView dateView = dialogView.findViewById(R.id.tv_date_modified);
        final TextView pathView = dialogView.findViewById(R.id.tv_path);

        // For a missing file, length and lastModified return 0 rather than throwing.
        File file = new File(filePath);

        nameView.setText(file.getName());
        sizeView.setText(AppUtils.formatFileSize(file.length()) + "");
        dateView.setText(AppUtils.formatDateTime(file.lastModified()));
        pathView.setText(file.getPath());

        dialogBuilder.setPositiveButton("Close", null);

        actionDialog = dialogBuilder.create();
        actionDialog.setCanceledOnTouchOutside(true);
        actionDialog.show();
    }

    /**
     * These keys are read back in onCreate when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("file_name", fileName);
        outState.putString("file_path", filePath);
        outState.putBoolean("is_from_picker", fromPicker);
        outState.putInt("current_page", currentPage);
        outState.putInt("total_pages", totalPages);
        outState.putString("previous_password", previousPassword);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onHomePressed() {
        onBackPressed();
    }

    /**
     * pageNumber is 1-based, the navigator 0-based: goToPage(5) shows index 4. Values below 1 show
     * the first page, while currentPage keeps the value as given.
     */
    private void goToPage(int pageNumber) {
        currentPage = pageNumber;
        int page = 0;
        if (pageNumber >= 1) {
            page = pageNumber - 1;
        }
        // Needs the presenter created by loadDocument; showPage takes the 0-based index computed
        // above.
        final PageNavigator navigator = (PageNavigator) presenter.getPageController();
        navigator.showPage(page);
        // Refreshes the counter text and cursor to match the new currentPage.
        showPageInput();
    }

    /**
     * The view is made visible before the fade so the fade-in can be seen. A listener is set even
     * though it does nothing extra, because the view's animator keeps the last listener given;
     * without this, hideControls's listener would set the bar GONE when the fade-in ended.
     */
    private void showControls(){
        controlsLayout.setVisibility(View.VISIBLE);
        controlsLayout.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Visibility changes to GONE only when the fade ends, so the bar stays clickable during the
     * fade.
     */
    private void hideControls(){
        controlsLayout.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                controlsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The popup is anchored to the options button; every item click returns true, including IDs
     * not listed.
     */
    void showOptionsMenu() {
        PopupMenu popup = new PopupMenu(ActivityShowFile.this, optionsButton);
        //inflating menu from xml resource
        popup.inflate(R.menu.menu_ppt_viewer);
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareFile();
                        break;
                    case R.id.action_details:
                        showDetailsDialog();
                        break;
                    case R.id.action_rename:
                        showRenameDialog();
                        break;
                    case R.id.action_delete:
                        showDeleteDialog();
                        break;

                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    /**
     * destroyed is set first so inspectMainLayout stops reading the layout; the presenter is
     * disposed once and set to null, so a second call skips it.
     */
    public void releaseResources() {
        destroyed = true;
        if (presenter != null) {
            presenter.dispose();
            presenter = null;
        }
        sheetController = null;
        if (mainLayout != null) {
            final int n = mainLayout.getChildCount();
            for (int i = 0; i < n; i++) {
                final View c = mainLayout.getChildAt(i);
            }
            mainLayout = null;
        }
        if (windowManager != null) {
            windowManager = null;
            mLayoutParams = null;
        }
    }

    /**
     * Viewer resources are released before temporary files are cleared, and super.onDestroy runs
     * last.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        clearTempFiles();
        super.onDestroy();
    }


}
