package com.welrifen.wenbroadcaster.youtube.obj;

/**
 * The stream bound to a broadcast: where to send it (ingestion address and stream name).
 */
public class LiveStreamInfo {
    private String id;
    private String channelId;
    private String ingestionAddress;
    private String streamName;
    private boolean isDefaultStream;

    public void setId(String id) {
        this.id = id;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setIngestionAddress(String ingestionAddress) {
        this.ingestionAddress = ingestionAddress;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setDefaultStream(boolean defaultStream) {
        isDefaultStream = defaultStream;
    }
}
