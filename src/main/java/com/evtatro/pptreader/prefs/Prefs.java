/*
 * Static wrappers over one private SharedPreferences file, opened when the class first loads
 * through LApplication.getContext(), so that context must already be available then. Saves go
 * through apply, which updates memory at once and writes to disk in the background. Loads return
 * the given default when the key is absent.
 */
package com.evtatro.pptreader.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtatro.pptreader.LApplication;

public class Prefs {
    /**
     * Held for the life of the process, and every method reads and writes this same file.
     */
    private static SharedPreferences prefs = LApplication.getContext()
            .getSharedPreferences("com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations",
                    Context.MODE_PRIVATE);

    public static void saveInt(String key, int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveString(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBoolean(String key, boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int loadInt(String key, int defaultValue){
        return prefs.getInt(key, defaultValue);
    }

    public static String loadString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public static boolean loadBoolean(String key, boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }


}
