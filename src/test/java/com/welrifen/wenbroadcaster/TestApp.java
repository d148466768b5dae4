package com.welrifen.wenbroadcaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welrifen.wenbroadcaster.util.BusProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;


/** What the system does for the app in a run: grants its permissions, creates its surfaces, runs its looper, gives its network. */
public class TestApp {

    public static void grantAllPermissions() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }

    /** Creates the surface of the SurfaceView with the given id, as the window system does once it is laid out. */
    public static void createSurface(Activity activity, int id, int width, int height) {
        SurfaceView view = activity.findViewById(id);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, width, height);
        }
    }

    /** Runs the main looper for the given time, in small steps, so that other threads' posts are handled. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until check holds or millis pass; returns the check's last answer. */
    public static boolean waitFor(long millis, BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean ok;
        while (!(ok = check.getAsBoolean()) && System.currentTimeMillis() < end) run(100);
        return ok;
    }

    /** Wi-Fi on (the active network, at 127.0.0.1) or off (no active network), as the system's services report it. */
    public static void wifi(boolean on) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
    }

    /** The value of o's (private) field name; of the class's static one when o is a Class. */
    public static Object field(Object o, String name) {
        try {
            Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fails unless each object is off the bus: Otto refuses a second register of a registered object. */
    public static void assertOffTheBus(Object... objects) {
        for (Object o : objects) {
            BusProvider.getInstance().register(o);
            BusProvider.getInstance().unregister(o);
        }
    }

    /** Each test is a new run of the app: no pairing service kept from an earlier test's process. */
    public static void dropPairingService() throws Exception {
        Field f = WNBApplication.class.getDeclaredField("pairApiService");
        f.setAccessible(true);
        f.set(null, null);
    }
}
