/*
 * Cleans up when the app's task is removed: stops pairing, destroys the stream and disconnects the
 * device through WNBApplication, then stops itself.
 */
package com.welrifen.wenbroadcaster.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welrifen.wenbroadcaster.WNBApplication;

import javax.annotation.Nullable;

public class ForecdTerminationService extends Service {

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("Error", "onTaskRemoved - 강제 종료 "+rootIntent);
        // One try covers all three steps, so a throw skips the rest; stopSelf still runs.
        try{
            WNBApplication.getPairApiService().stopPairing();
            WNBApplication.getMjpeg().destroyStream();
            WNBApplication.disconnectDevice();
        }catch (Exception e){
            e.printStackTrace();
        }
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
