/*
 * Robolectric tests of the camera screen's streaming jobs: frames reaching a paired Receiver, the
 * pause picture, the local MJPEG server and its viewer limit, remote commands, the pair panel's
 * UDP receiver and the test activity's UDP panel. start(pair) writes a blank 1280x720 PNG for the
 * camera.frames property, starts a Receiver and opens NewCameraActivity with or without pairing
 * extras. The fields r, c and viewers hold what each test opened, so tearDown can close it:
 * activity first, then the receiver, then the sockets. Viewers go through view() and firstLine(),
 * which send a raw HTTP GET and read one status line.
 */
package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welrifen.rtmp.rtplibrary.rtmp.RtmpCamera2;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.WBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {

    Receiver r;
    ActivityController<NewCameraActivity> c;
    /**
     * Every socket opened toward the phone is kept here so tearDown closes it even when a test
     * fails midway.
     */
    List<Socket> viewers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (c != null) c.pause().stop().destroy();
        TestApp.run(300);    // lets stopPairing's posted unpaired state land before the next test
        if (r != null) r.stop();
        for (Socket s : viewers) s.close();
        System.clearProperty("camera.frames");
    }

    /** Starts the camera screen with the receiver's pairing extras (NewStartActivity's deep-link path), on Wi-Fi. */
    NewCameraActivity start(boolean pair) throws Exception {
        // The PNG is all black and 1280x720, so every camera frame has a known size.
        File png = File.createTempFile("frame", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), "png", png);
        System.setProperty("camera.frames", png.getPath());
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        TestApp.grantAllPermissions();
        TestApp.wifi(true);
        WBUtil.initDatas();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class);
        // Without pair the intent carries no extras and the screen opens unpaired. With pair the
        // extras match the deep-link ones: sport 0, and cport set to the receiver's HTTP port.
        if (pair) i.putExtra("ip", "127.0.0.1").putExtra("sport", "0").putExtra("cport", r.httpPort() + "").putExtra("pin", "1234");
        c = Robolectric.buildActivity(NewCameraActivity.class, i).setup();
        TestApp.createSurface(c.get(), R.id.main_layout_opengl, 1280, 720);
        // With pair, this waits up to 15 s for the receiver to report pairing and at least one
        // frame; unpaired starts skip the wait.
        assertTrue(!pair || TestApp.waitFor(15000, () -> r.isPaired() && r.frames() > 0));
        return c.get();
    }

    /** A viewer asking for the MJPEG stream; returns the first line it gets, or null when the phone closes the socket. */
    String view(String rno) throws Exception {
        try {
            return firstLine(rno);
        } catch (java.net.SocketException e) {
            return null;     // closed (reset) without a reply
        }
    }

    String firstLine(String rno) throws Exception {
        Socket s = new Socket("127.0.0.1", Mjpeg.port);
        viewers.add(s);
        s.setSoTimeout(5000);
        // The random number is part of the path, so a request with a wrong number tests refusal.
        s.getOutputStream().write(("GET /vivcam/" + rno + "/streaming HTTP/1.1\r\n\r\n").getBytes());
        InputStream in = s.getInputStream();
        StringBuilder b = new StringBuilder();
        // Reads bytes up to the first carriage return or the end of the stream. A reply starting
        // "HTTP/1.0 200 OK\r\n" gives that line, while a close with nothing sent leaves the
        // builder empty and returns null.
        for (int ch; (ch = in.read()) != -1 && ch != '\r'; ) b.append((char) ch);
        return b.length() == 0 ? null : b.toString();
    }

    @Test
    public void pairedFramesReachReceiverPairButtonPausesAndAtMostFourViewers() throws Exception {
        NewCameraActivity a = start(true);
        int w = OptionHelper.Default.SimpleSet.getDisplayWidth(), h = OptionHelper.Default.SimpleSet.getDisplayHeight();
        // the camera frame is turned upright (sensor at 90 degrees), so the MJPEG size may come portrait
        assertEquals(w * h, r.lastWidth() * r.lastHeight());
        assertEquals(Math.max(w, h), Math.max(r.lastWidth(), r.lastHeight()));

        afterFrame();    // toggles between two camera frames
        a.findViewById(R.id.bm_pair).performClick();    // sending off: the pause picture (160x90) is sent
        assertTrue(TestApp.waitFor(5000, () -> r.lastWidth() == 160 && r.lastHeight() == 90));
        a.findViewById(R.id.bm_pair).performClick();    // and on again
        assertTrue(TestApp.waitFor(5000, () -> r.lastWidth() * r.lastHeight() == w * h));

        // The chosen number is never the current one: 0001 when the current one is 0000, else
        // 0000.
        assertEquals(null, view("0000".equals(MjpegUtils.getRandNo()) ? "0001" : "0000"));
        for (int n = 2; n <= 4; n++) assertEquals("HTTP/1.0 200 OK", view(MjpegUtils.getRandNo()));
        assertEquals(null, view(MjpegUtils.getRandNo()));      // a fifth viewer is refused
    }

    @Test
    public void remoteCommandsAnswerAndTakeEffectOnUiThread() throws Exception {
        NewCameraActivity a = start(true);
        // The battery level depends on the host, so it is replaced by 0 before the whole status
        // JSON is compared.
        assertEquals("{\"streaming\":\"1\",\"resol\":\"360P\",\"fps\":\"15\",\"camerano\":\"1\",\"battery\":\"0\",\"jpgquality\":\"50\"}",
                r.command("status").replaceAll("\"battery\":\"\\d+\"", "\"battery\":\"0\""));

        OptionHelper.Pro.AZoom.setAutoZoom(1);
        a.setZoom(2.0f);
        // The camera object is read from the private rtmpCamera field to check that the zoom set
        // on the screen reached it.
        RtmpCamera2 cam = (RtmpCamera2) TestApp.field(a, "rtmpCamera");
        assertEquals(2.0f, cam.getZoom(), 0.01f);
        assertEquals("{\"zoom\":\"out\"}", r.command("zoom=0"));
        assertTrue(TestApp.waitFor(5000, () -> cam.getZoom() == 1.0f));
        assertEquals("{\"zoom\":\"in\"}", r.command("zoom=1"));

        // Waiting for a fresh frame first makes sure the stream is running before it is switched
        // off.
        afterFrame();
        assertEquals("{\"stream\":\"nok\"}", r.command("streaming=0"));
        // Off is checked both ways: the receiver's last frame is 160 wide (the pause picture) and
        // isSendCamera is false.
        assertTrue(TestApp.waitFor(5000, () -> r.lastWidth() == 160 && !NewCameraActivity.isSendCamera));
        assertEquals("{\"stream\":\"ok\"}", r.command("streaming=1"));
        assertTrue(TestApp.waitFor(5000, () -> NewCameraActivity.isSendCamera && r.lastWidth() != 160));

        assertEquals("{\"face\":\"toFront\"}", r.command("camchange=0"));
        assertTrue(TestApp.waitFor(5000, () -> cam.isFrontCamera()));
        assertEquals(a.getString(R.string.camera_front), ((android.widget.TextView) TestApp.field(a, "tvTopCamera")).getText().toString());
        assertEquals("", r.command("camchange=0"));      // already on the front camera
    }

    @Test
    public void pairPanelStartsUdpReceiverThatDecryptsAndStops() throws Exception {
        NewCameraActivity a = start(false);
        a.findViewById(R.id.bm_pair).performClick();    // PairDialog: its pair panel posts 4003
        // Each poll sends a P2SP packet to 49850 and then looks for the decoded log line. A send
        // that throws counts as a failed poll, so polling goes on until the receiver listens.
        assertTrue(TestApp.waitFor(5000, () -> sendP2SP() && ShadowLog.getLogsForTag("NewCameraActivity").stream()
                .anyMatch(l -> l.msg.startsWith("P2SP{no='201', name='Receiver stand-in', message='pair'") && l.msg.contains("pin='1234'"))));

        a.pairDialog.findViewById(R.id.viv_pair).findViewById(R.id.nsa_start).performClick();   // 4004
        // The port counts as released once a new DatagramSocket can bind 49850; try-with-resources
        // closes each probe at once.
        assertTrue(TestApp.waitFor(5000, () -> {
            try (DatagramSocket s = new DatagramSocket(49850)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void matFrameReachesTheSingleViewer() throws Exception {
        assertTrue(OpenCVLoader.initDebug());
        Mjpeg m = new Mjpeg(RuntimeEnvironment.getApplication());
        new Thread(m::init).start();     // waits for its one viewer on 8080
        Socket s = null;
        // Connects are retried up to 50 times, 100 ms apart, while init is still opening the port;
        // s stays null if all of them fail.
        for (int i = 0; s == null && i < 50; i++) try { s = new Socket("127.0.0.1", 8080); } catch (java.net.ConnectException e) { Thread.sleep(100); }
        viewers.add(s);
        s.setSoTimeout(5000);
        // The private streaming flag must be true before a frame is pushed, or the frame would
        // have no viewer to go to.
        assertTrue(TestApp.waitFor(5000, () -> (boolean) TestApp.field(m, "streaming")));
        // A 160x90 three-channel frame of a single colour is pushed, and the reader then skips
        // lines until the JPEG part header.
        m.streaming(new Mat(90, 160, CvType.CV_8UC3, new Scalar(0, 0, 255)));
        // ISO-8859-1 maps each byte to one char, so the binary JPEG data between headers cannot
        // break decoding.
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        String line;
        while ((line = in.readLine()) != null && !line.equals("Content-type: image/jpeg")) ;
        assertEquals("Content-type: image/jpeg", line);
    }

    @Test
    public void udpTestPanelShowsPacketsAndListensOnItsOwnThread() throws Exception {
        // Same receiver arguments as start(), but the test activity is opened on its own, with no
        // camera screen.
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        ActivityController<TestActivity> t = Robolectric.buildActivity(TestActivity.class).setup();
        android.widget.TextView tv = t.get().findViewById(R.id.tv_udp_result);
        t.get().findViewById(R.id.btn_send).performClick();
        // "201|1234|" is the no and pin fields of the receiver's packet as the panel prints them.
        assertTrue(TestApp.waitFor(5000, () -> sendP2SP() && tv.getText().toString().contains("201|1234|")));
        assertTrue(tv.getText().toString().contains("100|"));     // the sent packet
        assertTrue(((Thread) TestApp.field(tv.getParent(), "recv")).isAlive());     // where the next search's interrupt reaches it
        ((DatagramSocket) TestApp.field(com.welrifen.wenbroadcaster.protocol.VPHandler.class, "socket")).close();     // frees the port
        // The grandparent of tv_x is taken before destroy so it can be checked afterwards along
        // with the UDP panel.
        android.view.View matrix = (android.view.View) t.get().findViewById(R.id.tv_x).getParent().getParent();
        t.pause().stop().destroy();
        TestApp.assertOffTheBus(tv.getParent(), matrix);
    }

    /**
     * Takes the current frame count and waits up to 5 s for it to grow, that is, for at least one
     * new frame.
     */
    void afterFrame() throws Exception {
        int n = r.frames();
        assertTrue(TestApp.waitFor(5000, () -> r.frames() > n));
    }

    /**
     * Turns a failed send into false so the call can sit inside a waitFor condition and be
     * retried.
     */
    boolean sendP2SP() {
        try {
            r.sendP2SP("127.0.0.1", 49850);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
