/*
 * Requests runtime permissions through TedPermission, one group for camera streaming and one for
 * location, each reporting the result to the given listener and showing its own denial message.
 */
package com.welrifen.wenbroadcaster.util;

import android.Manifest;
import android.content.Context;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.welrifen.vivider.R;

public class PermissionManager {
    public static void checkCamera(Context context, PermissionListener permissionListener) {

        // check returns at once and the outcome arrives later through permissionListener;
        // INTERNET, the Wi-Fi state permissions and WAKE_LOCK are normal permissions granted at
        // install, so only the others can prompt the user.
        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(R.string.permission_camera_denied)
                .setPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK)
                .check();
    }

    public static void checkGPS(Context context, PermissionListener permissionListener) {

        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(R.string.permission_gps_denied)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }
}
