package com.welrifen.rtmp.ossrs;

/**
 * Stand-in for the RTMP library's connection callback, which RtmpCamera2 takes.
 */
public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onNewBitrateRtmp(long bitrate);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
