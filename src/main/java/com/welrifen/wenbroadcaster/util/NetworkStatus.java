/*
 * Static helpers for Wi-Fi state: whether the active network is Wi-Fi, registering and removing a
 * callback limited to Wi-Fi networks, and reading the Wi-Fi IPv4 address and SSID from
 * WifiManager.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;

public class NetworkStatus {
    public static final int TYPE_NOT_CONNECTED = -1000;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static boolean checkWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only the active network counts: with no network, or with another transport active, it
        // returns false.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);

        // The request allows only Wi-Fi transport, so the callback hears about Wi-Fi networks
        // alone; pass the same callback object to unregisterNetworkCallback to stop it.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        manager.registerNetworkCallback(request, callback);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);

        manager.unregisterNetworkCallback(callback);
    }

    public static String getWifiIp(Context context)
    {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int ipAddress = wm.getConnectionInfo().getIpAddress();
        // getIpAddress packs the first octet in the low byte; on little-endian devices reversing
        // moves it to the top and toByteArray then yields big-endian bytes, e.g. 0x0A00A8C0
        // becomes 0xC0A8000A, bytes C0 A8 00 0A, giving 192.168.0.10.
        ipAddress = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ipAddress) : ipAddress;
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        String ip=null;
        // With no address the int is 0, toByteArray yields one byte, getByAddress rejects it, and
        // null is returned.
        try {
            ip = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ip;
    }

    public static String getConnectedWiFiSSID(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Returned as the platform gives it, so a UTF-8 name comes wrapped in double quotes.
        return info.getSSID();
    }
}
