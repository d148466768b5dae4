package com.welrifen.rtmp.rtplibrary.util;

/**
 * Stand-in for the RTMP library's recorder state.
 */
public class RecordController {
    public enum Status {
        STOPPED, PAUSED
    }
}
