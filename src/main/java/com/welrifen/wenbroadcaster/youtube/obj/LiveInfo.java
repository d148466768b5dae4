/*
 * Pairs one LiveStreamInfo with one LiveBroadcastInfo so both can be passed around as a single
 * value; either may be null until its setter runs.
 */
package com.welrifen.wenbroadcaster.youtube.obj;

public class LiveInfo {
    private LiveStreamInfo liveStreamInfo;
    private LiveBroadcastInfo liveBroadcastInfo;


    public LiveStreamInfo getLiveStreamInfo() {
        return liveStreamInfo;
    }

    public void setLiveStreamInfo(LiveStreamInfo liveStreamInfo) {
        this.liveStreamInfo = liveStreamInfo;
    }

    public LiveBroadcastInfo getLiveBroadcastInfo() {
        return liveBroadcastInfo;
    }

    public void setLiveBroadcastInfo(LiveBroadcastInfo liveBroadcastInfo) {
        this.liveBroadcastInfo = liveBroadcastInfo;
    }

    @Override
    public String toString() {
        // Each part goes on its own line and uses that part's own toString.
        return "LiveInfo{" +
                "\nliveStreamInfo=" + liveStreamInfo +
                "\nliveBroadcastInfo=" + liveBroadcastInfo +
                "\n}";
    }
}
