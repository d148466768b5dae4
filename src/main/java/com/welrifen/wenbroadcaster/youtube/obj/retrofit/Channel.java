package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a YouTube Data API v3 channels list response (part snippet).
 */
public class Channel {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String id;
        private Snippet snippet;

        public String getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    public static class Snippet {
        private String title;
        @SerializedName("thumbnails")
        private Thumbnails thumbnail;

        public String getTitle() {
            return title;
        }

        public Thumbnails getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * The thumbnails map of a snippet; only its "default" size is read.
     */
    public static class Thumbnails {
        @SerializedName("default")
        private Thumbnail _default;

        public Thumbnail getDefault() {
            return _default;
        }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
