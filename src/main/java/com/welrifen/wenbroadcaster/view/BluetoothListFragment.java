/*
 * A fragment that shows gimbal devices in a list, searches for DJI Bluetooth products through the
 * DJI SDK connector, and connects to the device picked in the list. The retry button runs
 * searchDevice, and a search that fails to start reschedules itself through eventHandler once a
 * second. setDevices fills the adapter from any thread. The connect button starts the ripple and
 * locks itself, then passes this fragment as the connect callback, so onResult either hands the
 * device to WNBApplication and posts a bus event, or shows the error and unlocks the button.
 * onDestroyView cancels pending retries and clears the list callback.
 */
package com.welrifen.wenbroadcaster.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skyfishjy.library.RippleBackground;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.bus.obj.PrefInt;
import com.welrifen.wenbroadcaster.gimbal.BluetoothAdapter;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.RyudUtil;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.BluetoothDevice;
import dji.sdk.sdkmanager.BluetoothProductConnector;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;

/**
 * Implementing CompletionCallback lets clickConnect pass the fragment itself to the connector, so
 * the connect result arrives in onResult below.
 */
public class BluetoothListFragment extends Fragment implements CommonCallbacks.CompletionCallback {
    private static final String TAG = BluetoothListFragment.class.getSimpleName();

    /**
     * Handed to the adapter in onCreateView together with onSelectedItemListener; results
     * delivered to it change nothing here.
     */
    CommonCallbacks.CompletionCallback completionCallback = new CommonCallbacks.CompletionCallback() {
        @Override
        public void onResult(DJIError djiError) {

        }
    };

    BluetoothAdapter.OnSelectedItemListener onSelectedItemListener = new BluetoothAdapter.OnSelectedItemListener() {
        @Override
        public void onSelectedItem(GimbalDevice device) {
        }
    };

    /**
     * These view fields are assigned only in onCreateView. Before that adapter is null, so
     * setDevices ends in its catch block and clickConnect would throw a NullPointerException.
     */
    RecyclerView recyclerView;
    BluetoothAdapter adapter;
    View btnRetry, btnConnect;
    RippleBackground rb;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.new_bluetooth_list, container, false);
        recyclerView = view.findViewById(R.id.nol_rc);
        adapter = new BluetoothAdapter(completionCallback, onSelectedItemListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        btnRetry = view.findViewById(R.id.nbl_retry);
        btnConnect = view.findViewById(R.id.nbl_conect);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDevice();
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickConnect();
            }
        });

        // The ripple runs from a connect click until a failed result stops it.
        rb = view.findViewById(R.id.nol_iv);

        return view;
    }

    /**
     * update runs on the calling thread, and only the change notification is posted to the UI
     * thread. A null adapter, or a null activity once the fragment is detached, throws inside the
     * try, and the exception is printed rather than passed to the caller.
     */
    public void setDevices(List<GimbalDevice> bluetoothDevices) {
        try {
            adapter.update(bluetoothDevices);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchDevice() {
        try {
            // The two steps sit in separate try blocks, so a failure to register the list callback
            // still lets the search start.
            DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(bluetoothDevicesListCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DJISDKManager.getInstance().getBluetoothProductConnector().searchBluetoothProducts(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if(djiError == null) {
                        RyudLog.append(TAG, "DJI_SEARCH_BLUETOOTH START");
                        // Posts a PrefInt with key "BLUETOORH" and value 0 to bus subscribers once
                        // the search has started.
                        BusProvider.getInstance().post(new PrefInt("BLUETOORH", 0));
                    }else{
                        // retry the search after a second
                        RyudLog.append(TAG,"DJI_SEARCH_BLUETOOTH START FAIL - "+djiError.getDescription());
                        // Each failed start schedules another attempt, so attempts repeat every
                        // second until one starts or onDestroyView removes the pending message.
                        eventHandler.sendEmptyMessageDelayed(SEARCH_BLUETOOTH,1000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickConnect() {
        // With no selected device the click does nothing, and the button stays clickable.
        if(adapter.getSelectedDevice()!=null) {
            rb.startRippleAnimation();
            btnConnect.setClickable(false);
            // Only TYPE_DJI issues a connect. For any other type the button stays unclickable and
            // the ripple keeps running.
            switch (adapter.getSelectedDevice().getType()) {
                case GimbalDevice.TYPE_DJI:
                    // The result comes back in this fragment's onResult, possibly on a thread
                    // other than the UI thread.
                    DJISDKManager.getInstance().getBluetoothProductConnector().connect(adapter.getSelectedDevice().getDji(), this);
                    break;
            }
        }
    }

    /**
     * What-code for the retry message; this 1000 is unrelated to the 1000 ms delay used when it is
     * sent.
     */
    final int SEARCH_BLUETOOTH = 1000;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment, and searchDevice runs on that thread on each retry.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_BLUETOOTH:
                    searchDevice();
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Pending retries are removed first; a retry that ran later would register
            // bluetoothDevicesListCallback again on a fragment whose view is gone.
            eventHandler.removeMessages(SEARCH_BLUETOOTH);
            DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list that arrives here is only logged; the shown list changes only through setDevices.
     */
    BluetoothProductConnector.BluetoothDevicesListCallback bluetoothDevicesListCallback = new BluetoothProductConnector.BluetoothDevicesListCallback() {
        @Override
        public void onUpdate(@NonNull List<BluetoothDevice> bluetoothDevices) {
            Log.d(TAG, "update - "+bluetoothDevices.toString());
        }
    };

    @Override
    public void onResult(DJIError djiError) {
        // On success the ripple keeps running and the connect button stays unclickable.
        if(djiError == null){
            //connect success
            Log.d(TAG, "DJI CONNECT SUCCESS");
                    // The device is read from the adapter when the result arrives, so the current
                    // selection is passed, which may differ from the one that was clicked. Integer
                    // 10000 goes to bus subscribers.
                    WNBApplication.connectDevice(adapter.getSelectedDevice());
                    BusProvider.getInstance().post(new Integer(10000));
        }else{
            Log.d(TAG, "DJI CONNECT FAIL - "+djiError.getDescription());
            // The toast, the ripple and the clickable flag are handled on the UI thread because
            // this callback may come from another thread; the button's post needs no activity, so
            // a result that comes after the screen is left does nothing.
            btnConnect.post(new Runnable() {
                @Override
                public void run() {
                    RyudUtil.simpleToast(WNBApplication.getContext(), djiError.getDescription());
                    rb.stopRippleAnimation();
                    btnConnect.setClickable(true);
                }
            });
        }
    }
}
