/*
 * Base activity for the app's screens: it creates the remote config on start and uses its values
 * to pick ad formats, ad unit ids and a comma-separated list of ad networks, moving to the next
 * network in that list when a load fails and storing the current position in Prefs. It also turns
 * content URIs into file paths, either by asking the provider or by copying the content into a
 * hidden temp directory. Permission results and toolbar home presses are passed to empty protected
 * hooks that subclasses override. The exit dialog is only built by loadNativeAdDialog, so
 * showNativeAdDialog returns false until that has run and its native ad has arrived.
 */
package com.evtatro.pptreader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.evtatro.pptreader.remoteconfig.RemoteConfigManager;
import com.evtatro.pptreader.page.PageState;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.utils.AppUtils;
import com.evtatro.pptreader.utils.ToastUtils;
import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ActivityBase extends AppCompatActivity implements RemoteConfigManager.ConfigListener {

    private static final String TAG = ActivityBase.class.getSimpleName();
    /**
     * Counts interstitial load failures for this activity instance; it is never reset, so fallback
     * to other networks stops after one pass through the list.
     */
    private int interstitialFailureCount;
    /**
     * Banner counterpart of interstitialFailureCount, compared with the number of configured
     * networks in the banner failure listener.
     */
    private int bannerFailureCount;
    protected InputMethodManager inputMethodManager;
    protected RemoteConfigManager remoteConfig;
    /**
     * Holds the interstitial that is loading or loaded. It is set to null on failure or close,
     * which lets loadInterstitialAd create a new one.
     */
    private InterstitialAd interstitialAd;
    private AlertDialog exitDialog;
    /**
     * Becomes true only in the native ad callback for the dialog built by the latest
     * loadNativeAdDialog call; showNativeAdDialog reads it.
     */
    private boolean nativeAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself as listener, so onConfigReady is called back here and
        // subclasses can override it.
        remoteConfig = new RemoteConfigManager(this);
        remoteConfig.setListener(this);
        // Uses the application context from LApplication rather than this activity, so the service
        // lookup does not hold onto the activity.
        inputMethodManager = (InputMethodManager) LApplication.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigReady() {

    }


    /**
     * Hook called by applyCountryRestriction when the stored country appears in the remote config
     * country list.
     */
    protected void onAdsEnabled() {

    }

    protected void onHomePressed() {

    }


    /**
     * Hook called after a failed banner or interstitial load has moved the stored network index,
     * so a subclass can request the ad again.
     */
    protected void onAdNetworkChanged() {

    }

    /**
     * Prepares the exit dialog and loads the native ad shown inside it.
     */
    protected void loadNativeAdDialog() {

        // The dialog is not rebuilt while it is on screen. A hidden one is replaced, and
        // nativeAdLoaded waits again for the new dialog's ad.
        AlertDialog dialog = exitDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // With the flag off, no dialog is built and exitDialog keeps whatever was there before.
        if (!remoteConfig.getBoolean("show_native_ad")) {
            return;
        }
        // Reset before the request starts, so an ad that arrives for an older dialog cannot mark
        // this new one as ready.
        nativeAdLoaded = false;

        // The inflated view is captured by the ad callback below, which fills the template inside
        // this same view once the ad arrives.
        View view = getLayoutInflater().inflate(R.layout.dialog_native_ads, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setView(view);
        // A null listener makes Close only dismiss the dialog; Exit App finishes this activity.
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Exit App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });

        // The ad request uses the child-directed flag and maximum content rating from remote
        // config, like every other ad request in this class.
        new AdLoader.Builder(this, remoteConfig.getString("native_ad_id"))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        TemplateView template = view.findViewById(R.id.native_ads_templace);
                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                        nativeAdLoaded = true;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(
                        AppUtils.buildAdRequest(
                                remoteConfig.getBoolean(
                                        "ads_targeted_for_children"
                                ), remoteConfig.getString(
                                        "max_ad_content_rating"
                                )
                        )
                );

        // The dialog is created right away, but showNativeAdDialog keeps it hidden until
        // nativeAdLoaded is set. It is not cancelable, so it closes only through its buttons.
        exitDialog = builder.create();
        exitDialog.setCancelable(false);
    }

    /**
     * Shows the exit dialog once its native ad has loaded.
     *
     * @return true if the dialog was shown
     */
    protected boolean showNativeAdDialog() {

        AlertDialog dialog = exitDialog;
        // The isShowing check stops a second show, and without nativeAdLoaded the dialog would
        // open with an empty template.
        if (dialog != null && !dialog.isShowing() && nativeAdLoaded) {
            exitDialog.show();
            return true;
        }
        return false;

    }


    /**
     * Resolves a file path for the uri, copying its content to a temp file when no path is available.
     *
     * @param fileName file name
     * @param uri      Uri
     */
    public String getRealPath(String fileName, Uri uri) {
        // The URI string is the fallback; the check below treats an unchanged value as "no path
        // found".
        String filePath = uri.toString();
        try {
            Cursor cursor = getContentResolver().
                    query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignored) {
        }
        // For example, a media URI whose DATA gives a storage path returns that path, while a
        // document URI with no such column ends up being copied to a temp file.
        if (AppUtils.isNotEmpty(filePath) && !filePath.equals(uri.toString())) {
            return filePath;
        } else {
            return copyUriToTempFile(fileName, uri);
        }
    }

    public File getTempDirectory() {

        // The temp directory sits at the root of external storage; its name starts with a dot, so
        // it is hidden. mkdirs failure is not checked, so callers may get a directory that does
        // not exist.
        File rootDir = Environment.getExternalStorageDirectory();
        File fileOrDirectory = new File(rootDir, ".tmpppt");
        if (!fileOrDirectory.exists()) {
            fileOrDirectory.mkdirs();
        }
        return fileOrDirectory;

    }

    /**
     * Delete temp files
     */
    public void clearTempFiles() {

        File dir = getTempDirectory();
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                // Deletes only the direct entries; a subdirectory that is not empty is left in
                // place because File.delete does not remove it.
                for (String s : children) new File(dir, s).delete();
            }
        }

    }

    protected void showBannerAd(LinearLayout bannerAdPlaceHolder, String adTypeKey, String adUnitKey, String fanAdUnitKey) {

        // Counts app opens. Ads are skipped until count minus one reaches the threshold: with
        // min_count_for_showing_ads 2, a count of 2 returns early (1 < 2) and a count of 3 goes
        // on.
        int screenOpenCount = Prefs.loadInt("key_app_open_count", 0);
        long minCountForShowingAds = remoteConfig.getLong("min_count_for_showing_ads");
        if (screenOpenCount - 1 < minCountForShowingAds) {
            return;
        }

        // The stored index selects an entry from the network list. Only "admob" loads anything
        // here; any other name leaves the placeholder empty. The fan key parameter is not read.
        String currentAdNetwork = getAdNetwork(Prefs.loadInt("key_current_ad_network_banner", 0));
        switch (currentAdNetwork) {
            case "admob":
                loadBannerAd(bannerAdPlaceHolder, adTypeKey, adUnitKey);
                break;
        }
    }

    protected void showInterstitialAd(String adUnitId, String fanAdUnitId) {

        int screenOpenCount = Prefs.loadInt("key_app_open_count", 0);
        long minCountForShowingAds = remoteConfig.getLong("min_count_for_showing_ads");
        if (screenOpenCount - 1 < minCountForShowingAds) {
            return;
        }

        // Same gating and network choice as banners, but with a separate stored index so the two
        // formats rotate on their own.
        String currentAdNetwork = getAdNetwork(Prefs.loadInt("key_current_ad_network_interstitial", 0));
        switch (currentAdNetwork) {
            case "admob":
                loadInterstitialAd(adUnitId);
                break;
        }
    }

    private void applyCountryRestriction() {

        String country = Prefs.loadString("key_country", "");
        // A plain substring test on the config string, so the stored country counts as restricted
        // if it appears anywhere in that text.
        boolean isCountryRestricted = remoteConfig.getString("qureka_countries").contains(country);
        if (isCountryRestricted) {
            onAdsEnabled();
        }

    }

    protected void openUrlInBrowser(String url) {

        // The parameter is overwritten, so the page opened always comes from remote config.
        url = remoteConfig.getString("qureka_url");
        // Chrome is targeted directly as a Custom Tab; if launching it throws, or Chrome is
        // missing, a plain VIEW intent is tried, and a toast is shown when no app can handle it.
        boolean isPackageInstalled = AppUtils.isPackageInstalled("com.android.chrome", this.getPackageManager());
        if (isPackageInstalled) {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_qureka));
                builder.setShowTitle(true);
                builder.addDefaultShareMenuItem();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(this, Uri.parse(url));
            } catch (Exception e) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception ex) {
                    ToastUtils.showLongToast(getString(R.string.browser_not_found));
                }
            }

        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                ToastUtils.showLongToast(getString(R.string.browser_not_found));
            }
        }
    }

    protected void setupToolbar(String title, boolean showBack) {

        // Requires the content view to include a view with id toolbar; otherwise toolbar is null
        // and setTitle throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (showBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    protected void checkAdEnabled(String adEnabledKey) {

        // The country check runs only when the given remote config key is true. A stored country
        // is used at once; otherwise it is fetched from the network first.
        boolean adEnabled = remoteConfig.getBoolean(adEnabledKey);
        if (adEnabled) {
            String country = Prefs.loadString("key_country", "");
            boolean hasCountryInfo = AppUtils.isNotEmpty(country);
            if (hasCountryInfo) {
                applyCountryRestriction();
            } else {
                fetchCountryFromIp();
            }
        }

    }

    protected void fetchCountryFromIp() {
        // A new request queue is created on each call. The response is parsed as JSON and its
        // country field is saved before the restriction check runs; parse and network errors are
        // ignored, so nothing is saved.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "http://ip-api.com/json/";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String country = jsonObject.getString("country");
                            Prefs.saveString("key_country", country);
                            applyCountryRestriction();
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(stringRequest);

    }

    protected boolean showInterstitialIfDue(String sharedPrefKeyDisplayCount) {

        InterstitialAd interstitialAd = this.interstitialAd;
        // Nothing is shown unless an interstitial was created by showInterstitialAd and has
        // finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            boolean showIt = false;
            // Each known screen counter has its own frequency key. For example,
            // key_view_screen_count at 3 with interstitial_view_frequency_2 at 3 shows the ad; an
            // unknown key leaves showIt false.
            if (sharedPrefKeyDisplayCount.equals("key_home_screen_count")) {
                int count = Prefs.loadInt(sharedPrefKeyDisplayCount, 0);
                long wantedCount = remoteConfig.getLong("interstitial_home_frequency_2");
                showIt = count >= wantedCount;
            } else if (sharedPrefKeyDisplayCount.equals("key_view_screen_count")) {
                int count = Prefs.loadInt(sharedPrefKeyDisplayCount, 0);
                long wantedCount = remoteConfig.getLong("interstitial_view_frequency_2");
                showIt = count >= wantedCount;
            } else if (sharedPrefKeyDisplayCount.equals("key_search_screen_count")) {
                int count = Prefs.loadInt(sharedPrefKeyDisplayCount, 0);
                long wantedCount = remoteConfig.getLong("interstitial_search_frequency");
                showIt = count >= wantedCount;
            }

            if (showIt) {
                interstitialAd.show();
                // The counter goes back to zero after each display, so the next ad waits for
                // another full run of screen visits.
                Prefs.saveInt(sharedPrefKeyDisplayCount, 0);
                return true;
            }
        }

        return false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow is sent to onHomePressed, then to the normal handling, so both run.
        if (id == android.R.id.home) {
            onHomePressed();
        }
        return super.onOptionsItemSelected(item);

    }

    private void loadBannerAd(LinearLayout bannerAdPlaceHolder, String adTypeKey, String adUnitKey) {

        AdSize bannerAdSize;
        // The format comes from remote config; any value other than the three known ones leaves
        // the placeholder unchanged.
        if (remoteConfig.getString(adTypeKey).equals("banner")) {
            bannerAdSize = AdSize.BANNER;
        } else if (remoteConfig.getString(adTypeKey).equals("smart_banner")) {
            bannerAdSize = AdSize.SMART_BANNER;
        } else if (remoteConfig.getString(adTypeKey).equals("adaptive_banner")) {
            bannerAdSize = getAdaptiveBannerSize();
        } else {
            return;
        }
        // Exactly one child means an ad view is already there from an earlier call, so another is
        // not added.
        if (1 == bannerAdPlaceHolder.getChildCount()) {
            return;
        }

        final AdView adView = new AdView(this);
        adView.setAdSize(bannerAdSize);
        adView.setAdUnitId(remoteConfig.getString(adUnitKey));
        // Kept hidden until onAdLoaded, so a failed load takes up no space in the layout.
        adView.setVisibility(View.GONE); // hide ad view
        bannerAdPlaceHolder.addView(adView);
        adView.loadAd(
                AppUtils.buildAdRequest(
                        remoteConfig.getBoolean(
                                "ads_targeted_for_children"
                        ), remoteConfig.getString(
                                "max_ad_content_rating"
                        )
                )
        );
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // try the next configured ad network
                bannerFailureCount++;
                // With three networks, the first and second failures clear the placeholder and
                // advance the index; from the third one on nothing happens. Clearing the
                // placeholder lets the next loadBannerAd pass its one-child check.
                if (bannerFailureCount < getAdNetworks().length) {
                    try {
                        bannerAdPlaceHolder.removeAllViews();
                    } catch (Exception e) {
                        Log.d(TAG, "onAdFailedToLoad: ");
                    }
                    advanceBannerNetwork();
                    onAdNetworkChanged();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void advanceBannerNetwork() {

        // A missing value starts at -1, so the first advance stores 0. With two networks, stored 1
        // becomes 2 and wraps back to 0.
        int currentAdNetworkValue = Prefs.loadInt("key_current_ad_network_banner", -1);
        currentAdNetworkValue++;
        Prefs.saveInt("key_current_ad_network_banner", (getAdNetworks().length <= currentAdNetworkValue) ? 0 : currentAdNetworkValue);

    }

    private AdSize getAdaptiveBannerSize() {

        // Use the full screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts the screen width from pixels to dp; for example 1080 px at density 3.0 gives
        // 360 dp for the adaptive banner.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    private void loadInterstitialAd(String adUnitId) {

        // Only one interstitial is kept at a time; while one is loading or loaded, later calls do
        // nothing.
        if (interstitialAd != null) {
            return;
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(
                AppUtils.buildAdRequest(
                        remoteConfig.getBoolean(
                                "ads_targeted_for_children"
                        ), remoteConfig.getString(
                                "max_ad_content_rating"
                        )
                )
        );
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the field lets the next showInterstitialAd call create a new ad,
                // possibly on the network chosen by the advance below.
                interstitialAd = null;
                // try the next configured ad network
                interstitialFailureCount++;
                if (interstitialFailureCount < getAdNetworks().length) {
                    advanceInterstitialNetwork();
                    onAdNetworkChanged();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Cleared before the hook runs, so a subclass that calls showInterstitialAd from
                // onInterstitialClosed starts a fresh load.
                interstitialAd = null;
                onInterstitialClosed();
            }
        });

    }

    protected void advanceInterstitialNetwork() {
        int currentAdNetworkValue = Prefs.loadInt("key_current_ad_network_interstitial", -1);
        currentAdNetworkValue++;
        Prefs.saveInt("key_current_ad_network_interstitial", (getAdNetworks().length <= currentAdNetworkValue) ? 0 : currentAdNetworkValue);
    }

    protected void onInterstitialClosed() {

    }

    public String[] getAdNetworks() {
        String[] adNetworks;
        try {
            // The config string is split on commas without trimming, so spaces around names become
            // part of the names. An exception from the config gives an empty array.
            adNetworks = remoteConfig.getString("ad_networks").split(",");
        } catch (Exception ignored) {
            adNetworks = new String[0];
        }
        return adNetworks;
    }

    public String getAdNetwork(int index) {

        try {
            // An index out of range, or any other failure, falls back to "admob"; for example
            // index 5 with two configured networks returns "admob".
            return getAdNetworks()[index];
        } catch (Exception e) {
            return "admob";
        }

    }

    protected void sendFeedbackEmail(String docName) {

        try {
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            // The mailto selector limits the chooser to email apps, while the SEND intent carries
            // the recipient and subject. Failures, such as no matching app, are ignored.
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    remoteConfig.getString("feedback_email_id")});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) +
                    ": (v2.0.1) -  " + docName);
            emailIntent.setSelector(selectorIntent);

            startActivity(Intent.createChooser(emailIntent, "Send feedback"));

        } catch (Exception ignored) {
        }

    }

    protected String getFileName(Uri uri) {
        String result = null;
        try {
            // A URI with no scheme makes equals throw, and the catch below then leaves result
            // null.
            if (uri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Used when the scheme is not content or the provider gave no name: the last path
            // segment, for example /storage/docs/a.pptx gives a.pptx.
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Copy URI to temp file
     *
     * @return the temp file path, or an empty string on failure
     */
    public String copyUriToTempFile(String filename, Uri uri) {

        try {
            String ext = ".pptx";
            // The extension is .pptx by default and .ppt when the name ends in .ppt. Otherwise the
            // provider's MIME type is compared with the platform's type for ppt, and a null type
            // throws inside the inner try, which keeps .pptx.
            if (!filename.endsWith(".pptx")) {
                if (filename.endsWith(".ppt")) {
                    ext = ".ppt";
                } else {
                    String type = getContentResolver().getType(uri);
                    final MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String mimePPT = mime.getMimeTypeFromExtension("ppt");
                    try {
                        if (type.equals(mimePPT)) {
                            ext = ".ppt";
                        }
                    } catch (Exception e) {
                        ext = ".pptx";
                    }

                }
            }

            // The current time in milliseconds makes the name differ between calls, so earlier
            // copies are not overwritten; clearTempFiles removes them.
            String tmpFilename = "tmpdocument_" + System.currentTimeMillis() + ext;
            File destFile = new File(getTempDirectory(), tmpFilename);

            InputStream input = LApplication.getContext().getContentResolver().openInputStream(uri);
            FileOutputStream output = new FileOutputStream(destFile);

            byte[] data = new byte[1024];
            int count;

            // Copies in 1 KB chunks until read returns -1 at end of stream. Any failure while
            // opening or copying returns an empty string, which callers must check.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            input.close();

            output.flush();
            output.close();

            return destFile.getPath();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An interrupted request delivers no results, which counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        PageState state;
        if (allGranted) {
            // The request code travels with the result so a subclass can tell which request (for
            // example from LApplication.requestStoragePermission) the answer belongs to.
            state = new PageState(requestCode, true);
        } else {
            ToastUtils.showShortToast("Please allow the permission");
            state = new PageState(requestCode, false);
        }
        onPermissionResult(state);

    }

    protected void onPermissionResult(PageState state) {

    }

}
