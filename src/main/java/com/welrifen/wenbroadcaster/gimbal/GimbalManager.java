/*
 * Holds the gimbal chosen for use and turns rotation requests into DJI SDK gimbal rotations.
 * isConnected checks the live DJI product chain rather than relying on the stored device alone.
 * moveRotate sends a relative-angle rotation only when that check passes, and reports the result
 * to a callback that can be replaced.
 */
package com.welrifen.wenbroadcaster.gimbal;

import android.util.Log;

import com.welrifen.wenbroadcaster.NewCameraActivity;
import com.welrifen.wentracker.GimbalRotate;

import dji.common.error.DJIError;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;

public class GimbalManager {
    /** 연결된 짐벌 장치 */
    private GimbalDevice connectedDevice = null;
    private int pivoRotAngle = 10;
    private int pivoRotTime = 20;

    public void setConnectedDevice(GimbalDevice device) {
        this.connectedDevice = device;
    }

    public GimbalDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Only a DJI-type device can report true. Each step of the SDK chain is null-checked, so a
     * missing manager, product or gimbal yields false instead of throwing.
     */
    public boolean isConnected() {
        boolean flag = false;

        if (connectedDevice != null) {
            if (connectedDevice.getType() == GimbalDevice.TYPE_DJI) {
                flag = DJISDKManager.getInstance() != null && DJISDKManager.getInstance().getProduct() != null
                        && DJISDKManager.getInstance().getProduct().getGimbal() != null
                        && DJISDKManager.getInstance().getProduct().getGimbal().isConnected();
            }
        }

        return flag;
    }

    /**
     * The default callback ignores the result; setDJIRotateCallback swaps in one that reacts to
     * it.
     */
    private CommonCallbacks.CompletionCallback djiRotateCallback = new CommonCallbacks.CompletionCallback() {
        @Override
        public void onResult(DJIError djiError) {
        }
    };

    public void setDJIRotateCallback(CommonCallbacks.CompletionCallback djiRotateCallback) {
        this.djiRotateCallback = djiRotateCallback;
    }

    public void moveRotate(GimbalRotate gyroValue) {
        try {
            float yaw = gyroValue.yaw;
            float pitch = gyroValue.pitch;
            int facingCamera = NewCameraActivity.facingCamera;

            Log.d("MoveRotate", "isConnected? " + isConnected());

            // pitch, yaw and time come straight from gyroValue and are applied relative to the
            // current angle. When the gimbal is not connected or not DJI, the request is dropped
            // silently.
            if (isConnected()) {
                if (connectedDevice.getType() == GimbalDevice.TYPE_DJI) {
                    // 짐벌 방향 설정
                    DJISDKManager.getInstance().getProduct().getGimbal().rotate(new Rotation.Builder()
                                    .mode(RotationMode.RELATIVE_ANGLE)
                                    .roll(Float.MAX_VALUE)
                                    .pitch(gyroValue.pitch)
                                    .yaw(gyroValue.yaw)
                                    .time(gyroValue.time)
                                    .build(),
                            djiRotateCallback);
                }
            }
        }catch (Exception e){
            // Any exception from the SDK call is logged and swallowed, so the caller keeps
            // running.
            Log.d("moveRotate", e.getMessage());
            e.printStackTrace();
        }
    }
}
