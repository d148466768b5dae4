package dji.common.handheld;

/** Stand-in for the DJI Mobile SDK handheld record/shutter button state. */
public enum RecordAndShutterButtons {
    IDLE,
    RECORD_CLICK,
    SHUTTER_CLICK,
    SHUTTER_LONG_CLICK
}
