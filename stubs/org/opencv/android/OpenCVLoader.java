package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV for Android's loader: loads the natives of the org.openpnp:opencv jar
 * (nu.pattern.OpenCV) once, and reports the outcome.
 */
public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                Log.e(TAG, "OpenCV natives not loaded", t);
            }
        }
        return loaded;
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
