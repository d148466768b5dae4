package com.welrifen.rtmp.rtplibrary.network;

/**
 * Stand-in for the RTMP library's bandwidth monitor. Bandwidth is measured on the stream, and the
 * stand-in never streams, so a registered listener is never called.
 */
public class ConnectionClassManager {
    private static final ConnectionClassManager instance = new ConnectionClassManager();

    public static ConnectionClassManager getInstance() {
        return instance;
    }

    public void register(ConnectionClassStateChangeListener listener) {
    }

    public interface ConnectionClassStateChangeListener {
        void onBandwidthStateChange(double bandwidth);
    }
}
