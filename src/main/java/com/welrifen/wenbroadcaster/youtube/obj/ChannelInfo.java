package com.welrifen.wenbroadcaster.youtube.obj;

/**
 * The channel reported to the listener: id, title and default thumbnail url.
 */
public class ChannelInfo {
    private String channelId;
    private String name;
    private String thumbNail;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbNail(String thumbNail) {
        this.thumbNail = thumbNail;
    }
}
