/*
 * Pairs the phone with a camera over HTTP and keeps the pairing alive. Discovery is handed to
 * VivDiscovery with an SSDP M-SEARCH query, and initRetrofit then points a Retrofit client at the
 * camera; every request method uses the api it builds, so it must run first. A pairing reply is
 * XML that GsonXml maps into the nested VivDevice; that object goes into LiveData, and its
 * presentationURL becomes streamUrl. startPairing then runs a Handler loop that sends alive=1
 * every ALIVE_TIME ms and counts misses, while stopPairing sends alive=0, releases the RTP audio
 * and allows pairing again. The QR path in toPairWithQR also turns streaming on and opens a
 * send-only PCMU audio stream to the camera.
 */
package com.welrifen.vivcam.pair;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioGroup;
import android.net.rtp.AudioStream;
import android.net.rtp.RtpStream;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.welrifen.vivcam.pair.obj.PairInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class PairApiService extends ViewModel {

    static final String TAG = "PairApiService";

    /**
     * ALIVE is the Handler message code for the keep-alive loop, and ALIVE_TIME is the delay in ms
     * between two keep-alive requests.
     */
    private final static int ALIVE = -1000;
    private final static int ALIVE_TIME = 2000;

    /**
     * Carries a pairing status, marked by TYPE_PAIRING_STATUS, as a plain data holder.
     */
    public static class BusEvent {
        public static final int TYPE_PAIRING_STATUS = -201000;
        public int type;
        public boolean isPair;
    }

    /**
     * Stays null until initRetrofit runs, and each request method dereferences it.
     */
    RestApi api;
    String LINE_END = "\r\n";
    /**
     * MX 10 lets responders wait up to 10 s before replying, and ST limits replies to this
     * media-server type. The trailing empty CRLF line ends the header block, as HTTP-style framing
     * requires.
     */
    final String QUERY = "M-SEARCH * HTTP/1.1" + LINE_END
            + "HOST: 239.255.255.250:1900" + LINE_END
            + "MAN: \"ssdp:discover\"" + LINE_END
            + "MX: 10" + LINE_END
            + "ST: urn:welrifen-com:vivcam:MediaServer:1" + LINE_END
            + LINE_END;
    // The system properties vivcam.ssdp.address and vivcam.ssdp.port can point discovery elsewhere.
    final String DEFAULT_IP = System.getProperty("vivcam.ssdp.address", "239.255.255.250");
    /**
     * Integer.getInteger falls back to 1900 when the property is absent or is not a valid integer.
     */
    final int DEFAULT_PORT = Integer.getInteger("vivcam.ssdp.port", 1900);
    /**
     * False while a pairing attempt or session holds the service. Failure paths and stopPairing
     * set it back to true.
     */
    boolean canPair = true;

    /**
     * Both are updated with postValue, which queues the change for the main thread, so a getValue
     * right after a post can still return the old value.
     */
    MutableLiveData<VivDevice> connectedDevice = new MutableLiveData<>();
    MutableLiveData<Boolean> isPaired = new MutableLiveData<>();
    /**
     * The base URL that initRetrofit last set, always ending in "/".
     */
    String host;
    String streamUrl;
    AudioManager audio;
    Context context;
    /**
     * Remembers the mode that setMute last chose, so a group rebuilt in toPairWithQR starts muted
     * or unmuted to match.
     */
    int agMode = AudioGroup.MODE_NORMAL;

    /**
     * Keeps the application context for system services and package info. The initial false is
     * posted, so until the main thread runs it, getValue returns null.
     */
    public PairApiService(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        isPaired.postValue(false);
        canPair = true;
    }

    /**
     * Replaces the activity that discoveryDeviceStart hands to VivDiscovery.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    Activity activity;

    public boolean isCanPair() {
        return canPair;
    }

    public void pairWithQR(PairInfo ci) {
        // Cleared first, so isCanPair reports busy for the whole attempt.
        canPair = false;

        try {
            String endPoint = "http://" + ci.ip + ":" + ci.cport + "/";
            initRetrofit(endPoint);

            String deviceName = "vivcam app";
            // getDefaultAdapter returns null on hardware without Bluetooth; in that case the name
            // stays "vivcam app".
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if(bluetoothAdapter != null) {
                deviceName = URLEncoder.encode(bluetoothAdapter.getName(), "UTF-8");
                deviceName = bluetoothAdapter.getName();
            }

            connect(ci, deviceName);
        } catch (Exception ex) {
            Log.d(TAG, "PairWithQR");
            ex.printStackTrace();
            canPair = true;
        }
    }

    /**
     * The QR pairing that also carries audio. It sends pin, name, port, rno (from udp), pro=0 and
     * the app version. On an exact 200 it parses the device, starts the keep-alive and streaming,
     * and opens RTP audio to ci.rtp4a. Any other outcome posts false, frees canPair and reports
     * SERVER_NOT_CONNECT.
     */
    public void toPairWithQR(PairInfo ci, String port, String udp) {
        canPair = false;

        try {
            String endPoint = "http://" + ci.ip + ":" + ci.cport + "/";

            // Audio is set up once per session, because stopPairing nulls audioGroup and the next
            // call rebuilds it with the saved agMode.
            if(audioGroup == null) {
                audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                Log.d("AUDIO_STREAM", audio.getMode() + "");
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audio.setSpeakerphoneOn(true);
                audioGroup = new CustomAudioGroup(context);
                audioGroup.setMode(agMode);
            }

            initRetrofit(endPoint);

            String deviceName = "vivcam app";
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if(bluetoothAdapter != null) {
                deviceName = URLEncoder.encode(bluetoothAdapter.getName(), "UTF-8");
                deviceName = bluetoothAdapter.getName();
            }

            // getPackageInfo can throw NameNotFoundException; the outer catch handles it and frees
            // canPair.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

            Log.d(TAG, "toPairWithQR - " + ci.toString());

            api.toPairing(ci.pin, deviceName, port, udp
                    , "0", versionName )
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                Log.d("toPairWithQR", "Call - " + call.request().toString());
                                Log.d("toPairWithQR", response.body());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // isSuccessful accepts any 2xx code, and the inner check narrows that
                            // to exactly 200, so a 204 takes the failure branch.
                            if (response.isSuccessful()) {
                                if (response.code() == 200) {
                                    // GsonXml needs a pull parser for each parse. A factory
                                    // failure is rethrown unchecked.
                                    XmlParserCreator parserCreator = new XmlParserCreator() {
                                        @Override
                                        public XmlPullParser createParser() {
                                            try {
                                                return XmlPullParserFactory.newInstance().newPullParser();
                                            } catch (final Exception e) {
                                                throw new RuntimeException(e);
                                            }
                                        }

                                    };

                                    GsonXml gson = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();
                                    // The XML element names map onto VivDevice fields, with device
                                    // going to Device and presentationURL becoming the stream URL.
                                    VivDevice pnpXml = gson.fromXml(response.body().toString(), VivDevice.class);

                                    if (pnpXml != null) {
                                        connectedDevice.postValue(pnpXml);
                                        streamUrl = pnpXml.device.presentationURL;
                                        isPaired.postValue(true);

                                        // The listener hears about the connection before the
                                        // keep-alive loop, the stream-on request and the RTP
                                        // stream are started.
                                        eventListener.onConnectedInfo(ci, OnEventListener.TYPE_MJPEG);

                                        startPairing();
                                        startStreaming();

                                        startRtp(ci.ip, ci.rtp4a);
                                    }
                                } else {
                                    isPaired.postValue(false);
                                    canPair = true;
                                    eventListener.onConnectFail(ci, OnEventListener.TYPE_RTMP, OnEventListener.SERVER_NOT_CONNECT);
                                }
                            } else {
                                isPaired.postValue(false);
                                canPair = true;
                                eventListener.onConnectFail(ci, OnEventListener.TYPE_RTMP, OnEventListener.SERVER_NOT_CONNECT);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            isPaired.postValue(false);
                            canPair = true;
                            eventListener.onConnectFail(ci, OnEventListener.TYPE_RTMP, OnEventListener.SERVER_NOT_CONNECT);
                        }
                    });
        } catch (Exception ex) {
            Log.d(TAG, "toPairWithQR");
            ex.printStackTrace();
            canPair = true;
        }
    }

    /**
     * Holds the shape of the pairing XML reply. It is separate from the top-level
     * com.welrifen.vivcam.pair.VivDevice used by discovery.
     */
    public static class VivDevice {
        public Device device;
        public String URLBase;

        @Override
        public String toString() {
            return "PnPXml{" +
                    "device=" + device +
                    ", URLBase='" + URLBase + '\'' +
                    '}';
        }

        /**
         * An inner class whose private fields GsonXml fills reflectively. The outer class can read
         * presentationURL and UDN because they are nested members.
         */
        public class Device {
            private String deviceType;

            public String friendlyName;
            private String presentationURL;

            private String serialNumber;
            private String modelName;
            private String modelNumber;
            private String modelURL;
            private String manufacturer;
            public String manufacturerURL;
            private String UDN;

            @Override
            public String toString() {
                return "Device{" +
                        "deviceType='" + deviceType + '\'' +
                        ", friendlyName='" + friendlyName + '\'' +
                        ", presentationURL='" + presentationURL + '\'' +
                        ", serialNumber='" + serialNumber + '\'' +
                        ", modelName='" + modelName + '\'' +
                        ", modelNumber='" + modelNumber + '\'' +
                        ", modelURL='" + modelURL + '\'' +
                        ", manufacturer='" + manufacturer + '\'' +
                        ", manufacturerURL='" + manufacturerURL + '\'' +
                        ", UDN='" + UDN + '\'' +
                        '}';
            }
        }
    }

    /**
     * Guards against getValue returning null before the constructor's post runs: unboxing that
     * null throws, and the catch turns it into false.
     */
    public boolean isPaired() {

        try {
            if (isPaired == null) {
                return false;
            }
            return isPaired.getValue();
        } catch (Exception e) {
            return false;
        }
    }

    public MutableLiveData<Boolean> getIsPaired() {
        return isPaired;
    }

    public MutableLiveData<VivDevice> getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Adapts VivDiscovery's capitalised callbacks to this class's listener. It passes along the
     * M-SEARCH text and the target address and port.
     */
    public void discoveryDeviceStart(OnDiscoveryListener listener) {
        VivDiscovery.discoveryDevices(activity, new VivDiscovery.OnDiscoveryListener() {
            @Override
            public void OnStart() {
                listener.onStart();
            }

            @Override
            public void OnFoundNewDevice(com.welrifen.vivcam.pair.VivDevice device) {
                listener.onFoundNewDevice(device);
            }

            @Override
            public void OnFinish(HashSet<com.welrifen.vivcam.pair.VivDevice> list) {
                listener.onFinish(list);
            }

            @Override
            public void OnError(Exception e) {
                listener.onError(e);
            }
        }, QUERY, DEFAULT_IP, DEFAULT_PORT);
    }

    public void discoveryDeviceStop() {
        VivDiscovery.discoveryStop();
    }

    /**
     * Only re-targets the HTTP client at the device's URLBase and sends no request. A null device
     * or URL changes nothing.
     */
    public void selectDevice(com.welrifen.vivcam.pair.VivDevice device) {

        if (device == null || device.getURLBase() == null) {
            return;
        }
        Log.d("PAS", "selectDevice - " + device.getURLBase());
        initRetrofit(device.getURLBase());
    }

    public void initUrl(String ip) {
        initRetrofit(ip);
    }

    /**
     * errCode is PIN_NUMBER_INCORRECT when the pin request gets a non-2xx reply. It is
     * SERVER_NOT_CONNECT when the network call fails or QR pairing is rejected.
     */
    public static interface OnEventListener {

        public static final int TYPE_MJPEG = 1000;
        public static final int TYPE_RTMP = 1001;

        public static final int PIN_NUMBER_INCORRECT = 0;
        public static final int SERVER_NOT_CONNECT = 1;

        void onConnectedInfo(PairInfo connectedInfo, int type);

        void onConnectFail(PairInfo errorInfo, int type, int errCode);

        void onUpdatedStreamUrl(String streamUrl, String pin, String udn);
    }

    /**
     * Null until setEventListener is called.
     */
    private OnEventListener eventListener = null;

    public static interface OnDiscoveryListener {
        void onStart();

        void onFoundNewDevice(com.welrifen.vivcam.pair.VivDevice device);

        void onFinish(HashSet<com.welrifen.vivcam.pair.VivDevice> devices);

        void onError(Exception error);
    }

    public void setEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The pin-only path. On success it posts the device, starts the keep-alive and reports the
     * stream URL with the UDN, but it does not call onConnectedInfo.
     */
    public void connect(String pin, String deviceName) {
        requestStreamingUrl(pin, deviceName, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    XmlParserCreator parserCreator = new XmlParserCreator() {
                        @Override
                        public XmlPullParser createParser() {
                            try {
                                return XmlPullParserFactory.newInstance().newPullParser();
                            } catch (final Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                    };

                    GsonXml gson = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();
                    VivDevice pnpXml = gson.fromXml(response.body().toString(), VivDevice.class);

                    if (pnpXml != null) {
                        connectedDevice.postValue(pnpXml);
                        streamUrl = pnpXml.device.presentationURL;
                        isPaired.postValue(true);

                        startPairing();

                        // A reply without presentationURL leaves streamUrl null, and that null is
                        // still passed to the listener.
                        if (streamUrl == null)
                            Log.d("StreamUrl", "isNull");

                        if (eventListener != null) {
                            eventListener.onUpdatedStreamUrl(streamUrl, pin, pnpXml.device.UDN);
                        }
                    }
                } else {
                    // Any non-2xx reply to the pin request is reported as a wrong PIN.
                    eventListener.onConnectFail(null, OnEventListener.TYPE_RTMP, OnEventListener.PIN_NUMBER_INCORRECT);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("Connect", "Fail - " + t.getMessage());
                t.printStackTrace();
                isPaired.postValue(false);
                canPair = true;
                eventListener.onConnectFail(null, OnEventListener.TYPE_RTMP, OnEventListener.SERVER_NOT_CONNECT);
            }
        });
    }

    /**
     * The same flow as connect(String, String), with two additions: on success it also calls
     * onConnectedInfo with TYPE_RTMP, and on a non-2xx reply it frees canPair.
     */
    public void connect(PairInfo ci, String deviceName) {
        Log.d(TAG, "call connect (info, name)");
        Log.d(TAG, "info - " + ci.toString());
        Log.d(TAG, "name - " + deviceName);
        requestStreamingUrl(ci.pin, deviceName, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "connect - requestStreamingUrl - onResponse");
                if (response.isSuccessful()) {
                    XmlParserCreator parserCreator = new XmlParserCreator() {
                        @Override
                        public XmlPullParser createParser() {
                            try {
                                return XmlPullParserFactory.newInstance().newPullParser();
                            } catch (final Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                    };

                    GsonXml gson = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();
                    VivDevice pnpXml = gson.fromXml(response.body().toString(), VivDevice.class);

                    if (pnpXml != null) {
                        connectedDevice.postValue(pnpXml);
                        streamUrl = pnpXml.device.presentationURL;
                        isPaired.postValue(true);

                        startPairing();

                        if (streamUrl == null)
                            Log.d("StreamUrl", "isNull");

                        if (eventListener != null) {
                            eventListener.onUpdatedStreamUrl(streamUrl, ci.pin, pnpXml.device.UDN);
                            eventListener.onConnectedInfo(ci, OnEventListener.TYPE_RTMP);
                        }
                    }
                } else {
                    canPair = true;
                    eventListener.onConnectFail(ci, OnEventListener.TYPE_RTMP, OnEventListener.PIN_NUMBER_INCORRECT);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("Connect", "Fail - " + t.getMessage());
                t.printStackTrace();
                isPaired.postValue(false);
                canPair = true;
                eventListener.onConnectFail(ci, OnEventListener.TYPE_RTMP, OnEventListener.SERVER_NOT_CONNECT);
            }
        });
    }

    Retrofit retrofit;

    /**
     * Retrofit requires a base URL that ends in "/", so one is appended when it is missing.
     * Three-second connect, read and write timeouts bound each request. ScalarsConverterFactory
     * hands the body over as a raw String.
     */
    void initRetrofit(String host) {
        this.host = host;

        if (!host.endsWith("/")) this.host = host + "/";

        OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.SECONDS)
                        .writeTimeout(3, TimeUnit.SECONDS)
                        .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(this.host)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        api = retrofit.create(RestApi.class);
    }

    public void startPairing() {
        pairCnt = 0;    // misses of an earlier session don't count against this one
        // The first keep-alive goes out with no delay, and each handled message schedules the
        // next.
        handler.sendEmptyMessage(ALIVE);
    }

    // Sends a keep-alive request every ALIVE_TIME ms until stopPairing() removes the message
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if(msg.what == ALIVE) {
                // Sends alive=1. alarmCallbackPair counts misses and can end the pairing.
                alarmAlive("1", alarmCallbackPair);
                // The next request is scheduled before this reply arrives, so requests go out
                // every ALIVE_TIME ms whatever the camera answers.
                sendEmptyMessageDelayed(ALIVE, ALIVE_TIME);
            }
        }
    };

    /**
     * Null outside a QR audio session.
     */
    CustomAudioGroup audioGroup = null;
    /**
     * Chooses a local address on the camera's subnet, then opens a send-only PCMU stream to
     * ip:port inside audioGroup. Any exception is logged and swallowed, so pairing stays up
     * without audio.
     */
    public void startRtp(String ip, String port) {

        try {
            // Each octet is parsed and cast to byte, which keeps the bits of values above 127; for
            // example, 192 becomes (byte) -64, which is still 0xC0.
            String[] origIp = ip.split("\\.");
            Log.d("startRTP", origIp.toString());

            InetAddress selfIP = InetAddress.getByAddress(getLocalIPAddress(ip));
            AudioStream audioStream = new AudioStream(selfIP);

            audioStream.setCodec(AudioCodec.PCMU);
            audioStream.setMode(RtpStream.MODE_SEND_ONLY);

            audioStream.associate(InetAddress.getByAddress(new byte[]{
                            (byte) Integer.parseInt(origIp[0]),
                            (byte) Integer.parseInt(origIp[1]),
                            (byte) Integer.parseInt(origIp[2]),
                            (byte) Integer.parseInt(origIp[3])}),
                    Integer.parseInt(port));

            audioStream.join(audioGroup);

            Log.d("startRTP", "started");
        } catch (SocketException e) {
            Log.d("startRTP", e.getMessage());
            e.printStackTrace();
        } catch (UnknownHostException e) {
            Log.d("startRTP", e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("startRTP", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Muting puts the group on hold, which stops sending. Unmuting reapplies the speakerphone and
     * communication mode first. Without an active session the call does nothing.
     */
    public void setMute(boolean flag) {
        if (audioGroup == null || audio == null) return;
        Log.d("setMute", flag + "");
        try {
            if (flag) {
                audioGroup.setMode(AudioGroup.MODE_ON_HOLD);
                agMode = AudioGroup.MODE_ON_HOLD;
            } else {
                audio.setSpeakerphoneOn(true);
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioGroup.setMode(AudioGroup.MODE_NORMAL);
                agMode = AudioGroup.MODE_NORMAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMute() {
        return audioGroup.getMode() == AudioGroup.MODE_ON_HOLD;
    }

    class CustomAudioGroup extends AudioGroup {
        public CustomAudioGroup(@NonNull Context context) {
        }
    }

    public static byte[] getLocalIPAddress(String orig) {
        String[] origIp = orig.split("\\.");
        byte[] ipAddress = null;
        String result = "";

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress addr = enumIpAddr.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        if(addr instanceof Inet4Address) {
                            Log.d("LocalIPAddress", "IP4 - " + addr.toString());

                            String ip = addr.toString();
                            // For an address with no host name, InetAddress.toString gives "/"
                            // followed by the literal, so the slash is stripped before splitting.
                            if(ip.startsWith("/")) {
                                ip = addr.toString().substring(1,addr.toString().length());
                            }

                            String[] newIp = ip.split("\\.");

                            Log.d("LocalIPAddress", (newIp[0].equals(origIp[0]))+"");
                            Log.d("LocalIPAddress", (newIp[1].equals(origIp[1]))+"");

                            if(newIp[0].equals(origIp[0]) && newIp[1].equals(origIp[1])) {
                                ipAddress = addr.getAddress();
                                result = addr.toString();
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.i("startRTP", "SocketException - " + ex.toString());
        }
        Log.d("LocalIpAddress", "result - " + result);

        return ipAddress;
    }

    /**
     * Stops the loop before sending alive=0, so no alive=1 follows it. The catch covers a null
     * audioGroup after a pin-only pairing, so canPair is still freed. alarmCallbackPair also calls
     * this after repeated misses.
     */
    public void stopPairing() {
        handler.removeMessages(ALIVE);
        alarmAlive("0", alarmCallbackUnPair);
        isPaired.postValue(false);

        try {
            // the streams are listed before clear() takes them out of the group
            AudioStream[] audioStreams = audioGroup.getStreams();
            audioGroup.clear();
            for(AudioStream audioStream : audioStreams) {
                audioStream.release();
            }

            audioGroup = null;
            Log.d(TAG, "stopPairing");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        canPair = true;
    }

    /**
     * Asks the camera to turn video and audio on through /live; the replies are ignored.
     */
    public void startStreaming() {
        postStreamStatus("1", new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sends 0 for both stream and audio, and the replies are ignored.
     */
    public void stopStreaming() {
        postStreamStatus("0", new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Sends GET pairing?pin=…&name=… and passes the raw callback straight to Retrofit.
     */
    public void requestStreamingUrl(String pin, String deviceName, Callback callback) {
        api.getPairing(pin, deviceName).enqueue(callback);
    }

    /**
     * dum carries the current time in ms, so each keep-alive URL differs. An exception while
     * queuing the call is only logged.
     */
    private void alarmAlive(String status, Callback callback) {

        try {
            api.getPairingAlive(status, System.currentTimeMillis() + "")
                    .enqueue(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts consecutive keep-alive misses. A 200 or startPairing() resets it, and the fourth miss
     * in a row (> 3), about 8 s at ALIVE_TIME, calls stopPairing().
     */
    private int pairCnt = 0;
    private Callback<String> alarmCallbackPair = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            try {
                if (response.code() == 200) {
                    // A 200 that arrives after stopPairing has removed the loop leaves the paired
                    // state alone.
                    if (response.isSuccessful() && handler.hasMessages(ALIVE)) {
                        isPaired.postValue(true);
                        pairCnt = 0;
                    }
                } else {
                    pairCnt++;

                    if (pairCnt > 3) {
                        stopPairing();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            pairCnt++;

            if (pairCnt > 3) {
                stopPairing();
            }
        }
    };

    /**
     * The reply to alive=0 is only logged.
     */
    private Callback<String> alarmCallbackUnPair = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            Log.d(TAG, "unpaired");
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {

        }
    };

    /**
     * The same status goes into both the stream and audio parameters.
     */
    private void postStreamStatus(String status, Callback callback) {
        Log.d(TAG, "PostStreamStatus - " + status);
        api.getStreaming(status, status, System.currentTimeMillis() + "")
                .enqueue(callback);
    }

    /**
     * Three of the calls share the pairing path and differ only in their query parameters, and
     * every call is a GET.
     */
    public interface RestApi {
        @GET("pairing")
        Call<String> getPairing(
                @Query("pin") String pin,
                @Query("name") String name);

        @GET("pairing")
        Call<String> getPairingAlive(
                @Query("alive") String status,
                @Query("dum") String dum);

        @GET("live")
        Call<String> getStreaming(
                @Query("stream") String stream,
                @Query("audio") String audio,
                @Query("dum") String dum);

        @GET("pairing")
        Call<String> toPairing(
                @Query("pin") String pin,
                @Query("name") String name,
                @Query("port") String port,
                @Query("rno") String udp,
                @Query("pro") String protocol,
                @Query("version") String version
        );
    }
}
