package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.location.LocationManager;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.welrifen.encoder.utils.gl.SizeCalculator;
import com.welrifen.wenbroadcaster.track.FaceDetectHelper;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.util.GPSHelper;
import com.welrifen.wenbroadcaster.util.QRCodeHelper;
import com.welrifen.wenbroadcaster.util.Raw2PC;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wentracker.AutoFrameHelper;
import com.welrifen.wentracker.EptzHelper;
import com.welrifen.wentracker.GimbalRotate;
import com.welrifen.wentracker.SmartTracker;
import com.welrifen.wentracker.obj.WRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Rect2d;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on, checked with the values the camera screen passes (1280x720 frames). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Codes the QR rule reports, for a code whose corners span x0..x1, y0..y1 in the frame. */
    static List<String> scan(int x0, int y0, int x1, int y1) {
        List<String> found = new ArrayList<>();
        Result code = new Result("vivcam://pair?ip=127.0.0.1", null, new ResultPoint[]{
                new ResultPoint(x0, y1), new ResultPoint(x0, y0), new ResultPoint(x1, y0)}, BarcodeFormat.QR_CODE);
        // as NewCameraActivity calls it: inside the frame's central box (256,144)-(1024,576), 20%..80% of its height wide
        QRCodeHelper.qrInRect(code, new Rect(256, 144, 1024, 576), 0.2f, 0.8f, uri -> found.add(uri.getHost()));
        return found;
    }

    @Test
    public void qrCodeCountsOnlyInsideTheCentralBoxAndAtAFittingSize() {
        assertEquals(List.of("pair"), scan(490, 210, 790, 510));   // centred, 300 px: pairs
        assertEquals(List.of(), scan(100, 210, 400, 510));   // near the frame's left edge
        assertEquals(List.of(), scan(610, 330, 670, 390));   // centred but small (60 < 86)
        assertEquals(List.of(), scan(440, 160, 840, 560));   // inside the box but too big (400 > 345)
    }

    @Test
    public void streamSendsOneCameraFrameInFrameStep() {
        MjpegUtils.setFrame(5);   // 5 fps of the camera's 30: one frame in six
        for (int i = 0; i < 6 && !MjpegUtils.checkFrame(); i++) ;
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < 12; i++) sent.append(MjpegUtils.checkFrame() ? 'x' : '.');
        assertEquals(".....x.....x", sent.toString());
    }

    @Test
    public void autoFrameCropIsAtLeast640x360AndStaysInsideTheFrame() {
        AutoFrameHelper.AutoFrame af = AutoFrameHelper.AutoFrame.getInstance();
        af.init(1280, 720, 5, 5, 0.05f, 0.3f, 0.5f, 0.3f);   // as initAutoFrame(4)
        af.clear();
        af.setTrackResult(new Rect(40, 20, 100, 80));    // small face in the top left corner
        assertEquals(new Rect(0, 0, 640, 360), af.getFrame(false));
    }

    @Test
    public void gimbalIgnoresOffsetsUnderATwentiethOfTheViewAngle() {
        assertTrue(OpenCVLoader.initDebug());
        SmartTracker t = new SmartTracker();   // 40x25 degrees; frames resized 1280x720 -> 711x400
        t.m_iResizedWidth = 711;
        t.m_iResizedHeight = 400;
        t.m_fScaleW = t.m_fScaleH = 1280f / 711;
        // face centre 50 px right (1.6 deg < 2) and 100 px below (3.5 deg > 1.25) the frame centre
        GimbalRotate move = t.calGimbalMove(new WRect(640, 410, 100, 100), 0.5f, 0.5f, false);
        assertEquals(0f, move.yaw, 0f);
        assertEquals(3.47f, move.pitch, 0.05f);
        t.setTrackingPoint(false, 355, 200);   // a set target point, in resized pixels as the face is
        GimbalRotate onTarget = t.calGimbalMove(new Rect2d(305, 150, 100, 100), 0.5f, 0.5f, false);
        assertEquals(0f, onTarget.yaw, 0f);
        assertEquals(0f, onTarget.pitch, 0f);
    }

    @Test
    public void eptzStepsTowardTheTargetAndReadsBackItsPan() {
        PointF p = EptzHelper.getSimpleMovePoint(new PointF(0.5f, 0.5f), new PointF(0.6f, 0.9f));
        assertEquals(0.501f, p.y, 1e-6);   // one 0.001 step on the longer axis, not a jump
        EptzHelper.initEptzCnE(3840, 2160, 1920, 1080);   // camera twice the encoder, zoom 1
        SizeCalculator.transX = EptzHelper.getEptzPoint(0.3f, true);
        assertEquals(0.3f, EptzHelper.getCurEptzPoint().x, 1e-5);
        EptzHelper.initEptzCnE(1920, 1080, 1920, 1080);
        EptzHelper.initEptz(false);
    }

    @Test
    public void faceSearchOnAPictureWithoutFacesEndsQuietly() {
        new FaceDetectHelper().getFaces(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), new FaceDetector.Face[1], 1);
    }

    @Test
    public void gpsHelperReportsGpsDeniedOnlyWhenGpsIsOff() {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> told = new ArrayList<>();
        new GPSHelper((GPSHelper.GPSListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GPSHelper.GPSListener.class}, (p, m, args) -> told.add(m.getName())), c);
        assertEquals(List.of(), told);
    }

    @Test
    public void recordTimeIsFreeStorageOverByteRate() {
        // 100 blocks of 4096 bytes, 40 of them available: 40 seconds at 4096 bytes a second
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        assertEquals(40, RyudUtil.getAvailableRecordTime(RyudUtil.INTERNAL_MEMORY, 4096));
    }

    @Test
    public void speedTestSendsTheFileAndClosesItsConnection() throws Exception {
        try (ServerSocket pc = new ServerSocket(0)) {
            assertEquals(79, (int) new Raw2PC("127.0.0.1", pc.getLocalPort(), RuntimeEnvironment.getApplication()).executeOnExecutor(Runnable::run).get());
            Socket s = pc.accept();
            s.setSoTimeout(1000);
            assertTrue(s.getInputStream().readAllBytes().length > 0);   // ends only once the phone closes the socket
        }
    }
}
