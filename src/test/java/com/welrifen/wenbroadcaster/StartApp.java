/*
 * Drives the whole app under Robolectric as a manual run. start() builds the first intent,
 * launches its activity through start(Intent), then loops until the time budget ends, advancing
 * the looper with TestApp.run(200) after each pass. On each pass it takes the next activity the
 * app asked for: an intent with no component is printed as a URI, and any other intent is launched
 * as the new current controller, which is the only state shared between the loop and
 * start(Intent). The loop also presses Connect on the gimbal screen once its list has rows, and
 * prints new toasts and the visible text of the current window.
 */
package com.welrifen.wenbroadcaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the manifest's launcher activity, or the activity a deep link
 * start.uri resolves to), under Robolectric, with its permissions granted on Wi-Fi; follows each
 * activity it starts, presses Start (and, with dji.gimbals set, picks "yes" and Connect), and runs
 * its main looper for start.seconds (default 20), printing what the screen shows. Not in the
 * default test run: mvn test -Dtest=StartApp [-Dstart.seconds=..] [-Dstart.uri=..] [-Dcamera.frames=..] ...
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        TestApp.grantAllPermissions();
        TestApp.wifi(true);
        String uri = System.getProperty("start.uri");
        // With no start.uri the launcher intent is used; otherwise a VIEW intent lets the package
        // manager pick the activity, as a tapped link would.
        start(uri == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The deadline is in wall-clock milliseconds, e.g. the default 20 gives now + 20000; a
        // start.seconds value that is not a number throws NumberFormatException before anything
        // runs.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "20"));
        String shown = "";
        int toasts = 0;
        // print holds the time of the next forced printout; starting at 0 makes the first pass
        // print.
        for (long print = 0; System.currentTimeMillis() < end; TestApp.run(200)) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null)
                System.out.println("[app] opens " + next.getDataString());
            else if (next != null)
                start(next);
            Activity a = current.get();
            // The check runs on every pass, so if a failed try leaves the button clickable with
            // rows still listed, Connect is pressed again.
            if (a instanceof NewGimbalConnectActivity && ((RecyclerView) a.findViewById(R.id.nol_rc)).getChildCount() > 0
                    && a.findViewById(R.id.nbl_conect).isClickable())
                a.findViewById(R.id.nbl_conect).performClick();
            if (ShadowToast.shownToastCount() > toasts)
                System.out.println("[app] toast: " + ShadowToast.getTextOfLatestToast());
            // Remembering the count prints each new toast once; if two arrive within one pass,
            // only the latest text is printed.
            toasts = ShadowToast.shownToastCount();
            String screen = a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView(), new ArrayList<>());
            // The screen is printed when its text changes, and otherwise at least every 5 seconds.
            if (!screen.equals(shown) || System.currentTimeMillis() >= print) {
                System.out.println("[app] " + screen);
                shown = screen;
                print = System.currentTimeMillis() + 5000;
            }
        }
    }

    private void start(Intent intent) throws Exception {
        // A controller whose activity is finishing is taken through pause, stop and destroy before
        // it is replaced; one that is still running is just dropped from current.
        if (current != null && current.get().isFinishing())
            current.pause().stop().destroy();
        // resolveActivity returns null when nothing handles the intent, which ends the run with a
        // NullPointerException.
        Class<? extends Activity> c = Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name)
                .asSubclass(Activity.class);
        System.out.println("[app] starts " + c.getSimpleName() + " " + intent);
        current = Robolectric.buildActivity(c, intent).setup();
        Activity a = current.get();
        if (a instanceof NewCameraActivity)
            TestApp.createSurface(a, R.id.main_layout_opengl, 1280, 720);
        if (a instanceof NewStartActivity && !a.isFinishing()) {
            ((ViewGroup) a.findViewById(R.id.nsa_toggle)).getChildAt(System.getProperty("dji.gimbals") == null ? 1 : 0).performClick();
            a.findViewById(R.id.nsa_start).performClick();
        }
    }

    /**
     * Collects the non-empty text of every shown TextView under v, depth-first; a view that is not
     * shown skips its whole subtree.
     */
    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown())
            return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
