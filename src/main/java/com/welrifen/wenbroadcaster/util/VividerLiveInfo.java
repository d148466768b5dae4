package com.welrifen.wenbroadcaster.util;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "live" list: server name, RTMP url, stream key and the url shown for it.
 */
public class VividerLiveInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("key")
    private String key;
    @SerializedName("turl")
    private String turl;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getTurl() {
        return turl;
    }

    @Override
    public String toString() {
        return "VividerLiveInfo{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", key='" + key + '\'' +
                ", turl='" + turl + '\'' +
                '}';
    }
}
