/*
 * Groups four listener interfaces whose method signatures match Android camera2 and ImageReader
 * callbacks: camera device state, capture session configuration, per-request capture progress, and
 * new image availability. The outer class declares no fields or methods of its own, so it serves
 * only as a container for these interfaces.
 */
package com.welrifen.rtmp.rtplibrary.base;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.view.Surface;

import androidx.annotation.NonNull;

public class Camera2Listener {
    /**
     * Declares only onOpened and onDisconnected; the abstract onError of
     * CameraDevice.StateCallback has no counterpart here.
     */
    public interface CD_stateCallback {
        void onOpened(@NonNull CameraDevice camera);

        void onDisconnected(@NonNull CameraDevice camera);
    }

    /**
     * Mirrors the two abstract methods of CameraCaptureSession.StateCallback, each receiving the
     * session whose configuration succeeded or failed.
     */
    public interface CCS_stateCallback{
        void onConfigured(@NonNull CameraCaptureSession session);
        void onConfigureFailed(@NonNull CameraCaptureSession session);
    }

    /**
     * Unlike CameraCaptureSession.CaptureCallback, whose methods have empty bodies by default,
     * every method here is abstract. An implementer must therefore define all seven, even if it
     * only needs onCaptureCompleted.
     */
    public interface CCS_captureCallback {
        /**
         * As in the platform callback, timestamp is the start of exposure in nanoseconds, and
         * frameNumber identifies the frame across later callbacks.
         */
        void onCaptureStarted(@NonNull CameraCaptureSession session,
                              @NonNull CaptureRequest request, long timestamp, long frameNumber);
        void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                @NonNull CaptureRequest request, @NonNull TotalCaptureResult result);
        void onCaptureFailed(@NonNull CameraCaptureSession session,
                             @NonNull CaptureRequest request, @NonNull CaptureFailure failure);
        void onCaptureBufferLost(@NonNull CameraCaptureSession session,
                                 @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber);
        void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                 @NonNull CaptureRequest request, @NonNull CaptureResult partialResult);
        void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session,
                                        int sequenceId, long frameNumber);
        void onCaptureSequenceAborted(@NonNull CameraCaptureSession session,
                                      int sequenceId);
    }

    /**
     * Unlike the parameters above, the reader here carries no nullness annotation.
     */
    public interface IR_onImageAvailableListener{
        void onImageAvailable(ImageReader reader);
    }
}
