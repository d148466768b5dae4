package dji.common.handheld;

/** Stand-in for the DJI Mobile SDK handheld hardware state (buttons and zoom slider). */
public class HardwareState {
    private final ZoomState zoomState;
    private final RecordAndShutterButtons recordAndShutterButtons;

    public HardwareState(ZoomState zoomState, RecordAndShutterButtons recordAndShutterButtons) {
        this.zoomState = zoomState;
        this.recordAndShutterButtons = recordAndShutterButtons;
    }

    public ZoomState getZoomState() {
        return zoomState;
    }

    public RecordAndShutterButtons getRecordAndShutterButtons() {
        return recordAndShutterButtons;
    }

    public interface Callback {
        void onUpdate(HardwareState hardwareState);
    }
}
