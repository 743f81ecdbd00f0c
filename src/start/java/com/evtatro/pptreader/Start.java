package com.evtatro.pptreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.evtatro.pptreader.stubs.GeoIpServer;
import com.evtatro.pptreader.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric (not part of the test run): does the device's part
 * (storage granted, lifecycle-process's provider, the media store over -Dstart.folder), starts the
 * manifest's launcher activity and saves home.png; given -Dstart.file, opens that file as another
 * app would (ACTION_VIEW with its Uri) and saves viewer.png. PNGs go to -Dstart.out (target/start).
 * Given -Dstart.country, the geo-IP stand-in answers with that country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MediaStoreProvider.folder = new File(System.getProperty("start.folder", "."));
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        String country = System.getProperty("start.country");
        GeoIpServer geoIp = country == null || country.isEmpty() ? null : GeoIpServer.start(country);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = run(launch);
        save(home, new File(out, "home.png"));

        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()),
                    file.endsWith(".ppt") ? "application/vnd.ms-powerpoint"
                            : "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            save(run(view), new File(out, "viewer.png"));
        }
        if (geoIp != null) geoIp.stop();
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    private static Activity run(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + png.getPath());
    }
}
