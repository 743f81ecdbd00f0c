package com.evtatro.pptreader;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.stubs.GeoIpServer;
import com.evtatro.pptreader.ui.ActivityHome;
import com.evtatro.pptreader.ui.ActivitySearchFiles;
import com.evtatro.pptreader.ui.ActivityShowFile;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads and remote settings, through the stand-ins in stubs/. */
public class AdsTest extends AppTestBase {

    /** Publishes settings on the remote-config stand-in's server side, for the next client. */
    private static void publish(String... keysAndValues) {
        // Arguments pair up as key, value, key, value, so an odd count reads past the array and
        // throws. Publishing null first is the same reset AppTestBase makes, so only this map is
        // published.
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        FirebaseRemoteConfig.publish(null);
        FirebaseRemoteConfig.publish(values);
    }

    /** As if an earlier session had fetched and activated what is published. */
    private static void activateNow() {
        // Fetch must come before activate, because activate turns what was fetched into the values
        // the app reads.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
    }

    @Test
    public void settingsStartFromDefaultsThenPublishedValuesWinAndAreCachedForFiveMinutes() {
        // Only two keys are published, so the 1 and the admob asserted below are the app's
        // defaults, while 3 and true show that published values are active on the very first
        // start.
        publish("interstitial_home_frequency_2", "3", "show_native_ad", "true");
        ActivityHome home = home();
        assertEquals(1, home.remoteConfig.getLong("min_count_for_showing_ads"));
        assertTrue(Prefs.loadBoolean("key_remote_config_fetched_once", false));
        assertEquals(3, home.remoteConfig.getLong("interstitial_home_frequency_2"));
        assertTrue(home.remoteConfig.getBoolean("show_native_ad"));
        assertEquals("admob", home.remoteConfig.getString("ad_networks"));

        // This publishes without a reset, and as an Integer; a second start still reads 3, and
        // only fetchConfig(true) followed by idling brings 4.
        FirebaseRemoteConfig.publish(java.util.Collections.singletonMap("interstitial_home_frequency_2", 4));
        ActivityHome again = home();
        assertEquals(3, again.remoteConfig.getLong("interstitial_home_frequency_2"));
        again.remoteConfig.fetchConfig(true);
        idle();
        assertEquals(4, again.remoteConfig.getLong("interstitial_home_frequency_2"));
    }

    @Test
    public void bannersFollowTheOpenCountAndTheSizeSetting() {
        // Each case pairs a size setting with the AdSize it should give. Null means there is no
        // fixed size to compare: the adaptive banner is checked by its width, and none must leave
        // the holder empty.
        Object[][] cases = {{"banner", AdSize.BANNER}, {"smart_banner", AdSize.SMART_BANNER}, {"adaptive_banner", null}, {"none", null}};
        for (Object[] sizeCase : cases) {
            publish("ad_type_home_bottom_2", (String) sizeCase[0], "min_count_for_showing_ads", "0");
            LinearLayout holder = home().findViewById(R.id.ll_ad_holder_bottom);
            if (sizeCase[0].equals("none")) {
                assertEquals(0, holder.getChildCount());
                continue;
            }
            assertEquals(1, holder.getChildCount());
            AdView banner = (AdView) holder.getChildAt(0);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // The adaptive width is 360 because AppTestBase configures a 360dp-wide screen.
            if (sizeCase[1] != null) assertEquals(sizeCase[1], banner.getAdSize());
            else assertEquals(360, banner.getAdSize().getWidth());
        }
        // An open count of -1 stays under the minimum of 1, so even the plain banner setting adds
        // nothing.
        Prefs.saveInt("key_app_open_count", -1);
        publish("ad_type_home_bottom_2", "banner", "min_count_for_showing_ads", "1");
        assertEquals(0, ((LinearLayout) home().findViewById(R.id.ll_ad_holder_bottom)).getChildCount());
    }

