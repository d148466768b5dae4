package com.welrifen.vivcam.pair;

import android.app.Activity;
import android.util.Log;

import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;

import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SSDP discovery: sends the M-SEARCH message to ip:port over UDP, collects the LOCATION of every
 * answer for SEARCH_TIME ms, and reads each location's device description into a VivDevice.
 * Networking runs on its own thread; the listener is called on the UI thread. Only one search runs
 * at a time, and a stopped search reports nothing more.
 */
public class VivDiscovery {
    static final String TAG = "VivDiscovery";

    /**
     * How long answers are collected, in milliseconds.
     */
    static final int SEARCH_TIME = 5000;

    public interface OnDiscoveryListener {
        void OnStart();

        void OnFoundNewDevice(VivDevice device);

        void OnFinish(HashSet<VivDevice> devices);

        void OnError(Exception e);
    }

    private static Search current = null;

    /**
     * query is the whole M-SEARCH message. A running search is stopped first.
     */
    public static synchronized void discoveryDevices(Activity activity, OnDiscoveryListener listener, String query, String ip, int port) {
        discoveryStop();
        current = new Search(activity, listener, query, ip, port);
        new Thread(current, TAG).start();
    }

    public static synchronized void discoveryStop() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    static class Search implements Runnable {
        final Activity activity;
        final OnDiscoveryListener listener;
        final String query;
        final String ip;
        final int port;
        volatile boolean stopped = false;
        DatagramSocket socket;

        Search(Activity activity, OnDiscoveryListener listener, String query, String ip, int port) {
            this.activity = activity;
            this.listener = listener;
            this.query = query;
            this.ip = ip;
            this.port = port;
        }

        synchronized void stop() {
            stopped = true;
            // Closing the socket ends a receive that is waiting.
            if (socket != null) {
                socket.close();
            }
        }

        synchronized DatagramSocket open() throws IOException {
            if (stopped) throw new IOException("stopped");
            socket = new DatagramSocket();
            return socket;
        }

        /**
         * Runs r on the UI thread unless this search was stopped in the meantime.
         */
        void deliver(Runnable r) {
            activity.runOnUiThread(() -> {
                if (!stopped) r.run();
            });
        }

        @Override
        public void run() {
            deliver(listener::OnStart);
            HashSet<String> locations = new HashSet<>();
            HashSet<VivDevice> devices = new HashSet<>();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();

            try {
                DatagramSocket sock = open();
                byte[] msg = query.getBytes("UTF-8");
                sock.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(ip), port));

                long end = System.currentTimeMillis() + SEARCH_TIME;
                byte[] buf = new byte[2048];
                while (!stopped) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) break;
                    sock.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        sock.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String location = getLocation(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
                    if (location == null || !locations.add(location)) continue;

                    VivDevice device = readDevice(client, location);
                    if (device != null && devices.add(device)) {
                        deliver(() -> listener.OnFoundNewDevice(device));
                    }
                }
                deliver(() -> listener.OnFinish(devices));
            } catch (Exception e) {
                Log.d(TAG, "discovery - " + e);
                deliver(() -> listener.OnError(e));
            } finally {
                if (socket != null) socket.close();
            }
        }
    }

    /**
     * The value of the LOCATION header of an SSDP answer, or null when there is none.
     */
    static String getLocation(String answer) {
        for (String line : answer.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION")) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Fetches and parses one device description. A description without URLBase takes the
     * scheme, host and port of its location. Null when it cannot be read.
     */
    static VivDevice readDevice(OkHttpClient client, String location) {
        try (Response response = client.newCall(new Request.Builder().url(location).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;

            GsonXml gson = new GsonXmlBuilder().setXmlParserCreator(() -> {
                try {
                    return XmlPullParserFactory.newInstance().newPullParser();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                }
            }).create();
            VivDevice device = gson.fromXml(response.body().string(), VivDevice.class);

            if (device != null && (device.URLBase == null || device.URLBase.trim().isEmpty())) {
                device.URLBase = HttpUrl.get(location).resolve("/").toString();
            }
            return device;
        } catch (Exception e) {
            Log.d(TAG, "readDevice " + location + " - " + e);
            return null;
        }
    }
}
