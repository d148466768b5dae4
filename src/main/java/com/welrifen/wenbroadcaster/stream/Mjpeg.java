/*
 * Serves camera frames to viewers as an HTTP MJPEG stream, where each JPEG is sent as one part of
 * a multipart/x-mixed-replace response. The main path is the accept loop in run(): it binds a port
 * in 49850–49859 and registers up to four Client objects in map. Each streaming(Bitmap) call then
 * hands the frame to every client, and each client writes it on its own short-lived thread. A
 * second, single-viewer path uses init() on port 8080: the streaming(Mat) and streaming(byte[])
 * overloads start StreamingMjpeg threads that all write to one shared stream. The static
 * isStreaming and beforeStream flags carry the pause state across the app lifecycle, and clients
 * send a pause image while streaming is off.
 */
package com.welrifen.wenbroadcaster.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.RyudUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class Mjpeg extends Thread {
    public final static String TAG = "Mjpeg";
    public static final int MIN_PORT = 49850;
    public static final int MAX_PORT = 49859;

    /**
     * Connection cap for run(): once map holds this many clients, each further accepted socket is
     * closed straight away.
     */
    int maxSocket = 4;
    /**
     * Keyed by a string from RyudUtil.getRandString(10). An entry leaves the map only when a write
     * to that client throws.
     */
    public ConcurrentHashMap<String, Client> map = new ConcurrentHashMap<>();
    ServerSocket server;
    Socket socket;
    DataOutputStream stream;
    ByteArrayOutputStream buffer;
    boolean prepared = false;
    boolean streaming = false;
    /**
     * Records whether streaming was on before a pause so that onResume can restore it. For
     * example, toStream() then onPause() then onResume() ends with isStreaming true, but
     * stopStream() then onPause() then onResume() leaves it false.
     */
    static boolean beforeStream = true;
    public static String boundary = "974767299852498929531610575";
    static boolean isStreaming = true;
    int timestamp = 0;
    int width = 640;
    int height = 360;
    int quality = 60;
    int bframe = 10;
    /**
     * Static, so the port chosen after bind failures is kept for every instance and later restarts
     * of the loop.
     */
    public static int port = MIN_PORT;
    public long lastTime = 0L;

    public static boolean isStream() {
        return isStreaming;
    }

    public Context context;

    public static void onPause() {
        if (isStreaming) {
            beforeStream = true;
        }
        isStreaming = false;
    }

    public static void onResume() {
        if (beforeStream) {
            isStreaming = true;
        }
    }

    public static void toStream() {
        beforeStream = true;
        isStreaming = true;
    }

    public static void stopStream() {
        beforeStream = false;
        isStreaming = false;
    }

    public void setFrame(int bframe) {
        this.bframe = bframe;
    }

    public void setResize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Mjpeg(Context context) {
        this.context = context;
    }

    ServerSocket serverSocket = null;
    /**
     * Capacity one, so offer() in putImage drops a new image while an earlier one is still queued.
     */
    ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(1);

    @Override
    public void run() {
        super.run();
        // Runs forever. An IOException from accept is logged and the loop waits for the next
        // connection.
        while (true) {
            try {
                if (serverSocket == null) {
                    // The server socket is created once and reused. SO_REUSEADDR must be set
                    // before bind so that a recently closed port can be bound again.
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                }

                // A failed bind leaves the socket unbound, so the next pass retries bind with the
                // advanced port. For example, if 49859 is taken, port wraps to 49850.
                if (!serverSocket.isBound()) {
                    serverSocket.bind(new InetSocketAddress(port));
                }

                Log.d(TAG, "PORT - "+ port);
                Socket socket = serverSocket.accept();
                if (map.size() < maxSocket) {
                    // Only sockets that MjpegUtils.isCorrectConnect accepts become clients. The
                    // Client constructor sends the HTTP header at once.
                    if (MjpegUtils.isCorrectConnect(socket)) {
                        String key = RyudUtil.getRandString(10);
                        map.put(key, new Client(key, socket));
                    } else {
                        socket.close();
                    }
                } else {
                    socket.close();
                }

            } catch (BindException e) {
                e.printStackTrace();
                // port taken: try the next one in the range, wrapping around
                if(port < MAX_PORT) {
                    port++;
                }else {
                    port = MIN_PORT;
                }
                continue;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Blocks in accept() until one viewer connects on 8080, so the caller's thread stalls until
     * then. initHeader then sets streaming, which lets StreamingMjpeg threads start writing.
     */
    public void init() {
        try {
            server = new ServerSocket(8080);
            socket = server.accept();
            Log.i(TAG + "_init", "connected");
            Log.i(TAG + "_init", socket.toString());
            stream = new DataOutputStream(socket.getOutputStream());
            buffer = new ByteArrayOutputStream();
            prepared = true;
            Log.e(TAG + "_init", "inited");
            initHeader();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG + "_init", e.getMessage());
        }
    }

    public void initHeader() {
        if (stream != null) {
            try {
                // HTTP/1.0 with Connection: close, so the body has no length and ends when the
                // socket closes. The header is followed by the first boundary, so each frame only
                // needs its part headers and a trailing boundary.
                stream.write(("HTTP/1.0 200 OK\r\n" +
                        "Server: Vivcam\r\n" +
                        "Connection: close\r\n" +
                        "Max-Age: 0\r\n" +
                        "Expires: 0\r\n" +
                        "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                        "Pragma: no-cache\r\n" +
                        "Content-Type: multipart/x-mixed-replace; " +
                        "boundary=" + boundary + "\r\n" +
                        "\r\n" +
                        "--" + boundary + "\r\n").getBytes());
                stream.flush();
                streaming = true;
                Log.e(TAG + "_init", "inited Header");
            } catch (IOException e) {
                Log.e(TAG + "_initH", e.getMessage());
            }
        }
    }

    public void putImage(byte[] image) {
        // Returns false rather than waiting when the queue is full.
        queue.offer(image);

    }

    public void streaming(Bitmap image) {
        // Iterating a ConcurrentHashMap key set does not throw when clients are added or removed
        // meanwhile. The call returns before any frame is written, because each client writes on
        // its own thread.
        Iterator<String> it =  map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Mjpeg.Client client = map.get(key);
            // a client whose write failed may leave the map between next() and get()
            if (client != null) client.sendFrame(image);

        }

    }

    public void destroyStream() {
        // Sends the closing boundary to every current client. Entries stay in map unless the final
        // write throws.
        Iterator<String> it =  map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Mjpeg.Client client = map.get(key);
            if (client != null) client.stopServer();
        }
    }

    public void streaming(Mat image) {

        // The Mat-to-Bitmap conversion runs in the constructor on the caller's thread, and only
        // the network write moves to the new thread.
        StreamingMjpeg streamer = new StreamingMjpeg(image);
        streamer.start();

    }


    public void streaming(byte[] image) {
    	
        // The bytes are sent unchanged as the part body under an image/jpeg content type.
        StreamingMjpeg streamer = new StreamingMjpeg(image);
        streamer.start();
    	
    }

    public class StreamingMjpeg extends Thread {

        byte[] frame = null;
        Bitmap bitmap;
        Mat mat;

        public StreamingMjpeg(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public StreamingMjpeg(Mat mat) {
            this.mat = mat;
            Log.d(TAG, "mat - " + this.mat.cols() + "x" + this.mat.rows());
            // the Mat (RGB, as the app's frames are) goes out through the bitmap path
            this.bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(mat, this.bitmap);
        }
        public StreamingMjpeg(byte[] image) {
        	this.frame = image;
        }

        @Override
        public void run() {

            if (streaming) {
                try {
                    // Locking the outer instance keeps concurrent StreamingMjpeg threads from
                    // sharing buffer and stream at once, so their parts never interleave on the
                    // wire.
                    synchronized (Mjpeg.this) {
                        buffer.reset();
                        // Only the Mat constructor sets bitmap, so byte-array frames take the else
                        // branch.
                        if(bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
                        }else {
                            buffer.write(frame);
                        }

                        buffer.flush();
                        String timestamp = new Timestamp(new Date().getTime()).toString();
                        Log.e(TAG, timestamp);
                        // Content-Length is the compressed size. For example, a 24,000-byte JPEG
                        // yields "Content-Length: 24000" followed by a blank line and then the
                        // bytes.
                        stream.write(("Content-type: image/jpeg\r\n" +
                                "X-Timestamp:" + timestamp + "\r\n" +
                                "Content-Length: " + buffer.size() + "\r\n\r\n").getBytes());
                        stream.write(buffer.toByteArray());
                        stream.write(("\r\n--" + boundary + "\r\n").getBytes());
                        stream.flush();
                    }
                } catch (Exception e) {
                    Log.e(TAG + "_stream", e.getMessage());
                    e.printStackTrace();
                    try {
                        // Clearing streaming first makes threads that start later skip writing.
                        // init() then reopens port 8080 and blocks this thread until a new viewer
                        // connects.
                        streaming = false;
                        server.close();
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    init();
                }
                Log.d(TAG + "_streaming", "suc");
            }
            super.run();
        }
    }

    public class Client {

        /**
         * Inside Client this shadows the outer TAG, so Client logs appear as "Client" except where
         * Mjpeg.TAG is named.
         */
        final String TAG = Client.class.getSimpleName();

        String key = null;
        Socket socket = null;
        volatile DataOutputStream dos = null;
        volatile ByteArrayOutputStream baos = null;
        /**
         * Acts as a busy flag: while one frame is being written, further FrameWriteThreads return
         * at once, so a slow viewer skips frames instead of queuing them.
         */
        volatile boolean isReady = true;

        public Client(String key, Socket socket) {

            try {
                Log.d(Mjpeg.TAG, "New Client - " + key);
                this.key = key;
                this.socket = socket;
                // If getOutputStream throws, dos stays null and initHeader writes nothing.
                dos = new DataOutputStream(socket.getOutputStream());
                baos = new ByteArrayOutputStream();
                initHeader();

            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        public void initHeader() {
            if (dos != null) {
                try {
                    dos.write(("HTTP/1.0 200 OK\r\n" +
                            "Server: Vivcam\r\n" +
                            "Connection: close\r\n" +
                            "Max-Age: 0\r\n" +
                            "Expires: 0\r\n" +
                            "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                            "Pragma: no-cache\r\n" +
                            "Content-Type: multipart/x-mixed-replace; " +
                            "boundary=" + boundary + "\r\n" +
                            "\r\n" +
                            "--" + boundary + "\r\n").getBytes());
                    dos.flush();
                } catch (IOException e) {
                    Log.e(TAG + "_initH", e.getMessage());
                }
            }
        }

        public void sendFrame(Bitmap bitmap) {

            // Starts one thread per frame, so the caller never waits on this client's network
            // speed.
            FrameWriteThread thread = new FrameWriteThread(bitmap);
            thread.start();

        }

        public void stopServer() {
            // Writes the closing boundary on a separate thread, which then closes the socket.
            FrameEndThread thread = new FrameEndThread();
            thread.start();

        }

        class FrameWriteThread extends Thread {
            Bitmap bitmap = null;

            public FrameWriteThread(Bitmap bitmap) {
                this.bitmap = bitmap;

            }

            @Override
            public void run() {
                super.run();
                // This check and the set below are not one atomic step, so two threads can both
                // pass it. The lock on dos still makes them write one after the other.
                if (!isReady) {
                    return;
                }

                synchronized (dos) {

                    try {

                        isReady = false;
                        baos.reset();
                        if (isStreaming) {
                            MjpegUtils.toJPEG(bitmap, baos);
                        } else {
                            // paused: send the bundled pause image instead of the camera frame
                            InputStream is = context.getResources().openRawResource(R.raw.pause);
                            int c = 0;
                            // Copies the raw resource byte by byte into baos, so the pause image
                            // is what the viewer receives.
                            while (c != -1) {
                                c = is.read();
                                baos.write(c);
                            }
                            is.close();
                        }
                        baos.flush();

                        String timestamp = new Timestamp(new Date().getTime()).toString();
                        dos.write(("Content-type: image/jpeg\r\n" +
                                "X-Timestamp:" + timestamp + "\r\n" +
                                "Content-Length: " + baos.size() + "\r\n\r\n").getBytes());
                        dos.write(baos.toByteArray());
                        dos.write(("\r\n--" + boundary + "\r\n").getBytes());
                        dos.flush();


                    } catch (Exception e) {
                        Log.e(TAG + "_FWT", e.getMessage());
                        e.printStackTrace();
                        // Dropping the key stops streaming(Bitmap) from sending this client more
                        // frames. The socket is then closed.
                        map.remove(key);
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Resetting in finally lets the next frame through even after a failed
                        // write.
                        isReady = true;
                    }

                }
            }
        }


        class FrameEndThread extends Thread {

            @Override
            public void run() {
                super.run();

                synchronized (dos) {

                    try {

                        isReady = false;
                        baos.reset();
                        // A boundary followed by "--" marks the end of the multipart body for the
                        // viewer.
                        dos.write(("--" + boundary + "--").getBytes());
                        dos.flush();

                    } catch (Exception e) {
                        Log.e(TAG + "_FWT", e.getMessage());
                        e.printStackTrace();
                        map.remove(key);
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    } finally {
                        Log.d(TAG, "STOP_SERVER");
                        isReady = true;
                        try {
                            // Runs after both success and failure, so the connection is always
                            // closed once the end marker has been attempted.
                            socket.close();
                        } catch (Exception e) {
                            Log.d(TAG, "SOCKET_CLOSE_FAIL - "+ e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }
            }
        }


    }
}
