package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.util.QRCodeHelper;
import com.welrifen.wentracker.AutoFrameHelper;
import com.welrifen.wentracker.GimbalRotate;
import com.welrifen.wentracker.SmartTracker;
import com.welrifen.wentracker.obj.WRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;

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
    }
}
