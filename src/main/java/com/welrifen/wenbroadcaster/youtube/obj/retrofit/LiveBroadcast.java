/*
 * Gson maps a liveBroadcasts list reply onto these nested classes through plain getters. Each Item
 * carries the broadcast id plus its snippet, contentDetails and status parts. The snippet reuses
 * Channel.Thumbnails, so a broadcast's picture URL is reached the same way as a channel's, through
 * getThumbnails().getDefault().getUrl().
 */
package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import java.util.List;

/**
 * Gson model of a YouTube Data API v3 liveBroadcasts list response (parts snippet,
 * contentDetails, status).
 */
public class LiveBroadcast {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private Snippet snippet;
        private ContentDetails contentDetails;
        private Status status;

        public String getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }

        public ContentDetails getContentDetails() {
            return contentDetails;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class Snippet {
        private String channelId;
        private String title;
        private String liveChatId;
        /**
         * Gson matches JSON keys to field names, so this field takes the isDefaultBroadcast key as
         * it stands; a reply without that key leaves it false.
         */
        private boolean isDefaultBroadcast;
        private Channel.Thumbnails thumbnails;

        public String getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getLiveChatId() {
            return liveChatId;
        }

        public boolean getIsDefaultBroadcast() {
            return isDefaultBroadcast;
        }

        public Channel.Thumbnails getThumbnails() {
            return thumbnails;
        }
    }

    public static class ContentDetails {
        /**
         * Id of the liveStream bound to this broadcast, the value a LiveStream item's getId can be
         * compared with.
         */
        private String boundStreamId;

        public String getBoundStreamId() {
            return boundStreamId;
        }
    }

    public static class Status {
        /**
         * The broadcast's lifecycle state as the API's string; null when the status part was not
         * in the reply.
         */
        private String lifeCycleStatus;

        public String getLifeCycleStatus() {
            return lifeCycleStatus;
        }
    }
}
