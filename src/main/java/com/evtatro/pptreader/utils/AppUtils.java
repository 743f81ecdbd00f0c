/*
 * Static helpers for formatting dates and file sizes, checking whether a package is installed, and
 * building ad requests. Several counters are stored in Prefs, and each is incremented by reading
 * it with a default of 0, adding one and saving it back.
 */
package com.evtatro.pptreader.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.evtatro.pptreader.prefs.Prefs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {

    /**
     * Uses the default time zone and English month names, with an unpadded day, the full month
     * name and a 12-hour clock with AM/PM.
     */
    public static String formatDateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy, h:mm a", Locale.ENGLISH);
        return dateFormat.format(calendar.getTime());
    }

    public static String formatFileSize(long size) {
        // Zero and negative sizes return early, which also keeps log10 away from non-positive
        // input.
        if (size <= 0) return "0 KB";

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // This gives the number of whole 1024-steps. For example, 1,500,000 gives 6.176 / 3.010 ≈
        // 2.05, so 2, and 1,500,000 / 1,048,576 ≈ 1.43 prints as "1.4 MB". A size of 1023 gives 0
        // and prints "1,023 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 asks for no extra details; only the existence check matters, and
            // NameNotFoundException means the package is missing.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // application is not installed
            return false;
        }
    }

    public static boolean isNotEmpty(String string) {
        return (string != null && !string.isEmpty());
    }

    /**
     * A missing key starts at 0, so the first call stores 1.
     */
    public static void incrementAppOpenCount() {
        int count = Prefs.loadInt("key_app_open_count",
                0);
        Prefs.saveInt("key_app_open_count", ++count);
    }

    public static void incrementHomeScreenCount() {
        int count = Prefs.loadInt("key_home_screen_count",
                0);
        Prefs.saveInt("key_home_screen_count", ++count);
    }

    public static void incrementSearchScreenCount() {
        int count = Prefs.loadInt("key_search_screen_count",
                0);
        Prefs.saveInt("key_search_screen_count", ++count);
    }

    public static void incrementViewScreenCount() {
        int count = Prefs.loadInt("key_view_screen_count",
                0);
        Prefs.saveInt("key_view_screen_count", ++count);
    }

    /**
     * AppOpenManager reads this counter against its frequency and resets it to 0 after showing an
     * ad.
     */
    public static void incrementAppResumeCount() {
        int count = Prefs.loadInt("key_app_resume_count",
                0);
        Prefs.saveInt("key_app_resume_count", ++count);
    }

    public static AdRequest buildAdRequest(boolean childDirected, String maxContentRating) {
        Bundle extras = new Bundle();
        // The content-rating cap travels to AdMob as a network extras bundle.
        extras.putString("max_ad_content_rating", maxContentRating);
        AdRequest.Builder request = new AdRequest.Builder()
        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
        .tagForChildDirectedTreatment(childDirected);

        // Each listed device is registered as a test device on the request.
        for (String testDevice: AdIconList.testDevices)
            request.addTestDevice(testDevice);

        return request.build();

    }
}
