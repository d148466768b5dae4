/*
 * Holds plain values for one broadcast, each set through its own setter. Of these values, only the
 * bound stream id has a getter. That makes it the one value other code can read back from an
 * instance.
 */
package com.welrifen.wenbroadcaster.youtube.obj;

/**
 * The chosen broadcast: its ids, chat id, title, thumbnail and the id of the stream bound to it.
 */
public class LiveBroadcastInfo {
    private String id;
    private String channelId;
    private String liveChatId;
    private String title;
    private String thumbnail;
    private String boundStreamId;
    /**
     * Takes the snippet's default-broadcast flag and stays false until setDefaultBroadcast is
     * called.
     */
    private boolean isDefaultBroadcast;

    public void setId(String id) {
        this.id = id;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLiveChatId(String liveChatId) {
        this.liveChatId = liveChatId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBoundStreamId() {
        return boundStreamId;
    }

    public void setBoundStreamId(String boundStreamId) {
        this.boundStreamId = boundStreamId;
    }

    public void setDefaultBroadcast(boolean defaultBroadcast) {
        isDefaultBroadcast = defaultBroadcast;
    }
}
