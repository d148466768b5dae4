package org.opencv.android;

/**
 * Stand-in for OpenCV for Android's install callback. The natives come with the build, so no
 * package is ever installed and none of its members are called.
 */
public interface InstallCallbackInterface {
}
