/*
 * A Realm model storing a name, a long date, a url and a key; DBManager.updateHistory sets the
 * date from System.currentTimeMillis and getHistoryList orders entries by it, newest first.
 */
package com.welrifen.wenbroadcaster.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class History extends RealmObject {
    /**
     * As the primary key, name identifies the row: insertOrUpdate with an existing name overwrites
     * it, and getHistory and removeHistory look entries up by it.
     */
    @PrimaryKey
    public String name;

    public long date;
    public String url;

    public String key;

    /**
     * Realm needs a public no-argument constructor to build instances when reading.
     */
    public History() {
    }

    public History(String name, long date, String url, String key) {
        this.name = name;
        this.date = date;
        this.url = url;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // the stream key is masked so it does not end up in logs
        return "History{" +
                "name='" + name + '\'' +
                ", date=" + date +
                ", url='" + url + '\'' +
                ", key='" + (key == null ? null : "****") + '\'' +
                '}';
    }
}
