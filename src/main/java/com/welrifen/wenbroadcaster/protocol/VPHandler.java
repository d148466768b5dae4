/*
 * Implements a small encrypted UDP protocol made of integer message codes, a default S2PP
 * descriptor of this device, a one-shot sender and a static receiver. Outgoing text is encrypted
 * with the shared AES256Util before sending. Each incoming datagram is decrypted, parsed from JSON
 * into P2SP and passed to a ReceiveListener with the sender address. The receiver thread and its
 * socket live in static fields: startSimpleReceiver starts one only while none is recorded, and
 * interruptSimpleReceiver or any receive error clears it.
 */
package com.welrifen.wenbroadcaster.protocol;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class VPHandler {
    static final String TAG = VPHandler.class.getSimpleName();

    public static final int SEND_SEARCH_SP_PC = 100;        //PC 검색
    public static final int RECV_SEARCH = 101;              //보낸 PC 검색에 받음

    public static final int SEND_STREAM_START = 601;        //스트림 시작 보냄
    public static final int RECV_STREAM_SUCCESS = 611;       //스트림 성공 받음
    public static final int RECV_STREAM_FAIL = 614;         //스트림 실패 받음

    public static final int SEND_STREAM_PAUSE = 609;

    public static final int SEND_STREAM_STOP = 604;         //스트림 중지 보냄
    public static final int RECV_STREAM_CLOSE = 619;         //스트림 종료 받음

    public static final int RECV_PAIR_COMP = 201;           //개별적 접속 성공
    public static final int SEND_RTMP = 202;                //스트림 키 값 보냄

    public static final int SEND_ERROR_RTMP = 400;          //스트림 아이디 에러


    /**
     * MIN_PORT to MAX_PORT is an inclusive range of ten ports; the default descriptor advertises
     * MIN_PORT as its receive port.
     */
    public static final int MIN_PORT = 49850;
    public static final int MAX_PORT = 49859;

    public S2PP s2pp = null;

    public static int SIMPLE_TYPE_SEND = -1000;
    public static int SIMPLE_TYPE_RECV = -1001;
    public static final int H_BROADCAST = -1000;

    /**
     * SIMPLE_TYPE_SEND gets the first colour and any other type gets the second.
     */
    public static String getSimpleText(int type, String text) {

        if (type == SIMPLE_TYPE_SEND) {
            return "<font color=" + "#a2f131" + ">" + text + "</font><br>";
        } else {
            return "<font color=" + "#2cedfe" + ">" + text + "</font><br>";

        }
    }

    /**
     * Built once and cached, so later calls return the same object, including any changes callers
     * made to it.
     */
    public S2PP getSimpleS2PP() {
        if (s2pp == null) {
            s2pp = new S2PP();
            s2pp.name = Build.MODEL;
            s2pp.pin = "1234";
            s2pp.message = "";
            s2pp.paid = "false";
            s2pp.recv_port = String.valueOf(MIN_PORT);
        }

        return s2pp;
    }

    /**
     * The returned Thread is typed as Runnable. When run, it sends the encrypted text of
     * s2pp.toString() as one datagram to IP and numPort, from a system-chosen local port.
     */
    public Runnable getBroadcastingRunnable(byte[] IP, S2PP s2pp, int numPort) {
        return new Thread() {
            public void run() {

                try {
                    String sendMsg = s2pp.toString();
                    String encrypted;

                    DatagramSocket sock = new DatagramSocket();
                    encrypted = enc.encrypt(sendMsg);

                    byte[] arrSendData = encrypted.getBytes(); //문자를 바이트로 반환
                    // getByAddress needs a raw 4- or 16-byte address; any other length throws, and
                    // the catch below only prints it.
                    InetAddress iAddr = InetAddress.getByAddress(IP);
                    DatagramPacket sendPacket = new DatagramPacket(arrSendData, arrSendData.length, iAddr, numPort);

                    sock.send(sendPacket);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    public static interface ReceiveListener {
        public void onReceive(P2SP p2sp, String IP);
    }

    /**
     * Binds its socket on the first pass and stores it in the static socket so
     * interruptSimpleReceiver can close it. It then loops receiving datagrams until any exception
     * ends it.
     */
    public static Runnable getReceiveRunnable(final VPHandler.ReceiveListener listener, final  int numPort) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket ds = null;
                while (true) {
                    // receive cuts datagrams longer than 1500 bytes down to the buffer size.
                    byte[] recvBuf = new byte[1500];
                    try {
                        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                        if (ds == null) socket = ds = new DatagramSocket(numPort);
                        ds.receive(packet);
                        String decoded;
                        // packet received
                        String strPacket = new String(recvBuf, 0, packet.getLength());

                        // A packet that fails decoding, decryption or JSON parsing throws, which
                        // ends the whole loop rather than skipping that packet.
                        decoded = enc.decrypt(strPacket);
                        P2SP recvObj = new Gson().fromJson(decoded, P2SP.class);

                        listener.onReceive(recvObj, packet.getAddress().toString());

                        Log.d("receive", packet.getAddress().toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // release the port so the receiver can be started again
                        if (ds != null) {
                            ds.close();
                        }
                        // Clearing receiver lets the next startSimpleReceiver call create a new
                        // receiver.
                        receiver = null;
                        break;
                    }
                }
            }
        });
    }

    private static Thread receiver;
    private static DatagramSocket socket;

    /**
     * The wrapper's run is called directly rather than start, so receiver is assigned on the
     * calling thread, inside this synchronized method, before it returns. Only the receive loop
     * runs in the background.
     */
    public static synchronized void startSimpleReceiver(final VPHandler.ReceiveListener listener, final int numPort) {
        Log.d(TAG, "startSimpleReceiver is called");
        if (receiver == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receiver = new Thread(VPHandler.getReceiveRunnable(listener, numPort));
                    receiver.start();
                }
            }).run();
        }
    }

    /**
     * Closing the socket is what stops the loop: a blocked DatagramSocket.receive throws once its
     * socket is closed, and the catch then ends the thread.
     */
    public static void interruptSimpleReceiver() {
        if (receiver != null) {
            receiver.interrupt();
            if (socket != null) socket.close();
        }

        receiver = null;
    }

    /**
     * Shared by the sender and the receiver. If construction fails, it stays null and each send or
     * receive attempt throws into its catch.
     */
    static AES256Util enc;

    static {
        try {
            enc = new AES256Util();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
