package com.evtatro.pptreader.ppt.control;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports a failure to the user as a toast, in the host's language, and leaves the screen usable.
 */
public class ErrorHandler {

    private final ViewerHost host;

    ErrorHandler(ViewerHost host) {
        this.host = host;
    }

    public void handle(Throwable e) {
        Log.w("ErrorHandler", e);
        String reason = !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
        Toast.makeText(host.getActivity(), host.translateText("Error") + ": " + reason, Toast.LENGTH_LONG).show();
    }
}
