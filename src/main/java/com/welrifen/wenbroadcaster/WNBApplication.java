/*
 * Holds process-wide state in static fields and sets it up when the process starts: option
 * storage, a running Mjpeg instance, a chained crash handler, a GimbalManager and, on API 23 and
 * later, a network callback that posts Wi-Fi events to the bus. The static helpers read these
 * fields, so most of them only work after onCreate has run. getMenuList builds and caches the menu
 * cells and the event-code map that getMenu returns, and their contents depend on orientation and
 * on whether a gimbal is connected. The gimbal methods pass calls to the manager.
 * setPairApiService keeps a single PairApiService and forwards its pairing and device changes to
 * the bus.
 */
package com.welrifen.wenbroadcaster;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.multidex.MultiDex;

import com.secneo.sdk.Helper;
import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.adapter.model.MenuObj;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.gimbal.GimbalManager;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.ui.StringResourceUtil;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.NetworkStatus;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wentracker.GimbalRotate;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WNBApplication extends Application {
    private final static String TAG = "WNBApplication";

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    public static WNBApplication instance;

    /**
     * Created near the end of onCreate; disconnectDevice, connectDevice, isDeviceConnected and
     * moveGimbal dereference it without a null check.
     */
    private static GimbalManager gimbalManager;

    public static WNBApplication getInstance() {
        return instance;
    }

    private static Mjpeg mjpeg;
    /**
     * Starts as PRO; isPro and getConnectedDevice both decide their result from this value.
     */
    private static Version version = Version.PRO;
    /**
     * Starts as NO, so isLicensed is false until setLicense stores BUY or TRIAL.
     */
    private static Status status = Status.NO;

    private static Context context = null;
    /**
     * Cached menu cells, reused by getMenuList until a reload is requested; map is rebuilt from it
     * on each rebuild.
     */
    private static ArrayList<MenuObj> list = null;
    private static HashMap<Integer, MenuObj> map;
    private static PairApiService pairApiService;

    public static boolean isPro() {
        return version == Version.PRO;
    }

    public static boolean isLicensed() {
        return status != Status.NO;
    }

    public static void setLicense(Status status) {
        WNBApplication.status = status;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the helper and MultiDex are installed before any code in the
        // secondary dex files is loaded.
        Helper.install(WNBApplication.this);
        MultiDex.install(this);
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set before the Mjpeg constructor, which receives getContext().
        context = this;
        instance = this;
        OptionHelper.init(this);
        mjpeg = new Mjpeg(getContext());
        mjpeg.start();
        // Setting the default handler can throw SecurityException; if it does, the error is
        // printed and startup goes on without the crash logger.
        try {
            // The handler logs the message and prints the stack trace, then passes the exception
            // on to the handler it replaces, which ends the process.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, final Throwable e) {
                    RyudLog.append("ERROR", "Exception!! - " + e.getMessage());
                    e.printStackTrace();
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        gimbalManager = new GimbalManager();

        // Network callbacks need API 23 or later. Bus subscribers receive the Integer
        // WIFI_AVAILABLE when a network becomes available and WIFI_LOST when it is lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkStatus.registerNetworkCallback(this, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);

                    Log.d("WNB_WIFI", "available");
                    BusProvider.getInstance().post(MenuConst.WIFI_AVAILABLE);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    Log.d("WNB_WIFI", "lost");
                    BusProvider.getInstance().post(MenuConst.WIFI_LOST);
                }
            });
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Converts using the screen density, so 10 dp on a density-2.0 screen gives 20.0 pixels; it
     * needs context, so it fails before onCreate.
     */
    public static float dp2Float(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Like dp2Float, but also applies the user's font scale: 10 sp at density 2.0 and font scale
     * 1.15 gives 23.0 pixels.
     */
    public static float sp2Float(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns the shared cached list itself, not a copy. The orientation and gimbal state used to
     * build it are those of the last rebuild, so a caller must pass isReload = true after either
     * one changes.
     */
    public static ArrayList<MenuObj> getMenuList(boolean isPortrait, boolean isReload) {
        if (isReload || list == null) {

            list = new ArrayList<>();
            list.add(new MenuObj(R.drawable.btn_sel_display, R.string.bme_video_display, OptionHelper.Default.SimpleSet.getNameNFrame(), MenuConst.RESOLUTION));
            list.add(new MenuObj(R.drawable.btn_sel_dis_angle, R.string.bme_angle, getContext().getResources().getString(R.string.bme_option_use), MenuConst.ANGLE));
            list.add(new MenuObj(R.drawable.btn_sel_focus_auto, R.string.bme_focus, getContext().getResources().getString(R.string.focus_auto), MenuConst.FOCUS));
            list.add(new MenuObj(R.drawable.btn_sel_stat_panel_on, R.string.bme_status_pannel, getContext().getResources().getString(R.string.bme_option_use), MenuConst.STATUS_PANEL));
            // A hidden gridline shows the "unuse" label, and the last flag follows the same test.
            list.add(new MenuObj(R.drawable.btn_track_location, R.string.bme_track_mark, OptionHelper.getGridline() == OptionHelper.GRIDLINE_GONE ? getContext().getResources().getString(R.string.bme_option_unuse) : getContext().getResources().getString(R.string.bme_option_use), MenuConst.GRID_LINES, true, OptionHelper.getGridline() != OptionHelper.GRIDLINE_GONE));

            //WithGimbal
            if (WNBApplication.getConnectedDevice() == null) {
                //Disconnected Gimbal
                if(!isPortrait){
                    // The landscape and portrait cells differ only in the first boolean, which is
                    // true in landscape.
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_on, R.string.auto_framing, getContext().getResources().getString(R.string.bme_option_unuse), MenuConst.AUTO_FRAME, true, false));
                }else {
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_on, R.string.auto_framing, getContext().getResources().getString(R.string.bme_option_unuse), MenuConst.AUTO_FRAME, false, false));
                }

            } else {
                // Connected Gimbal ----- begin
                if (isPortrait) {
                    // Portrait uses the disable drawables with both flags false for all four
                    // tracking cells; landscape uses the normal drawables.
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_setting_on_disable, R.string.stm_mode_title, OptionHelper.Pro.TrackSetting.String2.getDetectMode(), MenuConst.DETECTION_MODE, false, false));
                    list.add(new MenuObj(R.drawable.btn_sel_track_zoom_disable, R.string.sts_auto_zoom, StringResourceUtil.getAutoZoom(), MenuConst.AUTO_ZOOM, false, false));
                    list.add(new MenuObj(R.drawable.btn_sel_track_mode_disable, R.string.sts_gimbal_mode_title, StringResourceUtil.getGimbalSettingInToggle(), MenuConst.GIMBAL_SETTING, false, false));
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_off_disable, R.string.bme_mtrack, getContext().getResources().getString(R.string.bme_option_unuse), MenuConst.START_TRACKING, false, false));
                } else {
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_setting_on, R.string.stm_mode_title, OptionHelper.Pro.TrackSetting.String2.getDetectMode(), MenuConst.DETECTION_MODE));
                    list.add(new MenuObj(R.drawable.btn_sel_track_zoom, R.string.sts_auto_zoom, StringResourceUtil.getAutoZoom(), MenuConst.AUTO_ZOOM, true, OptionHelper.Pro.AZoom.isUseAZoom()));
                    list.add(new MenuObj(R.drawable.btn_sel_track_mode, R.string.sts_gimbal_mode_title, StringResourceUtil.getGimbalSettingInToggle(), MenuConst.GIMBAL_SETTING));
                    list.add(new MenuObj(R.drawable.btn_sel_mtrack_on, R.string.bme_mtrack, getContext().getResources().getString(R.string.bme_option_unuse), MenuConst.START_TRACKING, true, false));
                }

                // Connected Gimbal ----- end
            }
            // The fixed content is 5 cells, plus 1 without a gimbal or 4 with one, plus these 3: 9
            // or 12 real cells in total.
            list.add(new MenuObj(R.drawable.btn_sel_help, R.string.bme_video_help, "", MenuConst.HELP));
            list.add(new MenuObj(R.drawable.btn_sel_rollback, R.string.bme_setting_rollback, "", MenuConst.RESET_SETTINGS));
            list.add(new MenuObj(R.drawable.btn_sel_exit, R.string.bme_exit, "", MenuConst.EXIT));

            //get size
            int row;
            // The column count per row of the grid; fillers pad the list to a whole number of
            // rows.
            if (isPortrait) {
                row = 4;
            } else {
                row = 6;
            }

            //add cells
            int add = list.size() % row;
            // Example: 9 cells in portrait gives 9 % 4 = 1, so add = 3 and the list grows to 12; a
            // gimbal in landscape gives 12 % 6 = 0, so nothing is added.
            if (add != 0)
                add = row - add;

            // The map is built before the fillers are added, and list2Map also skips event code
            // NONE, so filler cells never appear in the map.
            list2Map(list);

            /** for test ----- begin **/
            Log.d("LIST", "ROW - " + row);
            Log.d("LIST", "SIZE - " + list.size());
            Log.d("LIST", "isPortrait? " + isPortrait);
            Log.d("LIST", "ADD - " + add);
            /** for test ----- end **/

            for (int i = 0; i < add; i++) {
                // Filler cells use -1 for both resources and the NONE event code.
                list.add(new MenuObj(-1, -1, "", MenuConst.NONE));
            }

        }
        return list;
    }

    private static void list2Map(ArrayList<MenuObj> list) {
        // A new map is made on each call, so entries from an earlier build never survive. If two
        // cells share an event code, the later one wins.
        map = new HashMap<>();
        for (MenuObj o : list) {
            if (o.getEventCode() != MenuConst.NONE)
                map.put(o.getEventCode(), o);
        }
        return;
    }

    /**
     * Null until getMenuList has built the list once; after that it reflects the most recent
     * rebuild.
     */
    public static HashMap<Integer, MenuObj> getMenu() {
        return map;
    }

    /**
     * Only a TYPE_DJI device goes through the DJI bluetooth disconnect. The SDK is destroyed in its
     * callback, and exceptions there are only printed. The manager's connected device is not
     * cleared here.
     */
    public static void disconnectDevice() {
        // Nothing to do when no device is set.
        if (gimbalManager.getConnectedDevice() == null)
            return;
        if (gimbalManager.getConnectedDevice().getType() == GimbalDevice.TYPE_DJI) {
            DJISDKManager.getInstance()
                    .getBluetoothProductConnector()
                    .disconnect(new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            try {
                                DJISDKManager.getInstance().destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public static void connectDevice(GimbalDevice d) {
        // Stores the device in the manager; the menu shows it only after getMenuList is called
        // again with isReload set.
        gimbalManager.setConnectedDevice(d);
    }

    public static GimbalDevice getConnectedDevice() {
        // BASIC always reports no device, whatever the manager holds.
        if (version.equals(Version.BASIC))
            return null;
        else
            return gimbalManager.getConnectedDevice();
    }

    public static boolean isDeviceConnected() {
        // Asks the manager directly, without the version check that getConnectedDevice applies.
        return gimbalManager.isConnected();
    }


    /**
     * Licence state stored by setLicense; any value other than NO counts as licensed.
     */
    public enum Status {
        NO,
        BUY,
        TRIAL
    }

    private enum Version {
        PRO,
        BASIC
    }

    public static void moveGimbal(GimbalRotate r) {
        gimbalManager.moveRotate(r);
    }

    public static void setPairApiService(AppCompatActivity a, PairApiService p) {
        // Only the first service passed in is kept. Later calls ignore p and only point the kept
        // service at the new activity.
        if (pairApiService == null) {
            pairApiService = p;
        } else {
            pairApiService.setActivity(a);
        }

        // A new observer pair is created on every call, bound to activity a as owner.
        Observer<Boolean> isPairedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPaired) {
                try {
                    PairApiService.BusEvent b = new PairApiService.BusEvent();
                    // Pairing changes are posted to the bus as a BusEvent.
                    b.type = PairApiService.BusEvent.TYPE_PAIRING_STATUS;
                    b.isPair = isPaired;

                    BusProvider.getInstance().post(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Because a is the lifecycle owner, updates reach the observer only while that activity is
        // active.
        pairApiService.getIsPaired().observe(a, isPairedObserver);


        Observer<PairApiService.VivDevice> deviceObserver = new Observer<PairApiService.VivDevice>() {
            @Override
            public void onChanged(PairApiService.VivDevice vivDevice) {
                // Logs the device's toString and then posts the object unchanged, so bus
                // subscribers receive PairApiService.VivDevice events.
                Log.d("Observer", "deviceChange - " + vivDevice.toString());
                BusProvider.getInstance().post(vivDevice);
            }
        };
        pairApiService.getConnectedDevice().observe(a, deviceObserver);
    }

    /**
     * Null until setPairApiService has been called at least once.
     */
    public static PairApiService getPairApiService() {
        return pairApiService;
    }

    /**
     * The instance created and started in onCreate; null before that.
     */
    public static Mjpeg getMjpeg() {
        return mjpeg;
    }
}
