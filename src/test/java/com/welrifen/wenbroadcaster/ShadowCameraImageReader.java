/*
 * Robolectric shadow for ImageReader whose acquireLatestImage() asks Camera2ApiManager for the
 * image kept against the real reader, so the app's camera code reads frames that the test side
 * supplied through that manager.
 */
package com.welrifen.wenbroadcaster;

import android.media.Image;
import android.media.ImageReader;

import com.welrifen.encoder.input.video.Camera2ApiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

/** Hands ImageReader.acquireLatestImage() the frame that the camera stand-in put in the reader. */
@Implements(ImageReader.class)
public class ShadowCameraImageReader extends ShadowImageReader {
    @RealObject private ImageReader reader;

    @Implementation
    protected Image acquireLatestImage() {
        return Camera2ApiManager.acquireLatestImage(reader);
    }
}
