/*
 * Reads and writes boolean user settings in one private SharedPreferences file named by PREF_NAME,
 * looking that file up again through the given Context on every call.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 별도로 지정하는 사용자의 설정 값을 저장.
 */
public class AppDefaultSP {
    private static final String PREF_NAME = "DEFAULT_PREF";
    public static final String PREF_KEY_CAM_FACING = "FACING"; // True : 전면 / False : 후면

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before setBoolean returns and an
        // immediate getBoolean sees it.
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getPreferences(context).getBoolean(key, false);
    }
}
