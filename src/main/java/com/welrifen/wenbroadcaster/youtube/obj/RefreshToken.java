package com.welrifen.wenbroadcaster.youtube.obj;

/**
 * Reply of the OAuth token endpoint to a refresh: a new access token only.
 */
public class RefreshToken {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
