/*
 * Tracks the device location and reports it to a listener once per second. The constructor runs
 * init, which checks location permissions and enabled providers, reports denials through the
 * listener, and otherwise registers locationListener for network and GPS updates and seeds the
 * coordinates from last known fixes. locationListener keeps latitude and longitude current, while
 * start schedules a task on a Timer thread that sends those values and the current time to
 * onCalled every 1000 ms. release removes the updates and cancels the task.
 */
package com.welrifen.wenbroadcaster.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GPSHelper {

    private Context context;
    public interface GPSListener{
        public void onCalled(double latitude, double longitude, Date time);
        public void onDeniedAll();
        public void onDeniedGPS();
        public void onDeniedPermission();
    }

    private GPSListener gpsListener;

    private final Timer timer = new Timer();

    private TimerTask timerTask;

    // Volatile because the Timer thread reads what the location callbacks write.
    private volatile double latitude;
    private volatile double longitude;

    private LocationManager locationManager = null;

    /**
     * 60000 ms and 10 m between updates; the setters take effect only at the next init, because
     * the values are passed to requestLocationUpdates there.
     */
    private long minTimeForUpdate = 1000 * 60 * 1;
    private long minDistanceForUpdate = 10;

    /**
     * init runs before the constructor returns, so the listener may receive a denial callback at
     * once and must be ready for it.
     */
    public GPSHelper(GPSListener gpsListener, Context context){
        this.gpsListener = gpsListener;
        this.context = context;

        init();
    }

    public void init() {

        // A repeated init first removes the earlier registration and then registers again from
        // scratch.
        if (locationManager != null) {

            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        locationManager = (LocationManager)  context.getSystemService(Context.LOCATION_SERVICE);

        // On API 23 and above, both fine and coarse location must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )) {

            gpsListener.onDeniedPermission();

        }else{
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Only when both providers are off does it give up; otherwise both are requested even
            // if one is disabled, and onDeniedGPS just informs the listener.
            if (!isGPSEnabled && !isNetworkProviderEnabled) {
                RyudLog.append("GPSHelper", "NO PROVIDED");
                gpsListener.onDeniedAll();
            } else {
                RyudLog.append("GPSHelper", "PROVIDER BY NETWORK");
                if (!isGPSEnabled) {
                    gpsListener.onDeniedGPS();
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeForUpdate, minDistanceForUpdate, locationListener);
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLocation != null) {
                    this.longitude = networkLocation.getLongitude();
                    this.latitude = networkLocation.getLatitude();
                }

                // GPS
                RyudLog.append("GPSHelper", "PROVIDER BY GPS");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeForUpdate, minDistanceForUpdate, locationListener);
                // Read after the network fix, so a last known GPS fix, when present, overwrites
                // the network one.
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    this.longitude = gpsLocation.getLongitude();
                    this.latitude = gpsLocation.getLatitude();
                }
            }
        }

    }

    /**
     * Only position changes are used; the fields stay at 0.0 until a last known location or an
     * update arrives.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {latitude = location.getLatitude(); longitude = location.getLongitude(); }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    public void release(){
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if(timerTask != null){
            stop();
        }
    }

    public void start(){
        if(timerTask != null){
            stop();
        }

        // A new TimerTask is made each time because a cancelled TimerTask cannot be scheduled
        // again.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Date now = new Date();
                gpsListener.onCalled(latitude, longitude, now);
                RyudLog.append("TIMER", "lat = "+latitude+" / lon = "+longitude+" / time = "+now.getTime());
            }
        };
        // First run at once, then every 1000 ms on the Timer's own thread, so onCalled does not
        // run on the caller's thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Expects a scheduled task; start and release call it only after checking timerTask.
     */
    public void stop(){
        timerTask.cancel();
        timerTask = null;
    }

    public long getMinTimeForUpdate() {
        return minTimeForUpdate;
    }

    public void setMinTimeForUpdate(long minTimeForUpdate) {
        this.minTimeForUpdate = minTimeForUpdate;
    }

    public long getMinDistanceForUpdate() {
        return minDistanceForUpdate;
    }

    public void setMinDistanceForUpdate(long minDistanceForUpdate) {
        this.minDistanceForUpdate = minDistanceForUpdate;
    }
}
