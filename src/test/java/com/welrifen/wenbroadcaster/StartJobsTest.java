/*
 * Robolectric tests of the app's entry screens: the launcher's gimbal choice and Start button,
 * refused permissions, the chain of uncaught-exception handlers, deep-link pairing against a local
 * Receiver, and the gimbal connect list driven by the dji.gimbals system property. Most tests
 * build an activity, click its views and then read the next intent the application recorded
 * through nextStarted(). Because dji.gimbals and the DJI SDK manager outlive a single test,
 * tearDown clears both after each one.
 */
package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.util.OptionHelper;

import dji.sdk.sdkmanager.DJISDKManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

import receiver.Receiver;

/** Launch and start screen, deep link, gimbal connect screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("dji.gimbals");
        DJISDKManager.getInstance().destroy();
    }

    /**
     * setup() runs create, start, resume and the visible step, so views can be clicked right away.
     */
    private NewStartActivity launch(Intent intent) {
        return Robolectric.buildActivity(NewStartActivity.class, intent).setup().get();
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Pops one started intent. A component intent gives its class name, one without a component
     * gives its data URI, and no intent gives null.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void launchShowsStartViewTogglesStoreChoiceAndStartLeadsOn() throws Exception {
        // WNBApplication.onCreate: MJPEG server listening from 49850 up, Wi-Fi callback registered
        assertTrue(Mjpeg.port >= Mjpeg.MIN_PORT && Mjpeg.port <= Mjpeg.MAX_PORT);
        // The server may still be binding, so a connect is tried up to 100 times with 50 ms of
        // TestApp.run between tries; s stays null if none succeeds.
        Socket s = null;
        for (int i = 0; s == null && i < 100; i++) {
            try { s = new Socket("127.0.0.1", Mjpeg.port); } catch (Exception e) { TestApp.run(50); }
        }
        assertNotNull(s);
        s.close();
        // Exactly one network callback shows the Wi-Fi watcher was registered only once.
        assertEquals(1, shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().size());

        TestApp.grantAllPermissions();
        NewStartActivity a = launch(launcherIntent());
        assertTrue(!a.isFinishing() && a.findViewById(R.id.nsa_mid).isShown());
        ((ViewGroup) a.findViewById(R.id.nsa_toggle)).getChildAt(0).performClick();   // yes: connect a gimbal
        // Choosing yes stores 0 as the device-connect option, and no stores 1.
        assertEquals(0, OptionHelper.getDeviceConnect());
        a.findViewById(R.id.nsa_start).performClick();
        assertEquals(NewGimbalConnectActivity.class.getName(), nextStarted());
        assertTrue(a.isFinishing());

        // A fresh launch is needed because Start finished the previous activity.
        a = launch(launcherIntent());
        ((ViewGroup) a.findViewById(R.id.nsa_toggle)).getChildAt(1).performClick();   // no
        assertEquals(1, OptionHelper.getDeviceConnect());
        a.findViewById(R.id.viv_pc_link).performClick();
        assertEquals("https://community.example/guide/19", nextStarted());
        a.findViewById(R.id.nsa_start).performClick();
        assertEquals(NewCameraActivity.class.getName(), nextStarted());
    }

    @Test
    public void refusedPermissionFinishesTheApp() {
        NewStartActivity a = launch(launcherIntent());
        // The start screen asks for permissions on launch. Only the first result is set to denied,
        // and the rest stay 0 (PERMISSION_GRANTED), which is enough to close the app without
        // opening anything.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        assertTrue(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void uncaughtExceptionGoesOnToTheSystemsHandler() throws Exception {
        Throwable[] got = new Throwable[1];
        // The handler is installed before app.onCreate so the app's own handler finds it as the
        // one to pass throwables on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);   // the system's, there before the app starts
        app.onCreate();
        Thread t = new Thread(() -> { throw new IllegalStateException("crash"); });
        // join makes sure the handler has run before got is read.
        t.start();
        t.join();
        assertEquals("crash", got[0].getMessage());
    }

    @Test
    public void deepLinkOpensCameraWithItsExtrasWhichThenPairs() throws Exception {
        // All ports are given as 0; the extras checked below show that sport stays 0 while cport
        // comes out as r.httpPort().
        Receiver r = Receiver.start("--ip", "127.0.0.1", "--cport", "0", "--sport", "0", "--pin", "1234");
        try {
            TestApp.grantAllPermissions();
            TestApp.wifi(true);
            // The receiver's QR text is sent as a VIEW intent, so the manifest's link filter must
            // route it to the start screen.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(r.qrText()));
            assertEquals(NewStartActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            assertTrue(launch(view).isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(NewCameraActivity.class.getName(), next.getComponent().getClassName());
            Bundle b = next.getExtras();
            assertEquals("127.0.0.1 0 " + r.httpPort() + " 1234",
                    b.getString("ip") + " " + b.getString("sport") + " " + b.getString("cport") + " " + b.getString("pin"));
            ActivityController<NewCameraActivity> c = Robolectric.buildActivity(NewCameraActivity.class, next).setup();
            // Up to 100 polls with 100 ms of looper time each; the assert's message then prints
            // every request seen if no pairing came.
            for (int i = 0; i < 100 && !r.requests().toString().contains("/pairing"); i++) TestApp.run(100);
            assertTrue(r.requests().toString(), r.requests().toString().contains("/pairing?pin=1234"));
            c.pause().stop().destroy();
        } finally {
            // Stopping the receiver in finally frees its ports even when an assert fails.
            r.stop();
        }
    }

    @Test
    public void gimbalScreenListsConnectsThePickedOneAndLetsRetryAfterAFailure() throws Exception {
        // Each entry is name@address, and the list below shows one row per entry with its name
        // prefixed.
        String inRange = "Osmo A@AA:BB:CC:DD:EE:01,Osmo B@AA:BB:CC:DD:EE:02";
        System.setProperty("dji.gimbals", inRange);
        NewGimbalConnectActivity a = Robolectric.buildActivity(NewGimbalConnectActivity.class).setup().get();
        TestApp.run(200);
        RecyclerView list = a.findViewById(R.id.nol_rc);
        assertEquals(2, list.getChildCount());
        TextView b = list.getChildAt(1).findViewById(R.id.tv_bluetooth_name);
        assertEquals("[DJI] Osmo A|[DJI] Osmo B",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_bluetooth_name)).getText() + "|" + b.getText());
        b.performClick();
        View connect = a.findViewById(R.id.nbl_conect);

        System.setProperty("dji.gimbals", "Osmo A@AA:BB:CC:DD:EE:01");     // B went out of range
        connect.performClick();
        // Running the looper lets the posted connect result reach the screen before the checks.
        TestApp.run(200);
        assertEquals("Bluetooth device not found: Osmo B@AA:BB:CC:DD:EE:02", ShadowToast.getTextOfLatestToast());
        assertTrue(connect.isClickable());
        assertFalse(WNBApplication.isDeviceConnected());
        assertNull(nextStarted());

        System.setProperty("dji.gimbals", inRange);
        // The row picked earlier is kept, so this click retries device B without a new pick.
        connect.performClick();
        TestApp.run(200);
        assertTrue(WNBApplication.isDeviceConnected());
        assertEquals("AA:BB:CC:DD:EE:02", WNBApplication.getConnectedDevice().getAddress());
        assertEquals(NewCameraActivity.class.getName(), nextStarted());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gimbalConnectFailureAfterTheScreenIsLeftIsDropped() throws Exception {
        System.setProperty("dji.gimbals", "Osmo A@AA:BB:CC:DD:EE:01");
        ActivityController<NewGimbalConnectActivity> c = Robolectric.buildActivity(NewGimbalConnectActivity.class).setup();
        TestApp.run(200);
        ((RecyclerView) c.get().findViewById(R.id.nol_rc)).getChildAt(0).findViewById(R.id.tv_bluetooth_name).performClick();
        System.clearProperty("dji.gimbals");     // it went out of range
        c.get().findViewById(R.id.nbl_conect).performClick();
        c.pause().stop().destroy();              // the user goes back before the result comes
        TestApp.run(200);
        assertNull(nextStarted());
    }
}
