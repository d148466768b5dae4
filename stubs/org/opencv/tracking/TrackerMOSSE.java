package org.opencv.tracking;

import org.opencv.video.TrackerMIL;

/**
 * Stand-in for OpenCV contrib's MOSSE tracker. org.openpnp:opencv has no contrib modules, so its
 * MIL tracker does the tracking.
 */
public class TrackerMOSSE extends Tracker {
    private TrackerMOSSE() {
        super(TrackerMIL.create());
    }

    public static TrackerMOSSE create() {
        return new TrackerMOSSE();
    }
}
