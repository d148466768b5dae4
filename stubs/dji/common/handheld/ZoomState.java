package dji.common.handheld;

/** Stand-in for the DJI Mobile SDK handheld zoom slider state. */
public enum ZoomState {
    IDLE,
    ZOOM_IN,
    ZOOM_OUT
}
