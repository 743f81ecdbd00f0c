package com.evtatro.pptreader;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.stubs.MediaStoreProvider;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.ui.ActivitySearchFiles;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for every test: storage granted, the media store over a temp folder, clean state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    /**
     * A new temporary folder is made for each test and deleted after it, so files from one test
     * never show up in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File folder;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = temp.newFolder("storage");
        // The folder must be set before the provider is created under the media authority, so that
        // its queries list this test's files.
        MediaStoreProvider.folder = folder;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Prefs' private static SharedPreferences is cleared by reflection; commit writes
        // synchronously, so no value from an earlier test can be read.
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        // Clears the published settings, lets ad loads succeed again, and resets the static reload
        // flags, which outlive any single activity.
        FirebaseRemoteConfig.publish(null);
        AdRequest.failLoads = false;
        ActivityHome.needsReload = false;
        ActivitySearchFiles.needsReload = false;
        ActivitySearchFiles.homeNeedsRefresh = false;
    }

    /** Starts home as the launcher does and lets its first load run. */
    protected static ActivityHome home() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idle();
        return home;
    }

    protected static void idle() {
        // Runs the main-looper tasks that fall due within one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