    @Test
    public void aFailedBannerTriesTheNextNetworkOncePerNetwork() {
        // Every ad request now fails. With admob listed twice, the failure moves the stored
        // network index to 1, admob fails again there, and one hidden banner is left.
        AdRequest.failLoads = true;
        publish("ad_type_home_bottom_2", "banner", "min_count_for_showing_ads", "0", "ad_networks", "admob,admob");
        LinearLayout holder = home().findViewById(R.id.ll_ad_holder_bottom);
        assertEquals(1, Prefs.loadInt("key_current_ad_network_banner", -1));
        assertEquals(1, holder.getChildCount());
        assertEquals(View.GONE, holder.getChildAt(0).getVisibility());

        // The index is reset so that the list is walked from entry 0 again; this time entry 1 is
        // fan, and the holder ends up empty.
        publish("ad_type_home_bottom_2", "banner", "min_count_for_showing_ads", "0", "ad_networks", "admob,fan");
        Prefs.saveInt("key_current_ad_network_banner", -1);
        holder = home().findViewById(R.id.ll_ad_holder_bottom);
        assertEquals(1, Prefs.loadInt("key_current_ad_network_banner", -1));
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void interstitialsShowWhenTheScreensCountIsDueAndResetIt() throws Exception {
        // An empty file is enough to be listed. An open count of 3 passes the default minimum; the
        // home frequency is 2 and the search frequency 1.
        new File(folder, "deck.pptx").createNewFile();
        Prefs.saveInt("key_app_open_count", 3);
        publish("interstitial_home_frequency_2", "2", "interstitial_search_frequency", "1");
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.rv_files);
        // Starting home counts one screen, and a click followed by pause and resume leaves the
        // count at 1, still below 2.
        assertEquals(1, Prefs.loadInt("key_home_screen_count", 0));
        Screens.row(list, 0).performClick();
        controller.pause().resume();
        assertEquals(1, Prefs.loadInt("key_home_screen_count", 0));

        // Once the count equals the frequency, the click and pause show the interstitial and reset
        // the count to 0.
        Prefs.saveInt("key_home_screen_count", 2);
        Screens.row(list, 0).performClick();
        controller.pause();
        assertEquals(0, Prefs.loadInt("key_home_screen_count", -1));

        ActivitySearchFiles search = Robolectric.buildActivity(ActivitySearchFiles.class).setup().get();
        idle();
        // With search at frequency 1, back resets its count to 0 and finishes the screen.
        search.onBackPressed();
        assertEquals(0, Prefs.loadInt("key_search_screen_count", -1));
        assertTrue(search.isFinishing());
    }

    @Test
    public void backOnHomeShowsTheExitDialogOnceItsAdLoaded() {
        // Back opens the exit dialog with a native ad. The negative button keeps home open; back
        // followed by the positive button finishes it.
        publish("show_native_ad", "true");
        ActivityHome home = home();
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Ad", ((TemplateView) exit.findViewById(R.id.native_ads_templace)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // With native ads off, back finishes home with no dialog in between.
        publish("show_native_ad", "false");
        ActivityHome plain = home();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void aListedCountryGetsAdRowsOnHomeAndTheBannerInTheViewer() throws Exception {
        // Splitting "abcdef" on the empty string yields six names, so six empty decks are listed.
        for (String name : "abcdef".split("")) new File(folder, name + ".pptx").createNewFile();
        publish("show_qureka_home_2", "true", "show_qureka_view_2", "true", "qureka_first_index", "2",
                "qureka_interval", "3", "qureka_url", "https://games.example/");
        activateNow();
        // The country is stored asynchronously, so the loop polls Prefs every 50 ms, up to 100
        // times (about five seconds), running the main looper in between; the server stops even on
        // failure.
        GeoIpServer server = GeoIpServer.start("India");
        ActivityHome home;
        try {
            home = home();
            for (int i = 0; i < 100 && Prefs.loadString("key_country", "").isEmpty(); i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            server.stop();
        }
        assertEquals("India", Prefs.loadString("key_country", ""));
        RecyclerView list = home.findViewById(R.id.rv_files);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.append(list.getAdapter().getItemViewType(i));
        // Six files and two ad rows make eight: files at 0 and 1, an ad at 2, files at 3 to 5, an
        // ad at 6, and a file at 7. View type 1 marks an ad row.
        assertEquals("00100010", rows.toString());
        Screens.row(list, 2).performClick();
        assertEquals("https://games.example/", shadowOf(home).getNextStartedActivity().getDataString());

        // In portrait the viewer shows the same url as a banner, whose click opens a custom tab
        // coloured color_qureka; turning to landscape hides it.
        ActivityShowFile viewer = ViewerEngineTest.open(Decks.writePptx(new File(folder, "d.pptx")));
        View banner = viewer.findViewById(R.id.iv_qureka);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent tab = shadowOf(viewer).getNextStartedActivity();
        assertEquals("https://games.example/", tab.getDataString());
        assertEquals(viewer.getColor(R.color.color_qureka), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        Configuration landscape = new Configuration(viewer.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        viewer.onConfigurationChanged(landscape);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void anUnlistedCountryGetsNoAds() throws Exception {
        // With the country already stored as France, the two files are the only rows, even though
        // home ads are on.
        new File(folder, "a.pptx").createNewFile();
        new File(folder, "b.pptx").createNewFile();
        Prefs.saveString("key_country", "France");
        publish("show_qureka_home_2", "true", "qureka_first_index", "1");
        activateNow();
        assertEquals(2, ((RecyclerView) home().findViewById(R.id.rv_files)).getAdapter().getItemCount());
    }
}
