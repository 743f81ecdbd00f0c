/*
 * Checks that each return to the foreground is counted in Prefs, and that once the count passes
 * the published frequency an app-open ad shows and the next one loads. The manager is read from a
 * private static of LApplication by reflection, because the test needs its ad state.
 */
package com.evtatro.pptreader;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.utils.AppOpenManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** App-open ads, driven by the process lifecycle (alone in its class: ProcessLifecycleOwner is one per JVM). */
public class AppOpenAdsTest extends AppTestBase {

    @Test
    public void resumesAreCountedAndPastTheFrequencyAnAdShowsThenTheNextLoads() throws Exception {
        // Setting up this provider starts ProcessLifecycleOwner, whose foreground events reach the
        // manager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Map<String, Object> settings = new HashMap<>();
        settings.put("show_app_open_ads", true);
        settings.put("ad_app_open_frequency", 1);
        FirebaseRemoteConfig.publish(settings);
        Field field = LApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(null);

        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        idle();
        assertEquals(1, Prefs.loadInt("key_app_resume_count", 0));
        assertFalse("settings were not fetched yet at the first start", manager.isAdAvailable());

        // A stop followed by a restart is a second resume; at frequency 1, the count of 2 is past
        // it, and an ad has loaded by now.
        home.pause().stop();
        idle();
        home.restart().resume();
        idle();
        assertEquals(2, Prefs.loadInt("key_app_resume_count", 0));
        assertTrue(manager.isAdAvailable());

        // The third resume shows the loaded ad and resets the count to 0.
        home.pause().stop();
        idle();
        home.restart().resume();
        idle();
        assertEquals(0, Prefs.loadInt("key_app_resume_count", -1));
        assertTrue("the next ad loads once the shown one is dismissed", manager.isAdAvailable());
    }
}
