/*
 * Gson maps one page of a liveChatMessages list reply onto these classes. Each Item pairs a
 * snippet, holding the shown text and the author's channel id, with authorDetails, holding the
 * author's name, picture URL and role flags. nextPageToken is the token a caller sends to fetch
 * the following page.
 */
package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import java.util.List;

/**
 * Gson model of a YouTube Data API v3 liveChatMessages list response (parts snippet,
 * authorDetails).
 */
public class LiveChatMessages {
    /**
     * Null when the reply has no nextPageToken key, since Gson leaves missing fields at their
     * defaults.
     */
    private String nextPageToken;
    private List<Item> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private Snippet snippet;
        private AuthorDetails authorDetails;

        public Snippet getSnippet() {
            return snippet;
        }

        public AuthorDetails getAuthorDetails() {
            return authorDetails;
        }
    }

    public static class Snippet {
        private String authorChannelId;
        private String displayMessage;

        public String getAuthorChannelId() {
            return authorChannelId;
        }

        public String getDisplayMessage() {
            return displayMessage;
        }
    }

    public static class AuthorDetails {
        private String displayName;
        private String profileImageUrl;
        /**
         * These four flags take the keys isVerified, isChatOwner, isChatSponsor and
         * isChatModerator by field name; any key missing from a reply leaves its flag false.
         */
        private boolean isVerified;
        private boolean isChatOwner;
        private boolean isChatSponsor;
        private boolean isChatModerator;

        public String getDisplayName() {
            return displayName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public boolean getIsVerified() {
            return isVerified;
        }

        public boolean getIsChatOwner() {
            return isChatOwner;
        }

        public boolean getIsChatSponsor() {
            return isChatSponsor;
        }

        public boolean getIsChatModerator() {
            return isChatModerator;
        }
    }
}
