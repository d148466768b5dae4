/*
 * Robolectric tests that drive the camera screen, NewCameraActivity, as a user would. open()
 * starts it on 1280x720 frames, optionally paired with a local Receiver. The helpers open the menu
 * grid, click its cells and dialog rows, and read back status text, drawable ids and private
 * fields. Each test then checks the stored options, views and camera state that follow. close()
 * runs after every test, and may also be called mid-test, to tear down the activity and receiver,
 * because the pairing service outlives a single test.
 */
package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.ImageReader;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.encoder.input.gl.render.filters.GreyScaleFilterRender;
import com.welrifen.rtmp.rtplibrary.rtmp.RtmpCamera2;
import com.welrifen.rtmp.rtplibrary.view.OpenGlView;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuObj;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.ui.DialogManager;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.WBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenJobsTest {
    /**
     * Controller of the open screen, kept so close() can end its lifecycle; null between screens.
     */
    private ActivityController<NewCameraActivity> ctl;
    /**
     * Receiver started by open(true); it stays null for unpaired runs.
     */
    private Receiver r;

    /** Opens the camera screen on 1280x720 frames; with pair, launched with a receiver's pairing data as the deep link does. */
    private NewCameraActivity open(boolean pair) throws Exception {
        // A blank 1280x720 image whose size becomes the frame size the screen's camera reports;
        // deleteOnExit removes the temp file when the JVM ends.
        File png = File.createTempFile("frame", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), "png", png);
        System.setProperty("camera.frames", png.getPath());
        // Permissions and Wi-Fi are set before the activity is built, because setup() runs its
        // whole start-up at once.
        TestApp.grantAllPermissions();
        TestApp.wifi(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewCameraActivity.class);
        if (pair) {
            // Ports given as 0 let the receiver bind free ports. The real HTTP port is then read
            // back with httpPort() and passed as the cport extra.
            r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
            i.putExtra("ip", "127.0.0.1").putExtra("sport", "0").putExtra("cport", r.httpPort() + "").putExtra("pin", "1234");
        }
        WBUtil.initDatas();
        ctl = Robolectric.buildActivity(NewCameraActivity.class, i).setup();
        NewCameraActivity a = ctl.get();
        // Gives the OpenGL preview view a 1280x720 surface, as a device's layout would; the
        // preview assertions read what the screen set up from it.
        TestApp.createSurface(a, R.id.main_layout_opengl, 1280, 720);
        // Pairing runs off the test thread, so open(true) waits up to 10 s for the service to
        // report paired before any test step runs.
        if (pair) assertTrue(TestApp.waitFor(10000, () -> WNBApplication.getPairApiService().isPaired()));
        return a;
    }

    @After
    public void close() {
        // Pause, stop, destroy follow the activity lifecycle. ctl is null when open() never got
        // this far or close() already ran, which happens when a test calls close() itself.
        if (ctl != null) ctl.pause().stop().destroy();
        ShadowLooper.idleMainLooper();   // applies stopPairing's isPaired=false: the pairing service outlives the test
        // The receiver is stopped only after the screen is destroyed, so it is still up while the
        // screen leaves pairing.
        if (r != null) r.stop();
        // Cleared so the @After call after a test's own close() finds nothing left to tear down.
        ctl = null;
        r = null;
        System.clearProperty("camera.frames");
    }

    /** The menu grid's cell with the given code, as shown (the grid is opened by the bottom menu's Menu button if needed). */
    private static View cell(NewCameraActivity a, int code) throws Exception {
        settle();
        // The grid is opened only when its body is not visible, so cell() can be called any number
        // of times in a row.
        if (a.findViewById(R.id.bme_body).getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.bm_iv_setting).performClick();
            settle();
        }
        RecyclerView rv = a.findViewById(R.id.nm_rv);
        // The adapter position is the code's index in the current menu list. For a code not in the
        // list, indexOf gives -1, no view holder is found and reading itemView throws.
        return rv.findViewHolderForAdapterPosition(codes(a).indexOf(code)).itemView;
    }

    private static void menu(NewCameraActivity a, int code) throws Exception {
        cell(a, code).performClick();
        settle();
    }

    /** Lets the menu's 250 ms animations end (the screen drops menu codes while one runs), as the user waits for them. */
    private static void settle() {
        // Advances the main looper's clock by 300 ms and runs whatever falls due, which carries
        // the screen past the 250 ms animations.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static String status(NewCameraActivity a, int code) throws Exception {
        return ((TextView) cell(a, code).findViewById(R.id.bic_status)).getText().toString();
    }

    private static List<Integer> codes(NewCameraActivity a) {
        List<Integer> codes = new ArrayList<>();
        // The list is read for the current orientation, so indexes still match the grid after the
        // screen turns.
        for (MenuObj o : WNBApplication.getMenuList(a.isPortrait(), false)) codes.add(o.getEventCode());
        return codes;
    }

    /** What the camera (stand-in) was opened with by the screen's preview. */
    private static ImageReader preview(NewCameraActivity a) throws Exception {
        // Reaches the private rtmpCamera field, then its camera manager's private imageReader;
        // that reader's size is the picture size the preview opened the camera with.
        return (ImageReader) TestApp.field(((RtmpCamera2) TestApp.field(a, "rtmpCamera")).getCameraManager(), "imageReader");
    }

    private static int icon(View v) {
        // Robolectric records the resource a drawable was built from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void clickListRow(Dialog d, int listId, int position, int viewId) {
        RecyclerView rv = d.findViewById(listId);
        // The dialog's list is measured and laid out by hand, so the RecyclerView has view holders
        // for its rows before one is looked up.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    private static void yes() {
        // Presses the positive button of the newest dialog, then drains the main looper so the
        // chosen action has run before the next assertion.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOpensWithPreviewMenuGridStatusPanelAndBottomMenu() throws Exception {
        NewCameraActivity a = open(true);
        assertEquals(1280, preview(a).getWidth());   // the camera's picture size, the widest 16:9 size it offers
        assertEquals(720, preview(a).getHeight());
        // Layout sizes are in pixels: 470 * 720 / 1280 = 264 by integer division, the width that
        // keeps 16:9 at the full portrait height of 470.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a.findViewById(R.id.main_layout_opengl).getLayoutParams();
        // the stored 640x360 (16:9) fitted to the 320x470 portrait display
        assertEquals(470 * 720 / 1280, lp.width);
        assertEquals(470, lp.height);
        RecyclerView rv = a.findViewById(R.id.nm_rv);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Twelve cells in grid order. The three -1 codes fill out the last of three rows of four;
        // in landscape the same twelve make two rows of six.
        assertEquals(List.of(1000, 1001, 1002, 1003, 1005, 1021, 1009, 1010, 1111, -1, -1, -1), codes(a));
        assertEquals(12, rv.getAdapter().getItemCount());
        // The status reads resolution name and frame rate, here 360P at 15, the values the
        // rollback in menuSettingsAreStoredAndApplied brings back.
        assertEquals("360P@15", status(a, 1000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ml_in_ts).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bm_body).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.qav).getVisibility());

        // The +land qualifier is applied, and configurationChange then delivers it to the running
        // activity; a is still used afterwards, so it must be the same instance.
        RuntimeEnvironment.setQualifiers("+land");   // the phone is turned: the screen handles the change itself
        ctl.configurationChange();
        // A new surface with the sides swapped. The camera stays 1280 wide; only the preview's
        // layout turns to 470 by 264.
        TestApp.createSurface(a, R.id.main_layout_opengl, 720, 1280);
        assertEquals(1280, preview(a).getWidth());
        assertFalse(a.isPortrait());
        assertEquals(6, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(12, rv.getAdapter().getItemCount());
        lp = (FrameLayout.LayoutParams) a.findViewById(R.id.main_layout_opengl).getLayoutParams();
        assertEquals(470, lp.width);
        assertEquals(470 * 720 / 1280, lp.height);
    }

    @Test
    public void menuSettingsAreStoredAndApplied() throws Exception {
        NewCameraActivity a = open(true);
        OpenGlView gl = a.findViewById(R.id.main_layout_opengl);

        menu(a, 1000);   // resolution: 180P@5
        // Row 8 of the resolution list is the 180P at 5 fps entry, clicked through its radio
        // button.
        clickListRow(ShadowDialog.getLatestDialog(), R.id.select_popup_rv_items, 8, R.id.select_cell_rb);
        // Gives the selection 100 ms to reach the stored options, the status text and the MJPEG
        // settings.
        TestApp.run(100);
        assertEquals("180P", OptionHelper.Default.SimpleSet.getDisplayName());
        assertEquals(320, OptionHelper.Default.SimpleSet.getDisplayWidth());
        assertEquals(5, OptionHelper.Default.SimpleSet.getFrame());
        assertEquals("180P@5", ((TextView) a.findViewById(R.id.tv_video_set)).getText().toString());
        assertEquals("180P@5", status(a, 1000));
        assertEquals(320, TestApp.field(MjpegUtils.class, "resizeWidth"));   // MJPEG frames: size, quality, 1 of 6 camera frames
        assertEquals(180, TestApp.field(MjpegUtils.class, "resizeHeight"));
        assertEquals(50, TestApp.field(MjpegUtils.class, "quality"));
        assertEquals(6, TestApp.field(MjpegUtils.class, "frameStep"));
        // The preview frame stays 264 wide, so changing the stream resolution does not resize the
        // on-screen preview.
        assertEquals(470 * 720 / 1280, a.findViewById(R.id.main_layout_opengl).getLayoutParams().width);

        a.findViewById(R.id.bme_sll_effect).performClick();   // effects: grey scale
        // Row 2 of the effects list is grey scale. Clicking its image stores effect 2, puts a
        // GreyScaleFilterRender on the GL view and switches the effect button to its selected
        // icon.
        clickListRow(ShadowDialog.getLatestDialog(), R.id.el_rv, 2, R.id.ec_iv_effect);
        assertEquals(2, OptionHelper.Default.Effect.getVideoEffect());
        assertTrue(gl.getFilter() instanceof GreyScaleFilterRender);
        assertEquals(R.drawable.btn_sel_effect, icon(a.findViewById(R.id.bme_iv_effect)));

        menu(a, 1001);   // orientation lock
        // Locking keeps the orientation the screen is in, which is portrait here.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(R.drawable.btn_sel_dis_angle_lock, icon(cell(a, 1001).findViewById(R.id.bic_icon)));
        menu(a, 1002);   // focus: manual
        assertEquals(0, ((RtmpCamera2) TestApp.field(a, "rtmpCamera")).getAFMode());
        assertEquals(a.getString(R.string.focus_manual), status(a, 1002));
        menu(a, 1003);   // status panel off, and kept off by the next keep-alives' answers
        // Counts the keep-alives sent so far, then waits for at least two more, so receiver
        // answers given after the switch-off have arrived before the panel is checked.
        long alive = r.requests().stream().filter(q -> q.contains("alive=1")).count();
        assertTrue(TestApp.waitFor(10000, () -> r.requests().stream().filter(q -> q.contains("alive=1")).count() >= alive + 2));
        assertEquals(View.GONE, a.findViewById(R.id.ml_in_ts).getVisibility());
        assertEquals(a.getString(R.string.bme_option_unuse), status(a, 1003));
        menu(a, 1005);   // track marker on
        assertEquals(View.VISIBLE, a.findViewById(R.id.tma_body).getVisibility());
        // getGridline returns a View visibility constant, so the track marker's grid is checked
        // against View.VISIBLE.
        assertEquals(View.VISIBLE, OptionHelper.getGridline());

        menu(a, 1010);   // rollback
        // Rollback asks for confirmation. Accepting it restores 360P at 15, the status panel, no
        // track marker and auto focus, all checked below.
        yes();
        assertEquals("360P", OptionHelper.Default.SimpleSet.getDisplayName());
        assertEquals(15, OptionHelper.Default.SimpleSet.getFrame());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ml_in_ts).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tma_body).getVisibility());
        assertEquals(3, ((RtmpCamera2) TestApp.field(a, "rtmpCamera")).getAFMode());
        assertEquals(a.getString(R.string.focus_auto), status(a, 1002));
        assertEquals("360P@15", status(a, 1000));
    }

    @Test
    public void controlsSwitchMuteZoomBatteryWifiHelpAndExit() throws Exception {
        // The unpaired half checks Wi-Fi loss and recovery and the pairing help link; the paired
        // half, after close(), checks the camera controls.
        NewCameraActivity a = open(false);   // unpaired: Wi-Fi lost and back, pairing help
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Network with id 1, handed to the callbacks below as the network that went away and
        // came back.
        Network net = ShadowNetwork.newInstance(1);
        TestApp.wifi(false);
        // Every registered network callback is called directly, as the system would on losing
        // Wi-Fi; wifi(false) comes first so the reported state agrees with the callback.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(net);   // bus 3001
        // The screen reacts off the callback's thread, so the Wi-Fi notice is awaited rather than
        // checked at once.
        assertTrue(TestApp.waitFor(10000, () -> a.findViewById(R.id.nm_wifi).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.qav).getVisibility());
        TestApp.wifi(true);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(net);   // bus 3000
        TestApp.run(100);
        assertEquals(View.GONE, a.findViewById(R.id.nm_wifi).getVisibility());
        // With Wi-Fi back and no pairing, the notice hides and the QR area is shown again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.qav).getVisibility());
        a.findViewById(R.id.qhl_link).performClick();
        // getNextStartedActivity returns the intent the link click started, without launching
        // anything, so its data URL can be compared.
        assertEquals("https://community.example/help/10", shadowOf(a).getNextStartedActivity().getDataString());
        // Ends the unpaired screen and its state before a paired one is opened with the same
        // fields.
        close();

        NewCameraActivity b = open(true);
        RtmpCamera2 cam = (RtmpCamera2) TestApp.field(b, "rtmpCamera");
        b.findViewById(R.id.bme_iv_change_cam).performClick();   // switch camera
        assertTrue(cam.isFrontCamera());
        assertEquals(b.getString(R.string.camera_front), ((TextView) b.findViewById(R.id.tv_camera)).getText().toString());
        b.findViewById(R.id.bme_iv_change_cam).performClick();
        assertFalse(cam.isFrontCamera());

        // One press mutes both the camera's audio and the receiver's audio through the pairing
        // service, and shows the mic icon in the top bar; a second press undoes both.
        b.findViewById(R.id.bme_sll_mic_cast).performClick();   // mic mute, also the receiver's RTP audio
        assertTrue(cam.isAudioMuted());
        assertTrue(WNBApplication.getPairApiService().isMute());
        assertEquals(View.VISIBLE, b.findViewById(R.id.top_iv_mic).getVisibility());
        b.findViewById(R.id.bme_sll_mic_cast).performClick();
        assertFalse(cam.isAudioMuted());
        assertFalse(WNBApplication.getPairApiService().isMute());

        // The two fingers start 100 px apart at x 10 and 110, then pointer 1 moves to x 310, a
        // span of 300 px. The zoom goes from 1.0 to the asserted 3.0.
        long t = SystemClock.uptimeMillis();   // pinch on the preview: fingers 100 px apart, then 300 px: +2x
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        // POINTER_DOWN with index 1 shifted into the action's pointer-index bits marks the second
        // finger landing.
        b.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110));
        b.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 310));
        assertEquals(3.0f, cam.getZoom(), 0.01f);
        // Posting the cancel event on the bus is enough to reset the zoom to 1.0.
        BusProvider.getInstance().post(DialogManager.EVENT_CANCEL_ZOOM_DIALOG);   // zoom reset, as the auto-zoom dialog posts it
        assertEquals(1.0f, cam.getZoom(), 0.01f);

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A sticky broadcast is kept by the system and delivered to the screen's receiver once the
        // main looper runs. A 20 of 100 discharging level shows the 33 per cent icon.
        b.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.battery_33_per_icon, icon(b.findViewById(R.id.top_iv_battery)));

        menu(b, 1009);   // help
        assertEquals("https://community.example/help", shadowOf(b).getNextStartedActivity().getDataString());
        menu(b, 1111);   // exit
        // Exit asks for confirmation; accepting it finishes the activity.
        yes();
        assertTrue(b.isFinishing());
    }

    @Test
    public void exposurePanelPostsEachButtonAndAClosedScreenLeavesTheBus() throws Exception {
        NewCameraActivity a = open(false);
        TextView exposure = a.findViewById(R.id.tv_expose);
        // One press of the up button shows 10; the auto button brings the display back to 0.
        a.findViewById(R.id.btn_expose_up).performClick();
        assertEquals("10", exposure.getText().toString());
        a.findViewById(R.id.btn_expose_on).performClick();     // back to auto exposure
        assertEquals("0", exposure.getText().toString());

        // The status panel, the exposure panel, the bottom menu's header and the bottom menu are
        // collected while the screen is alive, so their objects can be checked after close().
        View[] views = {a.findViewById(R.id.ml_in_ts), (View) exposure.getParent(), (View) a.findViewById(R.id.vbmeh_tv_name).getParent(),
                (View) a.findViewById(R.id.bm_body).getParent()};
        close();
        // Each collected view must be unregistered from the event bus once the screen is
        // destroyed.
        TestApp.assertOffTheBus((Object[]) views);
    }

    /**
     * Builds a two-finger event: pointer 0 fixed at (10, 150) and pointer 1, id 1, at (x2, 150).
     * The trailing arguments set no meta or button state, precision 1 and zero device, edge flags,
     * source and flags.
     */
    private static MotionEvent touch(long t, int action, float x2) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = 10;
        pc[0].y = 150;
        pc[1].x = x2;
        pc[1].y = 150;
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
