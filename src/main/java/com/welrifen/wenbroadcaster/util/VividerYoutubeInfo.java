/*
 * Gson model whose one field maps the JSON key "live" to a list of VividerLiveInfo, left null when
 * the key is absent.
 */
package com.welrifen.wenbroadcaster.util;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VividerYoutubeInfo {
    @SerializedName("live")
    private ArrayList<VividerLiveInfo> live;

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<VividerLiveInfo> getLive() {
        return live;
    }

    public void setLive(ArrayList<VividerLiveInfo> live) {
        this.live = live;
    }

    @Override
    public String toString() {
        return "VividerYoutubeInfo{" +
                "live=" + live +
                '}';
    }
}
