package com.welrifen.wenbroadcaster;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;
import com.welrifen.wenbroadcaster.bus.obj.PrefInt;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.view.BluetoothListFragment;

import dji.sdk.sdkmanager.BluetoothDevice;
import dji.sdk.sdkmanager.BluetoothProductConnector;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gimbal connection screen, shown before the camera when "DEVICE CONNET" is 0. It hosts
 * BluetoothListFragment, which searches, connects and posts 10000 once a gimbal is connected; the
 * camera screen follows then.
 */
public class NewGimbalConnectActivity extends AppCompatActivity {
    private static final String TAG = NewGimbalConnectActivity.class.getSimpleName();

    private BluetoothListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        listFragment = new BluetoothListFragment();
        getSupportFragmentManager().beginTransaction().replace(container.getId(), listFragment).commitNow();

        BusProvider.getInstance().register(this);
        listFragment.searchDevice();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The fragment's own list callback only logs. Once its search has started (PrefInt
     * "BLUETOORH"), this screen takes the list callback over and hands the found gimbals to it.
     */
    @Subscribe
    public void onSearchStarted(PrefInt pref) {
        if ("BLUETOORH".equals(pref.getId())) {
            DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(devicesListCallback);
        }
    }

    /**
     * 10000 means the selected gimbal is connected.
     */
    @Subscribe
    public void onEvent(Integer code) {
        if (code == 10000) {
            startActivity(new Intent(this, NewCameraActivity.class));
            finish();
        }
    }

    BluetoothProductConnector.BluetoothDevicesListCallback devicesListCallback = new BluetoothProductConnector.BluetoothDevicesListCallback() {
        @Override
        public void onUpdate(@NonNull List<BluetoothDevice> bluetoothDevices) {
            Log.d(TAG, "update - " + bluetoothDevices.size());
            List<GimbalDevice> devices = new ArrayList<>();
            for (BluetoothDevice d : bluetoothDevices) {
                devices.add(new GimbalDevice().setDji(d));
            }
            listFragment.setDevices(devices);
        }
    };
}
