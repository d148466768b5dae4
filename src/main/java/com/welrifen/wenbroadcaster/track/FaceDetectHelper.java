/*
 * Runs Android's FaceDetector on a bitmap and fills the caller's faces array with up to maxFaces
 * results. It first makes a mutable RGB_565 copy, because findFaces accepts only that pixel
 * format.
 */
package com.welrifen.wenbroadcaster.track;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.Arrays;

public class FaceDetectHelper {
    void init() {

    }

    public void getFaces(Bitmap bitmap, FaceDetector.Face[] faces, int maxFaces) {
        FaceDetector faceDetector;
        Bitmap bitmap565;
        PointF midPoint = new PointF();
        bitmap565 = bitmap.copy(Bitmap.Config.RGB_565, true);
        faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaces);
        int numberOfFacesDetected = faceDetector.findFaces(bitmap565, faces);
        FaceDetector.Face[] detectedFaces = Arrays.copyOf(faces, numberOfFacesDetected);
        if (numberOfFacesDetected > 0) {
            detectedFaces[0].getMidPoint(midPoint);
        }
    }
}
