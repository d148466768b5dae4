/*
 * Wraps a DJI Bluetooth device as a gimbal entry with a type code, a display name prefixed with
 * "[DJI] " and the device address. Equality uses only name and address, which BluetoothAdapter
 * relies on for its duplicate checks and list comparison.
 */
package com.welrifen.wenbroadcaster.gimbal;

import android.util.Log;

import androidx.annotation.Nullable;

import dji.sdk.sdkmanager.BluetoothDevice;

public class GimbalDevice {
    public static final int TYPE_DJI = 1000;
    public static final int TYPE_PIVO = 1001;
    private int type;

    private BluetoothDevice dji;

    private String name;
    private String address;

    public int getType() {
        return type;
    }

    public BluetoothDevice getDji() {
        return dji;
    }

    /**
     * Sets type, name and address together from the DJI device and returns this, so new
     * GimbalDevice().setDji(dev) builds a ready entry.
     */
    public GimbalDevice setDji(BluetoothDevice dji) {
        this.type = TYPE_DJI;
        this.dji = dji;
        this.name = "[DJI] " + dji.getName();
        this.address = dji.getAddress();

        Log.d("NewGim", "setDji - " + toString());

        return this;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * type and the wrapped DJI object are ignored, so two entries with the same name and address
     * are equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof GimbalDevice)) return false;

        if (this.name.equals(((GimbalDevice) obj).getName()) && this.address.equals(((GimbalDevice) obj).getAddress())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "GimbalDevice{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
