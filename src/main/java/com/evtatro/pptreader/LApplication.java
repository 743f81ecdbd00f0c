/*
 * Application subclass that keeps a static reference to itself so code without an activity can
 * reach a Context, and that holds the storage permission check. onCreate must run before
 * getContext or getInstance return anything but null, and it also sets a StrictMode VM policy and
 * creates the app-open ad manager.
 */
package com.evtatro.pptreader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtatro.pptreader.utils.AppOpenManager;

import java.util.ArrayList;
import java.util.List;

public class LApplication extends Application {

    private static LApplication instance;
    private static final String TAG = LApplication.class.getSimpleName();

    public static Context getContext() {
        return instance;
    }

    /**
     * Returns true when nothing needs to be asked. Only codes 101 and 102 check write storage
     * access; any other code returns true at once. On false, the answer reaches the activity's
     * onRequestPermissionsResult with the same code.
     */
    public static boolean requestStoragePermission(Activity activity, int requestCode) {

        List<String> permissions = new ArrayList<>();
        if (requestCode == 101 ||
                requestCode == 102) {
            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]),
                    requestCode);
            return false;
        } else {
            return true;
        }

    }
    public static LApplication getInstance() {
        return instance;
    }

    private static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Sets a VM policy built with no detections or penalties.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // app open ads
        appOpenManager = new AppOpenManager();

    }
}
