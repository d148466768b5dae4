package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.WBUtil;
import com.welrifen.wenbroadcaster.view.dialog.GimbalDialog;
import com.welrifen.wentracker.SmartTracker;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import dji.common.gimbal.Rotation;
import dji.sdk.sdkmanager.BluetoothDevice;
import dji.sdk.sdkmanager.DJISDKManager;
import receiver.Receiver;
import com.welrifen.rtmp.rtplibrary.rtmp.RtmpCamera2;

/**
 * Smart tracking, its settings, the gimbal and auto-framing, on camera frames that hold a face. The face is
 * a photo shipped by a Debian package (system property face.image, default the package's path).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    /**
     * Can be overridden with -Dface.image; faceFrame reads it with ImageIO, so setUp throws if the
     * file cannot be read.
     */
    static final String FACE = System.getProperty("face.image", "/usr/lib/python3/dist-packages/skimage/data/astronaut.png");
    /**
     * Entries in dji.gimbals are name@address, comma separated, as the second test's two-gimbal
     * list shows; connectGimbal builds a device with this same name and address.
     */
    static final String GIMBAL = "Osmo@AA:BB:CC:DD:EE:01";
    /** Centre of the face in the frame. */
    static final float FACE_X = 877, FACE_Y = 160;
    /**
     * Started in setUp and stopped in tearDown; the camera pairs with it and streams frames to it.
     */
    Receiver r;
    /**
     * Stays null in tests that never call startCamera, and tearDown checks for that.
     */
    ActivityController<NewCameraActivity> ctl;
    NewCameraActivity a;

    @Before
    public void setUp() throws Exception {
        // Each test is a new run of the app: no pairing service or gimbal kept from an earlier test.
        TestApp.dropPairingService();
        // Also called in tearDown, so each test starts and ends with a reset SDK manager.
        DJISDKManager.getInstance().destroy();
        System.setProperty("dji.gimbals", GIMBAL);
        System.setProperty("camera.frames", faceFrame().getPath());
        // ROTATION_90 is landscape; the dialog test overrides it to pair in portrait.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        TestApp.wifi(true);
        TestApp.grantAllPermissions();
        // Port 0 leaves the choice to the receiver; startCamera passes r.httpPort() as the cport
        // extra, sport stays 0 on both sides, and the PIN must equal the pin extra.
        r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
    }

    @After
    public void tearDown() throws Exception {
        // Pause, stop, destroy is the order Android uses; skipped for the tracker-only test, which
        // builds no activity.
        if (ctl != null) ctl.pause().stop().destroy();
        r.stop();
        DJISDKManager.getInstance().destroy();
        // System properties outlive a test, and the dialog test widens dji.gimbals, so both are
        // cleared.
        System.clearProperty("dji.gimbals");
        System.clearProperty("camera.frames");
    }

    /** A 1280x720 frame with the face right of and above the centre. */
    static File faceFrame() throws Exception {
        BufferedImage src = ImageIO.read(new File(FACE));
        // TYPE_INT_RGB has no alpha, so the written PNG is plain RGB.
        BufferedImage f = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = f.createGraphics();
        g.setColor(Color.GRAY);
        // Grey fills the frame; only the right part is covered by the photo below.
        g.fillRect(0, 0, 1280, 720);
        // The photo is scaled to 720x720 at x 560, covering x 560..1280; FACE_X, FACE_Y (877, 160)
        // lie inside it, 237 px right of and 200 px above the centre 640, 360.
        g.drawImage(src, 560, 0, 720, 720, null);
        g.dispose();
        File file = File.createTempFile("face", ".png");
        // Removed only when the JVM exits, so each setUp leaves one more temp file until then.
        file.deleteOnExit();
        ImageIO.write(f, "png", file);
        return file;
    }

    /** Connects the stand-in's gimbal and registers it, as BluetoothListFragment does. */
    static void connectGimbal() throws Exception {
        BluetoothDevice d = new BluetoothDevice("Osmo", "AA:BB:CC:DD:EE:01");
        // The null second argument gives no callback for the connect result.
        DJISDKManager.getInstance().getBluetoothProductConnector().connect(d, null);
        WNBApplication.connectDevice(new GimbalDevice().setDji(d));
    }

    /** Starts the camera screen paired with the receiver through the deep-link extras. */
    NewCameraActivity startCamera() throws Exception {
        WBUtil.initDatas();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class)
                .putExtra("ip", "127.0.0.1").putExtra("sport", "0")
                .putExtra("cport", "" + r.httpPort()).putExtra("pin", "1234");
        // setup() takes the activity through create, start, resume and visible in one call.
        ctl = Robolectric.buildActivity(NewCameraActivity.class, i).setup();
        a = ctl.get();
        // Robolectric fires no surface callbacks by itself; 1280x720 matches the frame size that
        // box and drag assume.
        TestApp.createSurface(a, R.id.main_layout_opengl, 1280, 720);
        // Waits up to 10 s for both pairing and the bottom bar; asserting here makes every UI test
        // stop early if pairing fails.
        assertTrue(TestApp.waitFor(10000, () -> WNBApplication.getPairApiService().isPaired() && a.findViewById(R.id.main_layout_bottom).isShown()));
        return a;
    }

    /**
     * Null when no product is connected; the tests wait for a non-null rotation as the sign that
     * tracking moved the gimbal.
     */
    static Rotation lastRotation() {
        return DJISDKManager.getInstance().getProduct() == null ? null
                : DJISDKManager.getInstance().getProduct().getGimbal().getLastRotation();
    }

    /** The menu cell with the given code; the menu is opened as a person does. */
    View cell(int code) throws Exception {
        RecyclerView rv = a.findViewById(R.id.nm_rv);
        // The list depends on a.isPortrait(), so the index matches the layout the screen is
        // currently in.
        int pos = WNBApplication.getMenuList(a.isPortrait(), false).indexOf(WNBApplication.getMenu().get(code));
        assertTrue(TestApp.waitFor(3000, () -> {
            // A tap during a menu animation is dropped: tap again, as a person does.
            if (a.findViewById(R.id.bme_body).getVisibility() != View.VISIBLE)
                a.findViewById(R.id.bm_iv_setting).performClick();
            // Scrolled on every round because a view holder exists only for a cell that is bound
            // on screen.
            rv.scrollToPosition(pos);
            return rv.findViewHolderForAdapterPosition(pos) != null;
        }));
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the menu cell with the given code: it posts its code as the app's menu does. */
    void menu(int code) throws Exception {
        // The click goes to bic_body inside the cell; the 200 ms run lets posted work such as a
        // dialog appear.
        cell(code).findViewById(R.id.bic_body).performClick();
        TestApp.run(200);
    }

    String status(int code) throws Exception {
        // Example: "Multi" after the tracking mode dialog picks multi.
        return ((TextView) cell(code).findViewById(R.id.bic_status)).getText().toString();
    }

    float zoom() {
        // Reads the activity's private rtmpCamera by reflection; 1 is the unzoomed value the
        // settings test starts from.
        return ((RtmpCamera2) TestApp.field(a, "rtmpCamera")).getZoom();
    }

    /**
     * Depth-first over the whole tree; every TextView whose text matches exactly is clicked, not
     * just the first.
     */
    static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            v.performClick();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                clickText(((ViewGroup) v).getChildAt(i), text);
    }

    /** The box the overlay draws now, in camera frame pixels, or null. */
    RectF box() {
        View v = a.findViewById(R.id.resize_rect);
        RectF box = new RectF();
        // The overlay is drawn into a throwaway bitmap through a Canvas that records the rectangle
        // instead of painting it; only drawRect(RectF, Paint) is caught, and if it is drawn
        // several times the last rectangle wins.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF r, Paint p) {
                // View to frame pixels, e.g. on a 640x360 view a left edge of 100 becomes
                // 100*1280/640 = 200.
                box.set(r.left * 1280f / v.getWidth(), r.top * 720f / v.getHeight(), r.right * 1280f / v.getWidth(), r.bottom * 720f / v.getHeight());
            }
        });
        // Empty means drawRect was never called, or drew a zero-size rectangle.
        return box.isEmpty() ? null : box;
    }

    /** Drags on the overlay from one frame point to another. */
    void drag(float x0, float y0, float x1, float y1) throws Exception {
        View v = a.findViewById(R.id.resize_rect);
        // The inverse of box's scale, e.g. frame x 817 on a 640-wide view is 408.5.
        float sx = v.getWidth() / 1280f, sy = v.getHeight() / 720f;
        long t = SystemClock.uptimeMillis();
        // Down, one move and up share the down time t and are spaced 50 ms apart, forming one
        // straight drag to the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * sx, y0 * sy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1 * sx, y1 * sy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * sx, y1 * sy, 0));
        TestApp.run(100);
    }

    @Test
    public void trackingWithGimbalFollowsTheFaceAndManualRoiIsTracked() throws Exception {
        // Gimbal mode 0 is the one the settings test shows as "Pan and tilt".
        OptionHelper.Pro.GimbalSetting.setTrackGimbalMode(0);
        connectGimbal();
        startCamera();
        // The first tap starts tracking; the timer reads 5 first, and it is gone by the time a
        // rotation arrives.
        menu(1012);
        TextView timer = a.findViewById(R.id.tv_st_timer);
        assertEquals("5", timer.getText().toString());
        assertTrue(TestApp.waitFor(9000, () -> lastRotation() != null));
        assertEquals(View.GONE, timer.getVisibility());
        // The face is right of and above the frame centre; for the back camera yaw and pitch take the
        // signs of its offset in frame pixels (x right, y down).
        Rotation rot = lastRotation();
        // The face at 877, 160 is right of and above the centre 640, 360, giving positive yaw and
        // negative pitch.
        assertTrue("yaw " + rot, rot.getYaw() > 0);
        assertTrue("pitch " + rot, rot.getPitch() < 0);
        assertTrue("box " + box(), box() != null && box().contains(FACE_X, FACE_Y));

        // A second tap stops tracking, and 300 ms later the overlay draws no box.
        menu(1012);
        assertFalse(a.getTrackStatus());
        TestApp.run(300);
        assertNull(box());

        // In track mode 2 nothing is boxed after start until a region is dragged.
        OptionHelper.Pro.TrackSetting.setTrackMode(2);
        menu(1012);
        assertTrue(TestApp.waitFor(2000, a::getTrackStatus));
        TestApp.run(300);
        assertNull(box());
        // From 817, 100 to 937, 220: a 120 px square centred on the face.
        drag(FACE_X - 60, FACE_Y - 60, FACE_X + 60, FACE_Y + 60);
        assertTrue(TestApp.waitFor(3000, () -> box() != null && box().contains(FACE_X, FACE_Y)));
    }

    @Test
    public void trackingWithoutGimbalConnectsOneFromTheDialog() throws Exception {
        // Two gimbals are offered, so the dialog lists two rows and the second is picked.
        System.setProperty("dji.gimbals", GIMBAL + ",Osmo 2@AA:BB:CC:DD:EE:02");
        OptionHelper.Pro.GimbalSetting.setTrackGimbalMode(0);   // pan and tilt, set while no gimbal is connected
        // Pairing runs in portrait; the phone is then turned to landscape, which the screen handles itself.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        startCamera();
        // Qualifiers and display rotation both change before configurationChange, so the activity
        // sees a consistent landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ctl.configurationChange();
        // The surface callbacks are fired again at 1280x720 after the change.
        TestApp.createSurface(a, R.id.main_layout_opengl, 1280, 720);
        // With no gimbal connected, this button opens the GimbalDialog checked below.
        a.findViewById(R.id.bm_ot).performClick();
        TestApp.run(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GimbalDialog && d.isShowing());
        RecyclerView rv = d.findViewById(R.id.dsl_rv);
        // Waited for because the rows may be added after the dialog is shown.
        assertTrue(TestApp.waitFor(2000, () -> rv.getChildCount() == 2));
        TextView second = rv.getChildAt(1).findViewById(R.id.tv_bluetooth_name);
        assertEquals("[DJI] Osmo 2", second.getText().toString());
        second.performClick();
        d.findViewById(R.id.btn_connect).performClick();
        assertTrue(TestApp.waitFor(2000, () -> !d.isShowing()));
        assertEquals("AA:BB:CC:DD:EE:02", WNBApplication.getConnectedDevice().getAddress());
        // No menu tap happens in this test, so tracking and gimbal moves follow from the connect
        // made in the dialog.
        assertTrue(TestApp.waitFor(9000, () -> lastRotation() != null));
        assertTrue(a.getTrackStatus());
    }

    @Test
    public void trackingSettingsAreStoredShownAndAppliedToTheRunningTracker() throws Exception {
        connectGimbal();
        startCamera();
        menu(1012);
        assertTrue(TestApp.waitFor(9000, () -> lastRotation() != null));
        // Pitch stays 0 until pan and tilt is chosen below; the wait after that step needs a
        // non-zero pitch.
        assertEquals(0f, lastRotation().getPitch(), 0f);
        assertEquals(1f, zoom(), 0f);
        // With auto zoom off the gimbal's zoom buttons step the zoom in and out.
        dji.common.handheld.HardwareState.Callback hw = (dji.common.handheld.HardwareState.Callback) TestApp.field(
                ((dji.sdk.products.HandHeld) DJISDKManager.getInstance().getProduct()).getHandHeldController(), "hardwareStateCallback");
        // One ZOOM_IN step goes from 1 to 1.05, and ZOOM_OUT brings it back to 1.
        hw.onUpdate(new dji.common.handheld.HardwareState(dji.common.handheld.ZoomState.ZOOM_IN, null));
        assertEquals(1.05f, zoom(), 1e-4);
        hw.onUpdate(new dji.common.handheld.HardwareState(dji.common.handheld.ZoomState.ZOOM_OUT, null));
        assertEquals(1f, zoom(), 1e-4);

        menu(1006);
        Dialog d = ShadowDialog.getLatestDialog();
        // Choosing multi stores track mode 1 and switches SmartTracker to Multi while tracking
        // runs.
        d.findViewById(R.id.stm_rb_multi).performClick();
        d.dismiss();
        assertEquals(1, OptionHelper.Pro.TrackSetting.getTrackMode());
        assertEquals(SmartTracker.TrackingMode.Multi, SmartTracker.getTrackingMode());
        assertEquals("Multi", status(1006));

        menu(1008);
        Dialog g = ShadowDialog.getLatestDialog();
        g.findViewById(R.id.sts_rb_total).performClick();
        // Slow stores a detail track speed of 0.9.
        clickText(g.findViewById(R.id.stg_mtb_speed), "Slow");
        g.dismiss();
        assertEquals(0, OptionHelper.Pro.GimbalSetting.getTrackGimbalMode());
        assertEquals(0.9f, OptionHelper.getDetailTrackSpeed(), 1e-6);
        assertEquals("Pan and tilt(Slow)", status(1008));
        // A rotation time above 0.89 shows that the Slow speed reached the running tracker, not
        // only the stored setting.
        assertTrue(TestApp.waitFor(4000, () -> lastRotation().getPitch() != 0 && lastRotation().getTime() > 0.89));

        menu(1007);
        Dialog z = ShadowDialog.getLatestDialog();
        z.findViewById(R.id.sts_zoom_on).performClick();
        ((SeekBar) z.findViewById(R.id.sts_seekbar)).setProgress(5);
        z.dismiss();
        assertEquals(1, OptionHelper.Pro.AZoom.getAutoZoom());
        assertEquals(1.5f, OptionHelper.Pro.AZoom.getAutoZoomLevel(), 1e-6);
        assertEquals("On(1.5X)", status(1007));
        // With auto zoom on, the camera zoom climbs to the level within 3 s.
        assertTrue(TestApp.waitFor(3000, () -> zoom() > 1.49f));

        // Stopping tracking puts the zoom back to exactly 1.
        menu(1012);
        assertFalse(a.getTrackStatus());
        assertEquals(1f, zoom(), 0f);
    }

    @Test
    public void restartedTrackerKeepsTrackingAndEveryFrameWhenTheChosenFaceIsGone() throws Exception {
        // Runs without an activity: OpenCV's native code is loaded directly and a SmartTracker is
        // driven on its own.
        assertTrue(OpenCVLoader.initDebug());
        SmartTracker.setTrackingMode(SmartTracker.TrackingMode.Single);
        SmartTracker t = new SmartTracker();
        assertTrue(t.initDetect(RuntimeEnvironment.getApplication(), true));
        AtomicInteger detections = new AtomicInteger();
        // A dynamic proxy implements the listener; only onDetectResults calls are counted, and
        // each call returns null.
        t.setTrackEventListener((SmartTracker.TrackEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SmartTracker.TrackEventListener.class}, (p, m, args) -> {
                    if (m.getName().equals("onDetectResults")) detections.incrementAndGet();
                    return null;
                }));
        t.startTrack();
        Thread.sleep(100);
        t.startTrack();   // started again while the first thread runs
        Thread.sleep(300);
        assertTrue(t.isTracking());
        t.setIsSelectTrackMode(true);
        t.setSelected(new PointF(640, 360));   // a chosen point, but the frames hold no face
        // I420 height is 720*3/2 = 1080 rows, 720 luma plus 360 chroma; every byte 128 gives a
        // flat grey frame.
        Mat gray = new Mat(1080, 1280, CvType.CV_8UC1, new Scalar(128));   // a grey 1280x720 I420 frame
        for (int i = 1; i <= 4; i++) {
            t.addImage(gray);
            // Each frame waits up to 2 s (200 x 10 ms) for its own result before the next frame is
            // fed.
            for (int n = 0; n < 200 && detections.get() < i; n++) Thread.sleep(10);
        }
        // Exactly 4 requires one result per frame: none dropped while the chosen point holds no
        // face, and none doubled by the second startTrack.
        assertEquals(4, detections.get());
        t.stopTrack();
    }

    @Test
    public void autoFramingStreamsFramesCroppedAroundTheFace() throws Exception {
        startCamera();
        // Streaming starts before auto-framing, with frames 640 wide.
        assertTrue(r.awaitFrames(1, 5000));
        assertEquals(640, r.lastWidth());
        // Starts auto-framing, which shows the same countdown from 5 as tracking.
        menu(1021);
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_st_timer)).getText().toString());
        assertTrue(TestApp.waitFor(9000, () -> box() != null));
        RectF crop = box();
        // Narrower than 1200 of the 1280 frame pixels, so the frame is really cropped and still
        // holds the face.
        assertTrue("crop " + crop, crop.contains(FACE_X, FACE_Y) && crop.width() < 1200);
        int n = r.frames();
        // Two more frames after the crop is read, so the last frame carries the cropped size.
        assertTrue(TestApp.waitFor(3000, () -> r.frames() > n + 1));
        // Streamed width and height match the crop within 8 pixels.
        assertEquals(crop.width(), r.lastWidth(), 8);
        assertEquals(crop.height(), r.lastHeight(), 8);
    }
}
