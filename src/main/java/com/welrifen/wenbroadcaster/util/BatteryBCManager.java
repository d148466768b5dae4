/*
 * Receives battery broadcasts, turns their status, level and scale extras into a charging flag and
 * a whole-number percentage, and passes both to the listener supplied at construction. Any
 * exception during that work is printed instead of thrown.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryBCManager extends BroadcastReceiver {

    public interface BatteryStatusLitener{
        void onBatteryStatus(int percent, boolean isCharging);
    }

    private BatteryStatusLitener batteryStatusListener;

    public BatteryBCManager(BatteryStatusLitener batteryStatusListener){
        this.batteryStatusListener = batteryStatusListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    -1);
            boolean isCharging = false;

            // A full battery counts as charging along with one that is actively charging.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            }

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // The float cast avoids integer division, and the int cast in the next call truncates:
            // level 2 of scale 3 gives 66.67 and reports 66.
            float percentage = (float) level / scale * 100f;
            batteryStatusListener.onBatteryStatus((int) percentage, isCharging);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
