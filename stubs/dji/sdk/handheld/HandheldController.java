package dji.sdk.handheld;

import dji.common.handheld.HardwareState;

/**
 * Stand-in for the DJI Mobile SDK handheld controller. The stand-in gimbal has no buttons, so the
 * callback is kept but never called.
 */
public class HandheldController {
    private HardwareState.Callback hardwareStateCallback;

    public void setHardwareStateCallback(HardwareState.Callback callback) {
        this.hardwareStateCallback = callback;
    }
}
