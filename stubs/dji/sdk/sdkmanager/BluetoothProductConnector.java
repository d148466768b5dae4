/*
 * Search, stop and connect finish at once with no Bluetooth traffic, unlike the SDK's radio scan,
 * so a search gives one onUpdate from the property instead of updates as gimbals are found.
 */
package dji.sdk.sdkmanager;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.products.HandHeld;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DJI Mobile SDK Bluetooth connector. The gimbals in range are named by the
 * system property dji.gimbals ("Name@AA:BB:CC:DD:EE:FF,Name2@..."; none when unset). Callbacks
 * arrive on the main thread, as the callers touch views in them.
 */
public class BluetoothProductConnector {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DJISDKManager manager;
    private volatile BluetoothDevicesListCallback listCallback;
    private volatile boolean searching;

    public interface BluetoothDevicesListCallback {
        void onUpdate(@NonNull List<BluetoothDevice> list);
    }

    BluetoothProductConnector(DJISDKManager manager) {
        this.manager = manager;
    }

    static List<BluetoothDevice> devicesInRange() {
        List<BluetoothDevice> list = new ArrayList<>();
        for (String entry : System.getProperty("dji.gimbals", "").split(",")) {
            int at = entry.lastIndexOf('@');
            if (at > 0)
                list.add(new BluetoothDevice(entry.substring(0, at).trim(), entry.substring(at + 1).trim()));
        }
        return list;
    }

    public void setBluetoothDevicesListCallback(BluetoothDevicesListCallback callback) {
        listCallback = callback;
        if (searching && callback != null)
            reportDevices();
    }

    public void searchBluetoothProducts(CommonCallbacks.CompletionCallback callback) {
        searching = true;
        complete(callback, null);
        reportDevices();
    }

    public void stopSearchBluetoothProducts(CommonCallbacks.CompletionCallback callback) {
        searching = false;
        complete(callback, null);
    }

    /** Succeeds for a device in range: its handheld product and gimbal become connected. */
    public void connect(BluetoothDevice device, CommonCallbacks.CompletionCallback callback) {
        for (BluetoothDevice d : devicesInRange()) {
            if (device != null && d.getAddress().equalsIgnoreCase(device.getAddress())) {
                // The model is always OSMO_MOBILE_2 here, whichever address matched, whereas the
                // SDK reports the gimbal that actually connected.
                manager.setProduct(new HandHeld(Model.OSMO_MOBILE_2));
                complete(callback, null);
                return;
            }
        }
        complete(callback, new DJIError("Bluetooth device not found: " + device));
    }

    public void disconnect(CommonCallbacks.CompletionCallback callback) {
        manager.setProduct(null);
        complete(callback, null);
    }

    private void reportDevices() {
        final List<BluetoothDevice> list = devicesInRange();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothDevicesListCallback callback = listCallback;
                if (callback != null)
                    callback.onUpdate(list);
            }
        });
    }

    private void complete(final CommonCallbacks.CompletionCallback callback, final DJIError error) {
        if (callback == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error);
            }
        });
    }
}
