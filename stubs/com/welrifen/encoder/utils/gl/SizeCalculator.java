package com.welrifen.encoder.utils.gl;

/**
 * Stand-in for the camera library's GL size calculator: the shared electronic pan/tilt/zoom values
 * (pan in transX and transY, zoom, rotation in degrees) that the app sets and reads.
 */
public class SizeCalculator {
    public static float transX = 0.f;
    public static float transY = 0.f;
    public static float zoom = 1.f;
    public static boolean usingEptz = false;
    public static int staticRotation = 0;
}
