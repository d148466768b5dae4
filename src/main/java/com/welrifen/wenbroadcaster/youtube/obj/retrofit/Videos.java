package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import java.math.BigInteger;
import java.util.List;

/**
 * Gson model of a YouTube Data API v3 videos list response (part liveStreamingDetails).
 */
public class Videos {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private LiveStreamingDetails liveStreamingDetails;

        public LiveStreamingDetails getLiveStreamingDetails() {
            return liveStreamingDetails;
        }
    }

    public static class LiveStreamingDetails {
        /**
         * Sent as a numeric string; Gson reads it into a BigInteger.
         */
        private BigInteger concurrentViewers;

        public BigInteger getConcurrentViewers() {
            return concurrentViewers;
        }
    }
}
