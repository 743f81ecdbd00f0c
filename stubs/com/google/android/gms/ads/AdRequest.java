// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served here); no ads are fetched.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /** Set only by tests: every load then fails with a no-fill error. */
    public static boolean failLoads;

    /** Tells the outcome of a load on the main thread, as the SDK does: onLoaded, else onFailed with no fill. */
    public static void deliver(final Runnable onLoaded, final LoadCallback onFailed) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    onFailed.onFailed(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    public interface LoadCallback {
        void onFailed(LoadAdError error);
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
