/*
 * Robolectric tests of how the camera screen pairs with a Receiver started in the test process.
 * Pairing is tried through a QR code in the camera frames, the pair menu's device list and PIN,
 * reconnecting with stored pair info, and direct calls on PairApiService. Each test checks the
 * receiver's request log through count(), its isPaired state and the app's paired() flag, along
 * with views and stored options. Before each test the pairing service is dropped so no pairing
 * state carries over. After each, the activity, the receiver and both system properties are
 * cleared.
 */
package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chaos.view.PinView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivcam.pair.obj.PairInfo;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.util.ForecdTerminationService;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.WBUtil;
import com.welrifen.wenbroadcaster.view.dialog.PairDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class PairingJobsTest {

    /**
     * Receiver of the running test; some tests stop it and start a new one on the same port.
     */
    Receiver r;
    ActivityController<NewCameraActivity> c;

    @Before
    public void freshProcess() throws Exception {
        // Drops the pairing service so each test starts from an unpaired process.
        TestApp.dropPairingService();
    }

    @After
    public void tearDown() throws Exception {
        if (c != null) c.pause().stop().destroy();
        if (r != null) r.stop();
        System.clearProperty("camera.frames");
        // Cleared every time, though only the device-list test sets it.
        System.clearProperty("vivcam.ssdp.port");
    }

    /** A 1280x720 camera picture with a 300x300 QR code of text in its centre. */
    static File qrFrame(String text) throws Exception {
        // QR modules for text as a 300x300 bit matrix, one bit per pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage frame = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 720; y++)
            for (int x = 0; x < 1280; x++) {
                // Offsets centre the code: (1280 - 300) / 2 = 490 and (720 - 300) / 2 = 210.
                int qx = x - 490, qy = y - 210;
                // A pixel is dark only inside the 300x300 square where the matrix bit is set;
                // everything else is white, giving the code a quiet border.
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
                frame.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        File f = File.createTempFile("qrframe", ".png");
        f.deleteOnExit();
        ImageIO.write(frame, "png", f);
        return f;
    }

    /** The camera screen as NewStartActivity opens it, on Wi-Fi, with its preview surface. */
    NewCameraActivity startCamera() throws Exception {
        TestApp.grantAllPermissions();
        TestApp.wifi(true);
        WBUtil.initDatas();
        // Built without an intent, so no pairing extras are given and the screen starts unpaired.
        c = Robolectric.buildActivity(NewCameraActivity.class).setup();
        TestApp.createSurface(c.get(), R.id.main_layout_opengl, 1280, 720);
        return c.get();
    }

    static long count(Receiver r, String part) {
        // Counts logged requests containing part, such as alive=1 for keep-alives or
        // /live?stream=1 for stream starts.
        return r.requests().stream().filter(s -> s.contains(part)).count();
    }

    static boolean paired() {
        return WNBApplication.getPairApiService().isPaired();
    }

    @Test
    public void qrCodeInCameraFramePairsAndStreams() throws Exception {
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        System.setProperty("camera.frames", qrFrame(r.qrText()).getPath());
        NewCameraActivity a = startCamera();

        // Success means the receiver reports paired, at least two keep-alives have come in and
        // exactly one stream has started.
        assertTrue(TestApp.waitFor(15000, () -> r.isPaired() && count(r, "alive=1") >= 2 && count(r, "/live?stream=1") == 1));
        // The first request must be the pairing GET carrying the PIN and a name; the request text
        // is the failure message.
        assertTrue(r.requests().get(0), r.requests().get(0).startsWith("GET /pairing?pin=1234&name="));
        // The pairing request also tells the receiver the MJPEG port and the random number from
        // MjpegUtils.
        assertTrue(r.requests().get(0).contains("&port=" + Mjpeg.port + "&rno=" + MjpegUtils.getRandNo() + "&"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout_bottom).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ml_in_ts).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.qav).getVisibility());
        // The stored pair info keeps the receiver's real HTTP port as cport, together with the
        // PIN.
        assertEquals(r.httpPort() + " 1234", OptionHelper.Default.Pair.getPairInfo().cport + " " + OptionHelper.Default.Pair.getPairInfo().pin);
    }

    @Test
    public void qrPairingWithWrongPinOrUnreachableReceiverStaysUnpaired() throws Exception {
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        // The same QR text, but with a PIN the receiver refuses.
        System.setProperty("camera.frames", qrFrame(r.qrText().replace("pin=1234", "pin=9999")).getPath());
        NewCameraActivity a = startCamera();
        // Both placeholders of the failure toast take the receiver's loopback address.
        String message = String.format(a.getString(R.string.qr_connect_fail_with_ip), "127.0.0.1", "127.0.0.1");

        assertTrue(TestApp.waitFor(15000, () -> count(r, "/pairing?pin=9999") > 0 && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(r.isPaired() || paired());

        // The second phase: the same QR code stays in view, but no receiver answers.
        r.stop();                                   // the receiver is gone: the same code now finds nobody
        TestApp.run(500);
        // Cleared so only a toast raised after the receiver stopped can satisfy the wait.
        ShadowToast.reset();
        assertTrue(TestApp.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(paired());
        // Still unpaired, the QR area shows and the bottom controls stay hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.qav).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_layout_bottom).getVisibility());
    }

    @Test
    public void pairMenuFindsReceiverAndPinPairs() throws Exception {
        // Port 0 lets the receiver's discovery listener bind a free port, which the app is given
        // through the vivcam.ssdp.port property.
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234", "--ssdp", "127.0.0.1:0");
        System.setProperty("vivcam.ssdp.port", r.ssdpPort() + "");
        NewCameraActivity a = startCamera();

        a.findViewById(R.id.bm_pair).performClick();
        PairDialog d = (PairDialog) ShadowDialog.getLatestDialog();
        // The pair dialog opens on its list of found devices.
        assertEquals(PairDialog.MODE_DEVICES, d.getViewMode());
        RecyclerView list = d.findViewById(R.id.rv_device_list);
        // Exactly one row, the receiver, must appear once discovery has answered.
        assertTrue(TestApp.waitFor(10000, () -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.ll_body).performClick();
        TestApp.run(200);
        View pinPanel = d.findViewById(R.id.viv_pin);
        assertEquals(View.VISIBLE, pinPanel.getVisibility());

        PinView pin = d.findViewById(R.id.vpnl_pv);
        // A three-digit PIN is rejected on the phone with a length toast before any pairing
        // request.
        pin.setText("123");
        pinPanel.findViewById(R.id.nsa_start).performClick();
        assertEquals(a.getString(R.string.pnv_pin_length), ShadowToast.getTextOfLatestToast());
        pin.setText("9999");   // wrong PIN: told so, the PIN panel is back
        pinPanel.findViewById(R.id.nsa_start).performClick();
        assertTrue(TestApp.waitFor(5000, () -> "Check your pin number!".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the dialog is back in PIN mode with the panel shown and nothing
        // paired.
        assertTrue(d.getViewMode() == PairDialog.MODE_PIN && pinPanel.isShown() && !paired());
        pin.setText("1234");
        pinPanel.findViewById(R.id.nsa_start).performClick();
        // The right PIN pairs and closes the dialog; the receiver must have seen exactly one
        // pairing request with it.
        assertTrue(TestApp.waitFor(5000, () -> paired() && !d.isShowing()));
        assertTrue(count(r, "/pairing?pin=1234&name=") == 1 && r.isPaired());
        assertEquals("1234", OptionHelper.Default.Pair.getPairPin());
        // The device's UDN from discovery is stored alongside the PIN.
        assertTrue(OptionHelper.Default.Pair.getPairUdn().startsWith("uuid:"));
    }

    @Test
    public void receiverLostForFourKeepAlivesInARowEndsPairing() throws Exception {
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        String port = r.httpPort() + "";
        // Stored pair info with the receiver's real HTTP port lets the reconnect button pair
        // without a QR code.
        OptionHelper.Default.Pair.setPairInfo(new PairInfo("127.0.0.1", "0", port, "1234", "", ""));
        NewCameraActivity a = startCamera();
        a.findViewById(R.id.qhl_reconnect).performClick();
        assertTrue(TestApp.waitFor(10000, PairingJobsTest::paired));
        Object s = WNBApplication.getPairApiService();

        r.stop();   // one keep-alive missed: still paired
        // pairCnt, read by reflection, counts keep-alives missed in a row.
        assertTrue(TestApp.waitFor(5000, () -> (int) TestApp.field(s, "pairCnt") == 1));
        assertTrue(paired());
        // Restarted on the same HTTP port, so the stored address is valid again.
        r = Receiver.start("--ip", "127.0.0.1", "--cport", port, "--sport", "0", "--pin", "1234");
        assertTrue(TestApp.waitFor(5000, () -> (int) TestApp.field(s, "pairCnt") == 0));   // an answer clears the count
        r.stop();   // gone: the fourth miss in a row unpairs, the QR area and reconnect are back
        assertTrue(TestApp.waitFor(15000, () -> !paired()));
        // Pairing ends on the fourth miss, and the counter is left at 4.
        assertEquals(4, TestApp.field(s, "pairCnt"));
        assertTrue(a.findViewById(R.id.qav).isShown() && a.findViewById(R.id.qhl_reconnect).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.main_layout_bottom).getVisibility());
    }

    @Test
    public void qrPairingRefusedLeavesPairingOpenAndPinPairsOnAGivenUrl() throws Exception {
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        startCamera();
        PairApiService s = WNBApplication.getPairApiService();
        // A refused QR pairing must leave isCanPair true, so the service still accepts another way
        // of pairing.
        s.pairWithQR(new PairInfo("127.0.0.1", "0", r.httpPort() + "", "9999", "", ""));   // refused: wrong PIN
        assertTrue(TestApp.waitFor(5000, () -> count(r, "/pairing?pin=9999") == 1 && s.isCanPair()));
        // initUrl points the service at the receiver directly; connect then pairs with the PIN
        // without discovery.
        s.initUrl("http://127.0.0.1:" + r.httpPort() + "/");
        s.connect("1234", "phone");
        assertTrue(TestApp.waitFor(5000, () -> paired() && r.isPaired()));
    }

    @Test
    public void reconnectPairsWithStoredInfoAndLeavingOrRemovingTaskStopsPairing() throws Exception {
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        OptionHelper.Default.Pair.setPairInfo(new PairInfo("127.0.0.1", "0", r.httpPort() + "", "1234", "", ""));
        NewCameraActivity a = startCamera();
        View reconnect = a.findViewById(R.id.qhl_reconnect);
        assertEquals(View.VISIBLE, reconnect.getVisibility());

        reconnect.performClick();
        assertTrue(TestApp.waitFor(10000, () -> paired() && r.isPaired() && count(r, "/live?stream=1") == 1));
        // Removing the app's task runs the service's onTaskRemoved. That must send alive=0, end
        // the stream and unpair both sides.
        Robolectric.buildService(ForecdTerminationService.class).create().get().onTaskRemoved(new Intent());
        assertTrue(TestApp.waitFor(5000, () -> count(r, "alive=0") == 1 && r.streamsEnded() == 1 && !paired() && !r.isPaired()));

        reconnect.performClick();
        assertTrue(TestApp.waitFor(10000, () -> paired() && r.isPaired() && count(r, "/live?stream=1") == 2));
        // Destroying the screen ends the second session the same way, so both counts reach 2.
        c.pause().stop().destroy();
        c = null;
        assertTrue(TestApp.waitFor(5000, () -> count(r, "alive=0") == 2 && r.streamsEnded() == 2 && !r.isPaired()));
    }
}
