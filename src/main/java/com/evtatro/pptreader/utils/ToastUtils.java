/*
 * Shows short or long toasts using the application context, so callers need no Context of their
 * own.
 */
package com.evtatro.pptreader.utils;

import android.widget.Toast;

import com.evtatro.pptreader.LApplication;

public class ToastUtils {

    public static void showShortToast(String message) {
        Toast.makeText(LApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(LApplication.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
