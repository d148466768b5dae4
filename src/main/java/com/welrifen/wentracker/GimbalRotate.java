/*
 * Holds yaw, pitch and roll angles with a time value, all zero by default; the full constructor
 * logs all four values, using the class's simple name as its tag.
 */
package com.welrifen.wentracker;

import android.util.Log;

public class GimbalRotate {
    String TAG = GimbalRotate.class.getSimpleName();
    public float yaw = 0.0f;
    public float pitch = 0.0f;
    public float roll = 0.0f;
    public double time = 0;

    public GimbalRotate() {
        this.time = 0;
    }

    public GimbalRotate(float yaw, float pitch, float roll, double time) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.time = time;

        Log.d(TAG, yaw + ", " + pitch + ", " + roll + ", " + time);
    }
}
