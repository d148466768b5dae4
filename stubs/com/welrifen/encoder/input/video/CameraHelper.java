package com.welrifen.encoder.input.video;

import android.content.Context;
import android.view.WindowManager;

/**
 * Stand-in for the camera library's camera helper: the facings, and the rotation that turns a
 * camera frame upright on the screen.
 */
public class CameraHelper {
    public enum Facing {
        BACK, FRONT
    }

    /**
     * The sensor is mounted at 90 degrees, as on most phones, so the frame needs 90 degrees in the
     * screen's natural orientation and 90 less for each quarter turn of the screen: 90, 0, 270, 180.
     */
    public static int getCameraOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return (450 - rotation * 90) % 360;
    }
}
