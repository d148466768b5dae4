package com.welrifen.rtmp.rtplibrary.rtmp;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.MotionEvent;

import com.welrifen.encoder.input.video.Camera2ApiManager;
import com.welrifen.encoder.input.video.CameraHelper;
import com.welrifen.encoder.utils.CodecUtil;
import com.welrifen.rtmp.ossrs.ConnectCheckerRtmp;
import com.welrifen.rtmp.rtplibrary.util.RecordController;
import com.welrifen.rtmp.rtplibrary.view.OpenGlView;

import java.util.List;

/**
 * Stand-in for the RTMP library's Camera2 streamer: the preview runs on the camera stand-in
 * (Camera2ApiManager) and the camera settings are kept. It has no encoder and never streams or
 * records.
 */
public class RtmpCamera2 {
    private final OpenGlView openGlView;
    private final Camera2ApiManager cameraManager;
    private boolean audioMuted;
    private int afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    private boolean manualExposure;
    private int exposure;
    private float fingerSpacing;

    /**
     * The connection checker is dropped, so no RTMP callback ever reaches it. The library's
     * streamer reports connection, bitrate and auth events to it.
     */
    public RtmpCamera2(OpenGlView openGlView, ConnectCheckerRtmp connectChecker) {
        this.openGlView = openGlView;
        cameraManager = new Camera2ApiManager(openGlView.getContext());
    }

    public Camera2ApiManager getCameraManager() {
        return cameraManager;
    }

    public OpenGlView getGlInterface() {
        return openGlView;
    }

    /**
     * Both codec choices are ignored here, as is the bitrate in setVideoBitrateOnFly. The library
     * passes them to its video and audio encoders.
     */
    public void setForce(CodecUtil.Force videoCodec, CodecUtil.Force audioCodec) {
    }

    public void setVideoBitrateOnFly(int bitrate) {
    }

    public List<Size> getResolutionsBack() {
        return cameraManager.getResolutions();
    }

    /**
     * The front list is the same as the back one, because both come from the single picture
     * source. The library reads each facing camera's own sizes.
     */
    public List<Size> getResolutionsFront() {
        return cameraManager.getResolutions();
    }

    public void startPreview(CameraHelper.Facing facing, int width, int height) {
        cameraManager.openCamera(facing, width, height);
    }

    public void stopPreview() {
        cameraManager.closeCamera(false);
    }

    public void switchCamera() {
        cameraManager.switchCamera();
    }

    public boolean isFrontCamera() {
        return cameraManager.isFrontCamera();
    }

    public float getZoom() {
        return cameraManager.getZoom();
    }

    public float getMaxZoom() {
        return cameraManager.getMaxZoom();
    }

    public void setZoom(float level, int type) {
        cameraManager.setZoom(level, type);
    }

    /**
     * Pinch zoom: each 100 pixels that two fingers move apart (or together) add (or take) 1x.
     */
    public void setZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            fingerSpacing = 0;
            return;
        }
        float spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (fingerSpacing != 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setZoom(getZoom() + (spacing - fingerSpacing) / 100f, Camera2ApiManager.ZOOM_TYPE_DEFAULT);
        }
        fingerSpacing = spacing;
    }

    public int getAFMode() {
        return afMode;
    }

    public void setAFMode(int afMode) {
        this.afMode = afMode;
    }

    /**
     * The exposure compensation while manual exposure is on; 0 (none) under auto exposure.
     */
    public int getExposure() {
        return manualExposure ? exposure : 0;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
        manualExposure = true;
    }

    public void ableExposure(boolean enable) {
        manualExposure = enable;
    }

    /**
     * The app never turns the torch on, so this stays FLASH_MODE_OFF.
     */
    public int getFlash() {
        return CaptureRequest.FLASH_MODE_OFF;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public boolean isStreaming() {
        return false;
    }

    public void stopStream() {
    }

    public boolean isRecording() {
        return false;
    }

    public void stopRecord() {
    }

    public RecordController.Status getRecordStatus() {
        return RecordController.Status.STOPPED;
    }
}
