/*
 * Loads Firebase Remote Config values on behalf of an Activity. setListener stores a listener and
 * starts a non-forced fetch. fetchConfig registers in-app defaults, fetches, activates on success
 * and then calls onConfigFetched, which records in Prefs that a fetch has succeeded and notifies
 * the listener. The typed getters read whatever values are active and fall back to the registered
 * defaults. Completion callbacks are tied to the activity, so they are dropped once it stops.
 */
package com.evtatro.pptreader.remoteconfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.evtatro.pptreader.prefs.Prefs;

import java.util.HashMap;

public class RemoteConfigManager {

    private FirebaseRemoteConfig config;
    private final Activity activity;
    private RemoteConfigManager.ConfigListener listener;

    /**
     * Settings are left at the library defaults and applied asynchronously, with no wait.
     */
    public RemoteConfigManager(Activity activity) {
        this.activity = activity;
        config = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        config.setConfigSettingsAsync(configSettings);
    }

    private void onConfigFetched() {
        // Once set, this flag lets later non-forced fetches accept cached values.
        if(!Prefs.loadBoolean("key_remote_config_fetched_once", false)){
            Prefs.saveBoolean("key_remote_config_fetched_once", true);
        }
        // Without a listener, a fetch still updates the flag and the active values.
        if(listener!=null)
            listener.onConfigReady();
    }

    /**
     * A key with neither a fetched nor a default value yields 0.
     */
    public long getLong(String key){
        return config.getLong(key);
    }

    public interface ConfigListener {
        void onConfigReady();
    }

    /**
     * Each call starts a fetch. A fetch already in flight notifies whichever listener is set when
     * it completes, because the field is read only at that point.
     */
    public void setListener(ConfigListener listener) {
        this.listener = listener;
        fetchConfig(false);
    }

    public void fetchConfig(boolean forceFetch) {
        // Defaults are rebuilt and registered on every fetch, and the registration is not awaited
        // before fetching.
        HashMap<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put("ad_type_home_top", "none");
        defaultConfig.put("ad_type_home_bottom_2", "none");
        defaultConfig.put("ad_type_view_top", "none");
        defaultConfig.put("ad_type_view_bottom_2", "none");

        defaultConfig.put("ad_id_home_top", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_home_bottom", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_view_top", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_view_bottom", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_interstitial_home", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_interstitial_view", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_id_interstitial_search", "YOUR_ADMOB_AD_UNIT_ID");

        defaultConfig.put("min_count_for_showing_ads", 1);

        defaultConfig.put("interstitial_home_frequency_2", 10);
        defaultConfig.put("interstitial_view_frequency_2", 5);
        defaultConfig.put("interstitial_search_frequency", 5);

        defaultConfig.put("feedback_email_id", "feedback@app.example");
        defaultConfig.put("max_ad_content_rating", "MA");
        defaultConfig.put("ads_targeted_for_children", false);
        defaultConfig.put("show_qureka_home_2", false);
        defaultConfig.put("show_qureka_view_2", false);
        defaultConfig.put("qureka_url", "https://play90.qureka.com/");
        defaultConfig.put("qureka_countries", "India");
        defaultConfig.put("qureka_first_index", 3);
        defaultConfig.put("qureka_interval", 4);
        defaultConfig.put("show_qureka_view_landscape", false);
        defaultConfig.put("show_native_ad", false);
        defaultConfig.put("native_ad_id", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("show_app_open_ads", false);
        defaultConfig.put("ad_id_app_open", "YOUR_ADMOB_AD_UNIT_ID");
        defaultConfig.put("ad_app_open_frequency", 10);
        defaultConfig.put("ad_networks", "admob");
        defaultConfig.put("ad_id_home_banner_fan", "YOUR_FAN_PLACEMENT_ID");
        defaultConfig.put("ad_id_view_banner_fan", "YOUR_FAN_PLACEMENT_ID");
        defaultConfig.put("ad_id_home_interstitial_fan", "YOUR_FAN_PLACEMENT_ID");
        defaultConfig.put("ad_id_view_interstitial_fan", "YOUR_FAN_PLACEMENT_ID");
        defaultConfig.put("ad_id_search_interstitial_fan", "YOUR_FAN_PLACEMENT_ID");

        config.setDefaultsAsync(defaultConfig);
        // Fetch interval in seconds, where 0 goes to the server every time. A fetch before any
        // success, or any forced fetch, uses 0, while a non-forced fetch after one success accepts
        // values up to 300 seconds old.
        long cacheExpiry = 0;
        boolean shouldCache = Prefs.loadBoolean("key_remote_config_fetched_once", false);
        if(!forceFetch) {
            if(shouldCache)
                cacheExpiry = 300;
        }

        config.fetch(cacheExpiry).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On failure nothing happens: the listener is not called, and earlier active
                // values or defaults stay in use.
                if (task.isSuccessful()) {
                    Task activate = config.activate();
                    // activate may already be complete. Either way onConfigFetched runs once,
                    // without checking whether activation succeeded.
                    if(!activate.isComplete()){
                        activate.addOnCompleteListener(activity, new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                onConfigFetched();
                            }
                        });
                    }
                    else
                        onConfigFetched();

                }
            }
        });
    }

    /**
     * Yields false for a key with neither a fetched nor a default value.
     */
    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    public String getString(String key) {
        return config.getString(key);
    }

}
