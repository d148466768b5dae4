/*
 * Runs the launch screen and picks where to go next. On create it resets the stream state, reads
 * optional ip, sport, cport and pin query parameters from a VIEW intent, and checks the required
 * runtime permissions. If none are missing it builds the screen at once. Otherwise the permission
 * result decides: the pro build shows the screen, the basic build goes straight to the camera
 * screen, and any denial finishes. On the screen, two toggle widgets write the device-connect
 * preference, and the start button opens the gimbal connect screen or the camera screen according
 * to it. When all four connection fields are set, the choice is skipped and they are passed to the
 * camera screen.
 */
package com.welrifen.wenbroadcaster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.ui.toggle.MultiToggleButton;
import com.welrifen.wenbroadcaster.ui.toggle.ToggleButton;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.WBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewStartActivity extends AppCompatActivity {
    public static final String TAG = NewStartActivity.class.getSimpleName();

    private View btnStart;
    /**
     * Filled only from a VIEW intent's query parameters; each stays null when its parameter is
     * absent, and all four must be non-null to count as a direct launch.
     */
    String ip = null;
    String sport = null;
    String cport = null;
    String pin = null;

    /**
     * Second selector for the device-connect preference, shown alongside the ToggleSwitch; the two
     * are set up independently in initView.
     */
    private MultiToggleButton mtb;

    //start screen에서 필요한 permission 목록
    private static final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };
    private final int SLEEP_TIME = 3000;
    /**
     * Collects the denied permissions in checkAndRequestPermissions, then shrinks as grants come
     * back in onRequestPermissionsResult; an empty list means everything is granted.
     */
    private List<String> missingPermission = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult so that only this request's grants are removed from
     * missingPermission.
     */
    private static final int REQUEST_PERMISSION_CODE = 1002;


    private View pcLink;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_start_activity);
        WBUtil.isFirst = true;

        // Marks streaming as stopped before the user can start a new session from this screen.
        OptionHelper.setStreamStatus(false);
        Mjpeg.toStream();

        // The basic build hides the middle and bottom sections, leaving only the parts of the
        // layout that need no device choice.
        if (!WNBApplication.isPro()) {
            //기본 버전
            findViewById(R.id.nsa_mid).setVisibility(View.GONE);
            findViewById(R.id.nsa_bot).setVisibility(View.GONE);
        }


        //만약 Launch_activity로
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a VIEW intent carries connection data; a normal launcher start leaves all four
        // fields null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                ip = data.getQueryParameter("ip");
                sport = data.getQueryParameter("sport");
                cport = data.getQueryParameter("cport");
                pin = data.getQueryParameter("pin");
                // The pin is read but left out of the log.
                Log.d(TAG, String.valueOf(ip));
                Log.d(TAG, String.valueOf(sport));
                Log.d(TAG, String.valueOf(cport));

            }
        }
        // Only logs whether the database file exists; the result changes nothing else here.
        File f = new File("/data/data/com.welrifen.vivider/files/default.realm");
        if (f.exists()) {
            RyudLog.append("Realm", "DB is exist");
        } else {
            RyudLog.append("Realm", "DB is not exist");
        }

        /** check Permission code. begin **/
        checkAndRequestPermissions();


    }

    /**
     * start screen was loaded
     */
    void initView() {
        btnStart = findViewById(R.id.nsa_start);
        ToggleSwitch ts = findViewById(R.id.nsa_toggle);
        ts.setActiveBgColor(getResources().getColor(R.color.point_color));
        ts.setActiveTextColor(getResources().getColor(com.welrifen.vivcam.R.color.white));
        ArrayList<String> tags = new ArrayList<>();
        tags.add(getString(R.string.yes));
        tags.add(getString(R.string.no));
        ts.setLabels(tags);
        // The ToggleSwitch shows position 0 ("yes") when the preference is DEVICE_CONNECT_YES, and
        // position 1 otherwise.
        if (OptionHelper.getDeviceConnect() == OptionHelper.DEVICE_CONNECT_YES) {
            Log.d(TAG, "DEVICE_CONNECT_YES");
            ts.setCheckedTogglePosition(0);
        } else {
            Log.d(TAG, "DEVICE_CONNECT_NO");
            ts.setCheckedTogglePosition(1);
        }
        ts.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                Log.d(TAG, position + " - " + isChecked);
                // Unchecking also fires this listener, so only the newly checked side is saved,
                // and its position is stored as the preference value itself.
                if (isChecked)
                    OptionHelper.setInt(OptionHelper.PREF_DEVICE_CONNECT, position);
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, OptionHelper.getDeviceConnect() + "");
                // The preference is read at click time, so the last toggle change made with either
                // widget decides the route.
                if (OptionHelper.getDeviceConnect() == OptionHelper.DEVICE_CONNECT_YES) {
                    startDeviceConnectActivity();
                } else {
                    startCameraActivity();
                }
            }
        });
        mtb = findViewById(R.id.nsa_mtb);

        // The MultiToggleButton uses the opposite order to the ToggleSwitch: index 1 means
        // connect, index 0 means no connect.
        int pos = OptionHelper.getDeviceConnect() == OptionHelper.DEVICE_CONNECT_YES ? 1 : 0;
        mtb.toggleItemSelection(pos);
        mtb.setItemHeight(35);
        mtb.setItemTextSize(15);
        mtb.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View view, int position, String valueString, boolean isSelected) {
                // Only selection events change the preference; positions other than 0 and 1 are
                // ignored.
                if (isSelected) {
                    switch (position) {
                        case 0:
                            OptionHelper.setInt(OptionHelper.PREF_DEVICE_CONNECT, OptionHelper.DEVICE_CONNECT_NO);
                            break;
                        case 1:
                            OptionHelper.setInt(OptionHelper.PREF_DEVICE_CONNECT, OptionHelper.DEVICE_CONNECT_YES);
                            break;
                    }
                }
            }
        });

        //만약 Launch_activity로
        if (ip != null && sport != null && cport != null && pin != null) {
            // Placed after the toggle setup, so a direct launch sets up the widgets and then
            // leaves for the camera screen immediately.
            startCameraActivity();
        }

        /***** Link *****/
        pcLink = findViewById(R.id.viv_pc_link);
        pcLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://community.example/guide/19"));
                startActivity(intent);
            }
        });
        ((TextView) pcLink).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // result, and every granted name is removed from the list.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) missingPermission.remove(permissions[i]);
            }
        }
        // Runs for any request code. If a grant is still missing, the app finishes; it does not
        // ask again.
        if (missingPermission.isEmpty()) {
            if (WNBApplication.isPro()) {
                initView();
            } else {
                startCameraActivity();
            }
        } else {
            finishApp();
        }
    }


    /*****************    check permission ----- start ************************/
    void checkAndRequestPermissions() {
        for (String permission : REQUIRED_PERMISSION_LIST) {
            // Only permissions not granted yet are added, so when all are granted nothing is
            // requested and the screen is built right away.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(permission);
            }
        }
        if (missingPermission.isEmpty()) {
            initView();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    missingPermission.toArray(new String[missingPermission.size()]),
                    REQUEST_PERMISSION_CODE);

        }
    }
    /*****************    check permission ----- end *************/

    /*****************   start activity ----- start *************/

    void startCameraActivity() {
        // Data is initialised before either next screen starts; startDeviceConnectActivity does
        // the same.
        WBUtil.initDatas();
        Intent i = new Intent(this, NewCameraActivity.class);
        //만약 Launch_Activity로
        if (ip != null && sport != null && cport != null && pin != null) {
            Bundle b = new Bundle();
            b.putString("ip", ip);
            b.putString("sport", sport);
            b.putString("cport", cport);
            b.putString("pin", pin);
            i.putExtras(b);
        }

        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from the camera screen does
        // not return here.
        finishApp();
    }

    void startDeviceConnectActivity() {
        WBUtil.initDatas();
        Intent i = new Intent(this, NewGimbalConnectActivity.class);
        startActivity(i);
        finishApp();
    }


    /*****************   start activity ----- end *************/

    void finishApp() {
        // Logs under the Permission tag on every call, including after a normal hand-off to
        // another screen.
        RyudLog.append("Permission", "isDenied");
        finish();
    }
}
