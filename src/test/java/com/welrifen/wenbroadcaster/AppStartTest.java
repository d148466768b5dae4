package com.welrifen.wenbroadcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.OptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsStartViewAndStartOpensCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NewStartActivity a = Robolectric.buildActivity(NewStartActivity.class, launch).setup().get();
        a.findViewById(R.id.nsa_toggle);
        OptionHelper.setInt("DEVICE CONNET", 1);
        a.findViewById(R.id.nsa_start).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewCameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
