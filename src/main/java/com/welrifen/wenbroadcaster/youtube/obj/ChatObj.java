/*
 * A mutable holder for one chat message and its author's details: the message text, a channel id,
 * a display name, a profile image URL and four role flags. Callers fill it through the setters and
 * read it back through the getters, and toString prints every field for logging. No field is
 * checked or derived from another, so the object holds whatever was last set.
 */
package com.welrifen.wenbroadcaster.youtube.obj;

public class ChatObj {

    private String message;
    private String authChannelid;
    private String displayName;
    private String profileImageUrl;
    /**
     * Each of the four flags stays false until its setter is called, so an object filled from a
     * source without role data reports none of these roles.
     */
    private boolean isVerified;
    private boolean isChatOwner;
    private boolean isChatSponsor;
    private boolean isChatModerator;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthChannelid() {
        return authChannelid;
    }

    public void setAuthChannelid(String authChannelid) {
        this.authChannelid = authChannelid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isChatOwner() {
        return isChatOwner;
    }

    public void setChatOwner(boolean chatOwner) {
        isChatOwner = chatOwner;
    }

    public boolean isChatSponsor() {
        return isChatSponsor;
    }

    public void setChatSponsor(boolean chatSponsor) {
        isChatSponsor = chatSponsor;
    }

    public boolean isChatModerator() {
        return isChatModerator;
    }

    public void setChatModerator(boolean chatModerator) {
        isChatModerator = chatModerator;
    }

    @Override
    public String toString() {
        // String fields are printed inside single quotes, and an unset one prints as 'null'
        // because Java string concatenation turns null into that text.
        return "ChatObj{" +
                "message='" + message + '\'' +
                ", authChannelid='" + authChannelid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", isVerified=" + isVerified +
                ", isChatOwner=" + isChatOwner +
                ", isChatSponsor=" + isChatSponsor +
                ", isChatModerator=" + isChatModerator +
                '}';
    }
}
