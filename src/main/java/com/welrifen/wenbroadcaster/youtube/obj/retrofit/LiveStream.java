/*
 * Gson maps a liveStreams list reply onto these classes. For each Item it reads the id, the
 * snippet's channel id and default-stream flag, and, under cdn.ingestionInfo, the ingestion
 * address and stream name that video is pushed to.
 */
package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import java.util.List;

/**
 * Gson model of a YouTube Data API v3 liveStreams list response (parts cdn, snippet).
 */
public class LiveStream {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private Snippet snippet;
        private Cdn cdn;

        public String getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }

        public Cdn getCdn() {
            return cdn;
        }
    }

    public static class Snippet {
        private String channelId;
        /**
         * Read by field name from the isDefaultStream key; absent means false.
         */
        private boolean isDefaultStream;

        public String getChannelId() {
            return channelId;
        }

        public boolean getIsDefaultStream() {
            return isDefaultStream;
        }
    }

    public static class Cdn {
        /**
         * Null when the reply lacks ingestionInfo. When cdn itself is absent, getCdn() returns
         * null, so getCdn().getIngestionInfo() throws on a reply without the cdn part.
         */
        private IngestionInfo ingestionInfo;

        public IngestionInfo getIngestionInfo() {
            return ingestionInfo;
        }
    }

    public static class IngestionInfo {
        private String ingestionAddress;
        private String streamName;

        public String getIngestionAddress() {
            return ingestionAddress;
        }

        public String getStreamName() {
            return streamName;
        }
    }
}
