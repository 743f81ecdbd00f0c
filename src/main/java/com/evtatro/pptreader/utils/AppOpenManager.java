/*
 * Loads and shows a single full-screen app-open ad, driven by foreground events and remote config
 * values. The constructor subscribes to every activity's callbacks and to the process lifecycle.
 * Each activity start records the activity and creates a new RemoteConfigManager for it. Each
 * process ON_START bumps a stored resume counter; once that counter exceeds the configured
 * frequency, the cached ad is shown, otherwise a load is requested. A loaded ad is kept with its
 * load time and counts as usable for four hours; showing it resets the resume counter, and
 * dismissing it clears the cache and starts another load.
 */
package com.evtatro.pptreader.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.evtatro.pptreader.LApplication;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.remoteconfig.RemoteConfigManager;

import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager
    implements Application.ActivityLifecycleCallbacks,
        LifecycleObserver,
        RemoteConfigManager.ConfigListener {

    private static final String TAG = "AppOpenManager";

    /**
     * Holds the ad from the last successful load; it is null before any load succeeds and again
     * after the ad is dismissed.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Tracks the activity the ad is shown over; set on start and resume, and cleared when any
     * activity is destroyed.
     */
    private Activity currentActivity;
    /**
     * Static, so it is shared by every instance; true from the moment an ad appears until it is
     * dismissed, which blocks a second show.
     */
    private static boolean adShownThisSession = false;
    /**
     * Wall-clock milliseconds of the last successful load, used by isAdFresh; it stays 0 until the
     * first load.
     */
    private long loadTime = 0;
    /**
     * Replaced on every activity start and null until the first one, which is why isAdAvailable,
     * isAdEnabled and onStart check it.
     */
    protected RemoteConfigManager remoteConfig;

    /** Registers for activity callbacks and the process lifecycle. */
    public AppOpenManager() {

        // Registering on the application means callbacks arrive for every activity in the app, not
        // just one.
        LApplication.getInstance().registerActivityLifecycleCallbacks(this);
        // The process lifecycle reports ON_START when the app as a whole comes to the foreground,
        // which is what triggers onStart below.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    /** Request an ad. */
    public void loadAd() {
        // Do not load an ad if an unused, fresh one is available.
        if (isAdAvailable()) {
            return;
        }

        // This also returns when remoteConfig is still null, so a load requested before any
        // activity has started does nothing.
        if (!isAdEnabled()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Stores the ad and its timestamp together, so freshness is measured from
                        // the moment the load completes.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    // A failed load leaves the fields unchanged; the next loadAd call tries again.
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };

        // The targeting values and the ad unit id all come from remote config, so they can change
        // with each new RemoteConfigManager.
        boolean childDirected = remoteConfig.getBoolean("ads_targeted_for_children");
        String maxContentRating = remoteConfig.getString("max_ad_content_rating");
        AdRequest request = AppUtils.buildAdRequest(childDirected, maxContentRating);

        String adUnitId = remoteConfig.getString("ad_id_app_open");
        // The load is asynchronous; its result only reaches the fields through loadCallback.
        AppOpenAd.load(LApplication.getInstance(), adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // A cached ad older than four hours counts as unavailable, so callers request a fresh load
        // instead.
        return appOpenAd != null && isAdFresh(4) && remoteConfig != null;
    }

    private boolean isAdFresh(long numHours) {
        // For example, an ad loaded 3 hours ago gives 10,800,000 < 14,400,000 and is fresh; at
        // exactly 4 hours the strict comparison makes it stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private boolean isAdEnabled() {
        return (remoteConfig != null && remoteConfig.getBoolean("show_app_open_ads"));
    }

    /** Show the ad if one isn't already showing. */
    public void showAdIfAvailable() {

        // Only show an ad if none is currently showing and a fresh one is available.
        if (!adShownThisSession && isAdAvailable()) {
            // Ties the shown ad's lifecycle back into this manager's state.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing the flag and reloading lets the next foreground event show
                            // a new ad.
                            adShownThisSession = false;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // ad was shown
                            // reset app resume count
                            adShownThisSession = true;
                            // Resetting the counter means the resume count must exceed the
                            // frequency again before the next show.
                            Prefs.saveInt("key_app_resume_count", 0);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}
                    };

            // The ad appears over the most recently started or resumed activity.
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            // When nothing can be shown, a load is requested; loadAd itself returns early if a
            // fresh ad is already cached.
            loadAd();
        }
    }

    // ActivityLifecycleCallback methods.
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Builds a config manager bound to this activity; the listener is this object, whose
        // onConfigReady does nothing.
        remoteConfig = new RemoteConfigManager(activity);
        remoteConfig.setListener(this);
    }

    @Override
    public void onConfigReady() {}

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This is cleared when any activity is destroyed, even one that is not the current
        // activity.
        currentActivity = null;
    }

    /** LifecycleObserver method that counts the resume and shows or loads an app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The increment comes before the null check, so resumes are counted even before any config
        // exists.
        AppUtils.incrementAppResumeCount();
        if (remoteConfig == null) {
            return;
        }
        int numResumes = Prefs.loadInt("key_app_resume_count",
                0);
        // With a frequency of 3, resume counts 1, 2 and 3 only trigger a load, and count 4 tries
        // to show; a successful show resets the counter to 0.
        if (numResumes > remoteConfig.getLong("ad_app_open_frequency")) {
            showAdIfAvailable();
        } else {
            loadAd();
        }
    }

}
