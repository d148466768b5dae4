/*
 * A Realm model for one server entry: an int primary-key id plus string fields for name, host,
 * port, application, stream, user credentials and a type. DBManager gives each new row the next id
 * above the current maximum and lists rows by id descending.
 */
package com.welrifen.wenbroadcaster.db;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class ServerInfo extends RealmObject {
    /**
     * Realm keys rows on id, so two objects with the same id map to one stored row and
     * insertOrUpdate replaces the older.
     */
    @PrimaryKey
    private int id; // server id

    private String name; // server name

    private String host; // server hostname
    /**
     * Port is stored as text, so no numeric range is enforced here, and toString prints it without
     * quotes.
     */
    private String port; // server port
    private String appName; // server application name
    private String streamName; // server's stream name
    private String userId; // user id
    private String userPw; // password

    @Ignore
    public static final String TYPE_NON = "non";
    @Ignore
    public static final String TYPE_NORMAL = "nomal";
    @Ignore
    public static final String TYPE_YOUTUBE = "youtube";

    private String type;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public ServerInfo() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPw() {
        return userPw;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // the password is masked so it does not end up in logs
        return "ServerInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", appName='" + appName + '\'' +
                ", streamName='" + streamName + '\'' +
                ", userId='" + userId + '\'' +
                ", userPw='" + (userPw == null ? null : "****") + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
