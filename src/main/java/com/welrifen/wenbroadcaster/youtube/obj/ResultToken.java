package com.welrifen.wenbroadcaster.youtube.obj;

/**
 * Reply of the OAuth token endpoint to an authorization code exchange.
 */
public class ResultToken {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
