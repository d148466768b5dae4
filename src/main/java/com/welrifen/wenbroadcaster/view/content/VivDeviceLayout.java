/*
 * Lists devices found by network discovery and starts pairing with the one the user selects. The
 * start button begins discovery only when Wi-Fi is on. startDiscovery clears the list, stops any
 * discovery already running and starts a new one with this view as listener. Results arrive in
 * onFinish, which hands the whole set to the adapter; the other discovery callbacks do nothing. A
 * selected device is passed to the pair service, and the view then either connects with the stored
 * PIN or asks for a new one through a bus event.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivcam.pair.PairRecyclerAdaptor;
import com.welrifen.vivcam.pair.VivDevice;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.NetworkStatus;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wenbroadcaster.view.dialog.PairDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class VivDeviceLayout extends LinearLayout implements View.OnClickListener, PairApiService.OnDiscoveryListener, PairRecyclerAdaptor.DeviceListener {

    RecyclerView rv;
    PairRecyclerAdaptor adaptor;
    View btnBot;

    public VivDeviceLayout(Context context) {
        super(context);
    }

    public VivDeviceLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivDeviceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivDeviceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    @SuppressLint("WrongViewCast")
    public void initUI() {

        btnBot = findViewById(R.id.nsa_start);


        rv = findViewById(R.id.rv_device_list);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adaptor = new PairRecyclerAdaptor();
        adaptor.setDeviceListener(this);
        rv.setAdapter(adaptor);

        btnBot.setOnClickListener(this);


    }

    public void startDiscovery() {
        // Clearing first keeps devices from an earlier run off the screen while the new search
        // runs.
        adaptor.updateDevices(new ArrayList<>());

        // Stopping before starting makes each click begin a fresh discovery.
        WNBApplication.getPairApiService().discoveryDeviceStop();

        WNBApplication.getPairApiService().discoveryDeviceStart(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nsa_start:

                if (NetworkStatus.checkWifi(getContext()))
                    startDiscovery();
                else
                    RyudUtil.simpleToast(getContext(), R.string.wcv_mid_title);
                break;
        }
    }

    @Override
    public void onFinish(HashSet<VivDevice> devices) {
        // The set's iteration order is not defined, so the order shown can differ between runs.
        ArrayList<VivDevice> deviceArrayList = new ArrayList<VivDevice>();

        {
            Iterator<VivDevice> iterator = devices.iterator();

            while(iterator.hasNext()) {
                deviceArrayList.add(iterator.next());
            }
        }

        // Replaces the adapter's whole list, so devices from earlier runs are dropped.
        adaptor.updateDevices(deviceArrayList);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * The list only changes when discovery finishes; devices are not added one by one as they are
     * found.
     */
    @Override
    public void onFoundNewDevice(VivDevice device) {

    }

    @Override
    public void onDeviceSelected(VivDevice device) {
        // The service is told of every selection, whether or not it matches the stored pair.
        WNBApplication.getPairApiService().selectDevice(device);


        Log.d("Discovery", "device - " + device.getURLBase());

        // Only the device whose UDN matches the stored pair UDN gets connect; any other selection
        // posts CHANGE_PIN instead.
        if (device.getUDN().equals(OptionHelper.Default.Pair.getPairUdn())) {

            // Name sent when the phone has no Bluetooth adapter.
            String name = "vivcam app";

            try {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                if (bt != null) {
                    // A null adapter name throws here and lands in the catch below, so connect is
                    // not called and no CHANGE_PAIR is posted.
                    URLEncoder.encode(bt.getName(), "UTF-8");
                    name = bt.getName();
                }
                Log.d("OnUpdatedStreamUrl", "pin - " + OptionHelper.Default.Pair.getPairPin() + "\nname - " + name);

                WNBApplication.getPairApiService().connect(OptionHelper.Default.Pair.getPairPin(), name);
                // CHANGE_PAIR is posted only after connect returns without throwing; a failure is
                // only logged.
                BusProvider.getInstance().post(PairDialog.CHANGE_PAIR);

            } catch (Exception e) {
                Log.d("VivDeviceLayout", "CONNECT FAIL - " + e.getMessage());
                e.printStackTrace();
            }
        } else
            BusProvider.getInstance().post(PairDialog.CHANGE_PIN);
    }

}
