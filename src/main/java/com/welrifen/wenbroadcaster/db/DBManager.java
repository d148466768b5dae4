/*
 * Static helpers over the default Realm for the ServerInfo and History tables, plus one-time
 * seeding of sample server settings. Each call fetches Realm.getDefaultInstance() and runs its
 * read or write inside its own beginTransaction/commitTransaction pair, so no two methods share a
 * transaction. History writes happen only when WBUtil.getBroadURL returns null or an empty string
 * for the entry's name.
 */
package com.welrifen.wenbroadcaster.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.WBUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class DBManager {

    /**
     * Takes the current maximum id plus one, so ids 0, 3 and 4 give 5 and an empty table gives 0,
     * then stores the row through insertOrUpdate in a second transaction.
     */
    public static void insertServerInfo(ServerInfo serverInfo) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Number maxId = realm.where(ServerInfo.class).max("id");
        int nextId;
        if(maxId == null) {
            nextId = 0;
        }
        else {
            nextId = maxId.intValue() + 1;
        }
        realm.commitTransaction();

        serverInfo.setId(nextId);
        RyudLog.append("InsertServerInfo", serverInfo.toString());

        // Because id is the primary key, insertOrUpdate replaces any row already holding nextId
        // instead of adding a second one.
        insertOrUpdate(serverInfo);
    }

    public static void insertOrUpdate(RealmObject obj) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(obj);
        RyudLog.append("InsertOrUpdate", obj.toString());
        realm.commitTransaction();
    }


    public static void removeServerInfo(ServerInfo serverInfo) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ServerInfo deleteItem = realm.where(ServerInfo.class).equalTo("id", serverInfo.getId()).findFirst();
        deleteItem.deleteFromRealm();
        realm.commitTransaction();

    }

    /**
     * Returns rows highest id first; since insertServerInfo hands out rising ids, the most
     * recently added server comes first.
     */
    public static ArrayList<ServerInfo> getServerInfoList() {
        ArrayList<ServerInfo> selectedList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<ServerInfo> results = realm.where(ServerInfo.class).findAll();
        results = results.sort("id", Sort.DESCENDING);
        for(int i=0; i < results.size(); i++) {
            selectedList.add(results.get(i));
            RyudLog.append("List", selectedList.get(i).toString());
        }
        realm.commitTransaction();
        return selectedList;
    }


    public static ArrayList<History> getHistoryList() {
        ArrayList<History> selectedList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<History> results = realm.where(History.class).findAll();
        results = results.sort("date", Sort.DESCENDING);

        // Stored entries come newest date first, and the entries from WBUtil.getTestList are
        // appended after them, so they always follow the stored ones.
        for (History res : results){
            selectedList.add(res);
        }
        realm.commitTransaction();


        selectedList.addAll(WBUtil.getTestList());
        return selectedList;
    }

    public static void removeHistory(History history) {

        RyudLog.append("REALM", "REMOVE - " + history);
        // getHistory runs its own transaction to confirm the name exists before this one deletes
        // it, so a name with no row is ignored.
        if(getHistory(history.getName()) != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            History deleteItem = realm.where(History.class).equalTo("name", history.getName()).findFirst();
            deleteItem.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * insertOrUpdate keys on name, so saving an existing name replaces that entry.
     */
    public static void insertHistory(History history) {
        if(WBUtil.getBroadURL(history.getName()) == null || WBUtil.getBroadURL(history.getName()).equals("") )
            insertOrUpdate(history);
    }

    public static void updateHistory(History history) {
        if(WBUtil.getBroadURL(history.getName()) == null || WBUtil.getBroadURL(history.getName()).equals("") ) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            // Stamping the current time moves the entry to the top of getHistoryList, which sorts
            // by date descending.
            history.setDate(System.currentTimeMillis());
            realm.insertOrUpdate(history);
            realm.commitTransaction();
        }
    }

    /**
     * Sets sample to 1 in the "init" preferences and, when OptionHelper holds no server name,
     * fills name, stream key and URL from the test string resources; a name already set leaves all
     * three untouched.
     */
    public static void insertSample(Context context) {
        SharedPreferences pref = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        pref.getInt("sample", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("sample",1);
        editor.commit();

        if(OptionHelper.getServerName().equals("")) {
            OptionHelper.setServerName(context.getResources().getString(R.string.test_name));
            OptionHelper.setStreamKey(context.getResources().getString(R.string.test_key));
            OptionHelper.setServerURL(context.getResources().getString(R.string.test_url));

        }
    }

    /**
     * name is the primary key, so at most one row matches; returns null when none does.
     */
    public static History getHistory(String name) {
        RyudLog.append("REALM", "SELECT ONE - name = " + name);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        History history = realm.where(History.class).equalTo("name", name).findFirst();
        realm.commitTransaction();
        return history;
    }
}
