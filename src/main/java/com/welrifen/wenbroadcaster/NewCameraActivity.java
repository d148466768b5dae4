package com.welrifen.wenbroadcaster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.otto.Subscribe;
import com.welrifen.encoder.input.gl.SpriteGestureController;
import com.welrifen.encoder.input.video.Camera2ApiManager;
import com.welrifen.encoder.input.video.CameraHelper;
import com.welrifen.encoder.utils.CodecUtil;
import com.welrifen.encoder.utils.gl.SizeCalculator;
import com.welrifen.rtmp.ossrs.ConnectCheckerRtmp;
import com.welrifen.rtmp.rtplibrary.base.Camera2Listener;
import com.welrifen.rtmp.rtplibrary.network.ConnectionClassManager;
import com.welrifen.rtmp.rtplibrary.rtmp.RtmpCamera2;
import com.welrifen.rtmp.rtplibrary.util.RecordController;
import com.welrifen.rtmp.rtplibrary.view.DrawingView;
import com.welrifen.rtmp.rtplibrary.view.OpenGlView;
import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivcam.pair.obj.PairInfo;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.ChatAdapter;
import com.welrifen.wenbroadcaster.adapter.MenuAdaptor;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.bus.obj.BusEffectItem;
import com.welrifen.wenbroadcaster.bus.obj.PrefFloat;
import com.welrifen.wenbroadcaster.bus.obj.PrefInt;
import com.welrifen.wenbroadcaster.db.DBManager;
import com.welrifen.wenbroadcaster.db.History;
import com.welrifen.wenbroadcaster.db.SimpleServerSet;
import com.welrifen.wenbroadcaster.gimbal.BluetoothAdapter;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.protocol.P2SP;
import com.welrifen.wenbroadcaster.protocol.VPHandler;
import com.welrifen.wenbroadcaster.stream.Mjpeg;
import com.welrifen.wenbroadcaster.stream.MjpegUtils;
import com.welrifen.wenbroadcaster.ui.DialogManager;
import com.welrifen.wenbroadcaster.ui.DividerItemDecorator;
import com.welrifen.wenbroadcaster.ui.StringResourceUtil;
import com.welrifen.wenbroadcaster.util.AppDefaultSP;
import com.welrifen.wenbroadcaster.util.BatteryBCManager;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.ForecdTerminationService;
import com.welrifen.wenbroadcaster.util.GPSHelper;
import com.welrifen.wenbroadcaster.util.NetworkStatus;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.QRCodeHelper;
import com.welrifen.wenbroadcaster.util.Raw2PC;
import com.welrifen.wenbroadcaster.util.ResizeRectangleView;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wenbroadcaster.util.WBUtil;
import com.welrifen.wenbroadcaster.view.content.BottomMenu;
import com.welrifen.wenbroadcaster.view.content.MenuExtendHead;
import com.welrifen.wenbroadcaster.view.content.QRHoverLayout;
import com.welrifen.wenbroadcaster.view.content.TestExpose;
import com.welrifen.wenbroadcaster.view.content.TopStatus;
import com.welrifen.wenbroadcaster.view.dialog.ChannelDialog;
import com.welrifen.wenbroadcaster.view.dialog.GimbalDialog;
import com.welrifen.wenbroadcaster.view.dialog.PairDialog;
import com.welrifen.wentracker.AutoFrameHelper;
import com.welrifen.wentracker.EptzHelper;
import com.welrifen.wentracker.SmartTracker;
import com.welrifen.wentracker.obj.WRect;

import dji.common.error.DJIError;
import dji.common.handheld.HardwareState;
import dji.common.handheld.RecordAndShutterButtons;
import dji.common.handheld.ZoomState;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.products.HandHeld;
import dji.sdk.sdkmanager.BluetoothDevice;
import dji.sdk.sdkmanager.BluetoothProductConnector;
import dji.sdk.sdkmanager.DJISDKManager;

import io.realm.Realm;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.InstallCallbackInterface;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Rect2d;

/**
 * Acts as its own surface callback, RTMP connection listener, sensor listener, GPS listener and
 * ResizeRectangleView callback target, so these framework and library callbacks all land on the
 * methods below and share the activity's fields.
 */
public class NewCameraActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, ConnectCheckerRtmp,
        SensorEventListener, GPSHelper.GPSListener, ResizeRectangleView.CropVisionFinishCallback, ResizeRectangleView.TrackState {
    private static final String TAG = "NewCameraActivity";
    /**
     * Rounded and negated radians-to-degrees factor applied to pitch and roll in update; for
     * example, an orientation angle of 1.57 rad becomes about -89, which calculateOrientation then
     * compares against its degree bands.
     */
    private static final int RADIAN_TO_DEGREE = -57;
    /**
     * Sampling period passed to registerListener, which takes microseconds, so 500 * 1000 asks for
     * a rotation reading about every half second.
     */
    private static final int SENSOR_DELAY = 500 * 1000;
    /**
     * Integer codes posted on the Otto bus and switched on in busMenuCall next to the MenuConst
     * codes; FLOAT reaches clickFloat and SETTING reaches clickSetting.
     */
    private static final int FLOAT = 5000;
    private static final int SETTING = 5001;

    /**
     * A message code for eventHandler, not a bus code; it shares the value 5000 with FLOAT, which
     * does not clash because the two travel on different channels.
     */
    static final int TIMER_ACT = 5000;

    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    /**
     * OAuth2 credential built in onCreate for the read-only scope list below, with exponential
     * back-off for retried requests.
     */
    GoogleAccountCredential mCredential;
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube.readonly"};

    private RtmpCamera2 rtmpCamera;
    private View wifiView;

    /**
     * Facing of the active camera: clickChangeCam writes 0 for front and 1 for rear, onResume uses
     * it to pick the tracker's view angle, and "facingCamera == 0" is passed as the front flag
     * when tracking rectangles are drawn or turned into gimbal moves.
     */
    public static int facingCamera = 1;
    /**
     * True while camera frames should go to the paired MJPEG receiver; clickPair flips it, pair
     * sets it when a request is sent, the image listener checks it before streaming, and the
     * STATUS command reports it as "streaming".
     */
    static boolean isSendCamera = true;
    ProgressDialog progressDialog;
    private ProgressDialog mProgress;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * What codes handled by eventHandler.handleMessage; each constant picks one branch there, and
     * some branches reschedule their own code to form a loop.
     */
    public final int EH_FLASH = -1201;
    public final int EH_FLASH_ONE = -1301;
    public final int DELAY_CLEAR = 500;
    public final int DELAY_SWITCH = 501;
    public final int DELAY_FOCUS = 502;
    public final int EH_FLASH_CALL = 503;
    public final int DJI_DEVICE_CONNECTED = 504;

    /**
     * Countdown and zoom-ramp codes: SMART_TIMER and AF_TIMER tick once a second, ZOOM_IN and
     * ZOOM_OUT step the zoom every 10 ms, and SUCCESS_BROADCASTING calls successBroadcasting from
     * the handler thread.
     */
    public final int SMART_TIMER = 600;
    public final int AF_TIMER = 601;
    public final int ZOOM_IN = 700;
    public final int ZOOM_OUT = 701;
    public final int SUCCESS_BROADCASTING = 800;

    /**
     * Milliseconds timerStop waits before TIMER_ACT hides the top timer, so the blinking final
     * time stays on screen for three seconds after a broadcast ends.
     */
    final int TIME_CLOSE_DELAY = 3000;
    /**
     * Electronic pan codes; the handler reposts them with the matching delay below, which it sets
     * to 50 ms while the view is still moving toward tarPoint and to 500 ms once it has arrived.
     */
    final int EH_EPTZ_X = -100;
    final int EH_EPTZ_Y = -101;
    int EH_EPTZ_X_DELAY = 1000;
    int EH_EPTZ_Y_DELAY = 1000;

    private OpenGlView cameraView;
    private View btnFloat;
    private View vBottom;
    private Animation anim;
    private Animation blink;

    private Animation animSetExtend;
    private Animation animSetFlex;
    private View vBottomExtend;
    private View vProg;
    private View vConnectPairInfo;
    private View vViewCount;

    private ImageView ivTopFlash;
    private TextView tvTopTime;
    private TextView tvTopCamera;
    private TextView tvSpTitle;
    private TextView tvBNRTimer;
    private TextView tvSmartTrackTimer;
    private ResizeRectangleView mResizeRectView;
    private QRHoverLayout qrAreaView;
    private View trackMarkerArea;

    private static boolean isFlash = false;
    private static boolean isAutoFocus = true;

    private ImageView ivRec;
    private static int effect = 0;

    private View marker;
    private RadioGroup rgType;
    private int time = 0;

    View.OnTouchListener markerTouchListener;
    private float oldXvalue;
    private float oldYvalue;
    RecyclerView recyclerView;
    MenuAdaptor menuAdaptor;
    private DrawingView dv;

    RecyclerView rvChat;
    ChatAdapter chatAdapter;

    AdView adView;

    /**
     * Size of the frames the tracker reports in, set by setCamSize to the chosen camera size;
     * auto-framing prototypes 1 to 3 use it as the source size when mapping a tracked box to an
     * output crop.
     */
    int trackWidth = 1280;
    int trackHeight = 720;

    /**
     * Preview size passed to startPreview, to setDisplaySize after a configuration change and to
     * AutoFrame.init; setCamSize overwrites the 1280x720 defaults before the preview starts.
     */
    int camWidth = 1280;
    int camHeight = 720;

    private int eptzCamWidth = 1920;
    private int eptzCamHeight = 1080;
    private int eptzEncWidth = 960;
    private int eptzEncHeight = 540;

    /**
     * Static so the status panel choice outlives this activity instance; clickStatusPannel flips
     * it and the pairing observer reapplies it whenever pairing is reported.
     */
    static boolean isStatusVisible = true;
    private View vChatBody;
    private View vRoiDesc;

    /**
     * Holds the last TopStatus charge bucket posted, not a percentage, so the first broadcast
     * always differs from the initial 0 and posts once; batteryPerc keeps the raw percentage for
     * STATUS replies.
     */
    private int batteryLevel = 0;
    private int batteryPerc = 0;
    /**
     * Receiver for battery broadcasts; onResume registers it with an ACTION_BATTERY_CHANGED filter
     * and onPause unregisters it, so updates arrive only while the activity is in the foreground.
     */
    private BatteryBCManager batteryBCManager = new BatteryBCManager(new BatteryBCManager.BatteryStatusLitener() {
        @Override
        public void onBatteryStatus(int level, boolean isCharging) {
            RyudLog.append("BBCM_OBS", "LEVEL - " + level + "    IS_CHARGING - " + isCharging);
            batteryPerc = level;
            int value;
            // Maps the percentage to four icon buckets: below 6, below 34, below 67, and the rest.
            // For example, 50 percent gives CHARGE_66.
            if (level < 6) {
                value = TopStatus.Event.CHARGE_LOW;
            } else if (level < 34) {
                value = TopStatus.Event.CHARGE_33;
            } else if (level < 67) {
                value = TopStatus.Event.CHARGE_66;
            } else {
                value = TopStatus.Event.CHARGE_100;
            }

            // The status bar is only notified when the bucket changes. batteryPerc above still
            // updates on every broadcast for the STATUS command reply.
            if (batteryLevel != value) {
                batteryLevel = value;
                BusProvider.getInstance().post(new TopStatus.Event()
                        .setTarget(TopStatus.Event.TARGET_BATTERY)
                        .setCharge(value));
            }
        }

    });

    RelativeLayout llStatusPanel;

    long zoomCounter;
    /**
     * Seconds left before tracking starts; both the SMART_TIMER and AF_TIMER countdowns decrement
     * this one field, and each starter resets it to 5 before posting its first tick.
     */
    int trackCountdown = 5;
    private float tX = 0f;
    private float tY = 0f;
    /**
     * Set while a menu animation runs; busMenuCall returns early while it is true, so menu events
     * posted during a slide or fade are dropped rather than queued.
     */
    private boolean onAnimation = false;
    boolean isFlashOn = false;
    /**
     * Selection state for tapping a detected object: initSelectTracking sets isSelectTrackMode,
     * and the first accepted tap clears it and sets isSelectMode, so later taps are ignored until
     * the selection is re-armed.
     */
    private boolean isSelectTrackMode = false;
    private boolean isSelectMode = false;
    private boolean isSelectArea = false;
    private boolean selectTracker = false;
    /**
     * Gates onSensorChanged; updateTimer turns it on when the broadcast timer reaches 3 and
     * notiViewGone turns it off, so orientation hints appear only a few seconds into a broadcast.
     */
    boolean sensable = false;
    private boolean hardwarerotation = false;
    public Handler tempHandler = new Handler();
    /**
     * The image listener streams frames only while this is true; onResume and onStop both set it
     * to true.
     */
    boolean resumed = false;
    /**
     * Decoded lazily by getPauseImg from a raw resource and then reused; it is sent to the MJPEG
     * receiver in place of live frames when sending pauses or the activity stops.
     */
    Bitmap pauseBitmap = null;
    /**
     * Created on the first QR attempt and reset in the finally block after every decode, so state
     * from one frame does not carry into the next.
     */
    QRCodeReader mQrReader = null;
    AlertDialog qrDialog = null;
    /**
     * True from the moment the AF_TIMER countdown reaches zero until initAutoFrame stops tracking;
     * while set, track results drive a crop of the outgoing frames instead of the marker and
     * gimbal path.
     */
    boolean isAutoFraming = false;
    /**
     * Crop rectangles from prototype 1 track results; the image listener takes the head of the
     * queue and clears the rest, so at most one rectangle is used per streamed frame.
     */
    Queue<Rect> rectQueue = new LinkedList<>();
    /**
     * Last crop taken from rectQueue; it is kept between frames, so prototype 1 keeps cropping
     * with the previous rectangle when no new result has arrived.
     */
    Rect cropRect = null;
    /**
     * Auto-framing variant from 1 to 5, chosen by the menu; both onTrackResult and the image
     * listener switch on it, and any other value streams uncropped frames.
     */
    int protoType = 0;
    /**
     * Filled by getMarkRatio with the marker position as a fraction of the view, then used as the
     * framing anchor when prototype 4 starts through autoFramingProto1.
     */
    PointF afPoint = new PointF();
    PairDialog pairDialog = null;
    private SpriteGestureController spriteGestureController = new SpriteGestureController();
    long trafficBits = 0;
    String fileName = "";
    GimbalDialog gimbalDialog = null;
    GimbalDevice selectDevice = null;
    /**
     * Target point for the electronic pan loop in EH_EPTZ_X and EH_EPTZ_Y; while it is null those
     * loops keep rescheduling without moving.
     */
    PointF tarPoint = null;
    PointF curPoint = null;
    PointF trackPoint = null;
    PointF toPoint = null;
    float pmGap = 0.1f;
    /**
     * Largest step the pan loop takes per tick on each axis, in the same units as EptzHelper's
     * current point.
     */
    float mvX = 0.005f;
    float mvY = 0.005f;
    Rect2d resRect2d = null;
    EptzHelper.EptzMoveThread eptzMoveThread = null;

    private SmartTracker smartTracker;

    private SurfaceHolder surfaceHolder;
    private Surface previewSurface;

    private View notiView;
    private View notiView2;

    /**
     * Sends a pairing request only when Wi-Fi is up, passing the MJPEG port as text and a random
     * number from MjpegUtils; isSendCamera is set as soon as the request call returns, before any
     * pairing result arrives, and a thrown exception is only printed.
     */
    private void pair(PairInfo info) {
        Log.d(TAG, "pair - " + info.toString());
        if (NetworkStatus.checkWifi(this)) {
            Log.d("IP_ADDR", info.ip);
            Log.d("IP_ADDR", NetworkStatus.getWifiIp(NewCameraActivity.this));
            try {
                WNBApplication.getPairApiService().toPairWithQR(info, Mjpeg.port + "", MjpegUtils.getRandNo());
                isSendCamera = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RyudUtil.simpleToast(this, R.string.wcv_mid_title);
        }
    }

    void qr2Pairing(String ip, String sport, String cport, String qrPin) {
    }

    /**
     * Receives taps on detected objects and cancellation from the resize view; a tap is stored
     * only while selection is armed, and it then moves the state to selected.
     */
    private ResizeRectangleView.OnSelectDetectedObjectListener onSelectDetectedObjectListener = new ResizeRectangleView.OnSelectDetectedObjectListener() {
        @Override
        public void onSelect(float x, float y) {
            if (isSelectTrackMode) {
                tX = x;
                tY = y;
                isSelectTrackMode = false;
                isSelectMode = true;
                RyudLog.append("ResizeRect", "x = " + x + " y = " + y);
            }
        }

        @Override
        public void onCancel() {
            // On cancel in manual tracking mode, clickSmartTracking toggles tracking, then
            // selection is re-armed so the next tap is accepted.
            if (SmartTracker.getTrackingMode().equals(SmartTracker.TrackingMode.Manual)) {
                clickSmartTracking();
            }
            initSelectTracking();
        }
    };

    /**
     * Clears the overlay and readies it for drawing before re-arming selection, so stale
     * rectangles are not shown while the user picks again.
     */
    void initSelectTracking() {
        mResizeRectView.onClearCanvas();
        mResizeRectView.onReadyCanvas();
        isSelectTrackMode = true;
        isSelectMode = false;
    }

    /**
     * Prefers the rotation vector sensor and falls back to the geomagnetic one; if the device has
     * neither, mRotationSensor stays null.
     */
    public void initSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        } else if (mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) != null) {
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        }
    }

    /**
     * Closes the menus in two stages: an open extended settings panel is first toggled shut
     * through clickSetting, then the float button and bottom bar play their exit animations and
     * the bottom bar is hidden with the chat restored to full opacity.
     */
    public void hideAllMenu() {

        if (vBottomExtend.getVisibility() == View.VISIBLE) {
            clickSetting();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both animation listeners raise onAnimation at start and clear it at the end, so
                // busMenuCall ignores menu events for the length of the exit animation.
                Animation anim = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_float_extend);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        onAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                btnFloat.startAnimation(anim);
                Animation anim2 = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_bottom_extend);

                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        onAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onAnimation = false;
                        vBottom.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                vBottom.startAnimation(anim2);
                // Posted from inside a UI-thread runnable, so it runs straight away: the bar is
                // marked GONE right after its exit animation starts, and the chat returns from the
                // 0.1 alpha that clickFloat set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vBottom.setVisibility(View.GONE);
                        vChatBody.setAlpha(1f);
                    }
                });
            }
        });
    }

    /**
     * Decodes the pause image from the raw resource on first use and returns the same Bitmap
     * afterwards.
     */
    public Bitmap getPauseImg() {
        if (pauseBitmap == null)
            pauseBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.pause));
        return pauseBitmap;
    }

    /**
     * Sets up, in order, the termination service, the layout, the camera object and view bindings,
     * the database, menus, animations, the sensor, the pairing service with its listeners, MJPEG
     * output settings and ads; later steps read views and objects created by earlier ones.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before anything else so the service is running for the whole life of the screen.
        startService(new Intent(this, ForecdTerminationService.class));
        setContentView(R.layout.new_main);
        RyudLog.append("LifeCycle", "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Installs a VM policy built with no detections, so no VM-level StrictMode checks are
        // active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // initCameraView must run first: it creates rtmpCamera, which the pairing observer and
        // setDisplaySize use, and initViewMatch then binds the overlay views that setDisplaySize
        // resizes.
        initCameraView();
        initViewMatch();

        // Realm is initialised before DBManager writes its sample rows, since the database cannot
        // be used before that call.
        Realm.init(this);
        DBManager.insertSample(this);

        initMarker();
        initBottomExtend();
        initAnim();
        initSensor();
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // The float button plays its entry animation once at start; this listener only clears
        // onAnimation at the end and does not set it at the start.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.btn_float_flex);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnFloat.startAnimation(anim);
        // Sizes the preview to the stored output resolution for now; surfaceChanged resizes it
        // again once setCamSize has picked a camera size.
        setDisplaySize(OptionHelper.Default.SimpleSet.getDisplayWidth(),
                OptionHelper.Default.SimpleSet.getDisplayHeight());


        // Dialog shown by showProgress while a setting change is applied; hideProg also dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.change_value));

        initChat();

        // Registers the pairing service before the listener and observer below are attached, since
        // both go through WNBApplication.getPairApiService.
        WNBApplication.setPairApiService(this, new PairApiService(this));

        WNBApplication.getPairApiService().setEventListener(new PairApiService.OnEventListener() {

            @Override
            public void onUpdatedStreamUrl(String url, String pin, String udn) {
                if (pairDialog != null && pairDialog.isShowing()) {
                    Log.d("OnUpdatedStreamUrl", "URL - " + url + "\nPIN - " + pin + "\nUDN - " + udn);
                    pairDialog.dismiss();
                }

                hideAllMenu();
                OptionHelper.Default.Pair.setPairPin(pin);
                OptionHelper.Default.Pair.setPairUdn(udn);
            }

            @Override
            public void onConnectedInfo(PairInfo info, int mode) {
                Mjpeg.toStream();
                Log.d("OnConnectedInfo", "SET INFO - " + info.toString());
                OptionHelper.Default.Pair.setPairInfo(info);
                OptionHelper.Default.Pair.setPairWifiNetwork(NewCameraActivity.this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (mode == PairApiService.OnEventListener.TYPE_MJPEG) {
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_PAIR).setStatus(BottomMenu.Event.STATUS_STREAMING));
                    isSendCamera = true;
                } else if (mode == PairApiService.OnEventListener.TYPE_RTMP) {
                    OptionHelper.Default.Pair.setPairInfo(info);
                    try {
                        // get() makes the calling thread wait for the Raw2PC task on the thread
                        // pool, so the bitrate decision below uses the finished speed test result.
                        int speedTestResult = new Raw2PC(info.ip, Integer.parseInt(info.speedPort), NewCameraActivity.this.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                        // A result below 10 halves the stored video bitrate after scaling it by
                        // 1024; for example, a stored 2000 becomes 2000 * 1024 / 2 = 1,024,000
                        // passed to setVideoBitrateOnFly.
                        if (10 > speedTestResult) {
                            rtmpCamera.setVideoBitrateOnFly(OptionHelper.Default.SimpleSet.getVideoBitrate() * 1024 / 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void onConnectFail(PairInfo info, int mode, int error) {
                Log.d(TAG, "onConnectFail - " + error);
                // A network failure is reported differently with and without Wi-Fi.
                switch (error) {
                    case PairApiService.OnEventListener.PIN_NUMBER_INCORRECT:
                        if (pairDialog != null && pairDialog.isShowing()) {
                            RyudUtil.simpleToast(getApplicationContext(), "Check your pin number!");
                            pairDialog.setViewMode(PairDialog.MODE_PIN);
                        }
                        break;
                    case PairApiService.OnEventListener.SERVER_NOT_CONNECT:
                        if (NetworkStatus.checkWifi(NewCameraActivity.this)) {
                            if (info != null) {
                                RyudUtil.simpleToast(getApplicationContext(),
                                        String.format(getResources().getString(R.string.qr_connect_fail_with_ip), info.ip, NetworkStatus.getWifiIp(NewCameraActivity.this)), Toast.LENGTH_LONG);
                            } else {
                                RyudUtil.simpleToast(getApplicationContext(),
                                        R.string.qr_reconnect_fail);
                            }
                        } else {
                            RyudUtil.simpleToast(NewCameraActivity.this, R.string.wcv_mid_title);
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // Observed with this activity as lifecycle owner, so changes are delivered only while it
        // is started; true shows the paired UI and restores camera facing, false shows the QR or
        // reconnect area and may pair from launch extras.
        WNBApplication.getPairApiService().getIsPaired().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPair) {
                Log.d(TAG, "PairApiService-IsPaired-observe : " + isPair);
                try {
                    // A null value here would throw on unboxing; the surrounding catch logs that
                    // and skips the update.
                    if (isPair) {
                        if (adView.getVisibility() == View.GONE) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.main_layout_bottom).setVisibility(View.VISIBLE);

                        qrAreaView.setVisibility(View.GONE);
                        // Every keep-alive answer posts true again, so the status panel setting is kept.
                        llStatusPanel.setVisibility(isStatusVisible ? View.VISIBLE : View.GONE);
                        // A stored front-facing choice posts DELAY_SWITCH when the rear camera is
                        // active; the following check switches to the front camera directly
                        // through clickChangeCam without a toast.
                        if (AppDefaultSP.getBoolean(NewCameraActivity.this, "FACING"))
                            if (!rtmpCamera.getCameraManager().isFrontCamera())
                                eventHandler.sendEmptyMessageDelayed(DELAY_SWITCH, 0);
                        // getStartFacing returns FRONT only while paired and FACING is stored
                        // true, so on this paired path the camera ends on the stored facing.
                        if (!rtmpCamera.isFrontCamera())
                            if (getStartFacing().equals(CameraHelper.Facing.FRONT)) {
                                clickChangeCam(false);
                            }
                    } else {
                        if (adView.getVisibility() == View.VISIBLE) {
                            adView.setVisibility(View.GONE);
                        }
                        Log.d("PAIR_INFO", "GET INFO - " + OptionHelper.Default.Pair.getPairInfo().toString());
                        if (!OptionHelper.Default.Pair.getPairInfo().ip.trim().equals("")) { // 페어링은 되지 않았지만, 재접속 필요 유저
                            qrAreaView.visibleReconnect(true);
                        } else {
                            if (OptionHelper.Default.Pair.checkPairNetwork(NewCameraActivity.this)) { // 공유기에 붙어있는 유저
                                qrAreaView.visibleReconnect(false);
                            }
                        }

                        vBottomExtend.setVisibility(View.GONE);
                        llStatusPanel.setVisibility(View.GONE);
                        findViewById(R.id.main_layout_bottom).setVisibility(View.GONE);
                        qrAreaView.setVisibility(View.VISIBLE);

                        // Rechecks the service itself rather than trusting the delivered value,
                        // then pairs from the ip, ports, PIN and extra fields passed in the launch
                        // intent, if any were passed.
                        if (!WNBApplication.getPairApiService().isPaired()) {
                            Bundle extras = getIntent().getExtras();
                            if (extras != null) {
                                String ip = extras.getString("ip");
                                String sport = extras.getString("sport");
                                String cport = extras.getString("cport");
                                String pin = extras.getString("pin");
                                String speedport = extras.getString("speedport");
                                String rtp4a = extras.getString("rtp4a");
                                pair(new PairInfo(ip, sport, cport, pin, speedport, rtp4a));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("Pair_", "isPaired - " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

        // Sets MJPEG output size and frame rate from the stored resolution before any frames are
        // streamed; updateSetting(SimpleServerSet) changes them later.
        MjpegUtils.setResizeValues(OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight());
        MjpegUtils.setFrame(OptionHelper.Default.SimpleSet.getFrame());


        // The ad view starts hidden; the pairing observer shows it only while paired.
        adView = findViewById(R.id.adview);
        adView.setVisibility(View.GONE);
        // The ad request is made only after the mobile ads SDK reports that initialisation
        // finished.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("MobileAds", initializationStatus.toString());
                ((AdView) findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * Picks the auto-exposure target FPS range with the smallest upper bound that is still at
     * least 10, falling back to the first range when none qualifies, and returns null on any
     * error.
     */
    private Range<Integer> getRange() {
        try {
            Range<Integer>[] ranges = rtmpCamera.getCameraManager().getCameraCharacteristics().get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Range<Integer> result = null;
            // Example: for [7,7], [15,15], [15,30] and [30,30], [7,7] is skipped for its upper
            // bound below 10, [15,15] is taken, [15,30] does not replace it because 15 is not
            // smaller than 15, and [15,15] is returned.
            for (Range<Integer> range : ranges) {
                int upper = range.getUpper();
                if (upper < 10) continue;
                if (result == null || upper < result.getUpper())
                    result = range;
            }
            // When every range tops out below 10, result stays null and the first reported range
            // is returned instead.
            return result == null ? ranges[0] : result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds the views used across the activity and attaches their touch and click handlers; the
     * resize view is first sized to the full display and later resized by setCamSize to the camera
     * size.
     */
    void initViewMatch() {
        RyudLog.append(TAG, "start initViewMatch");
        vBottomExtend = findViewById(R.id.bme_body);
        btnFloat = findViewById(R.id.bm_iv_float);
        vBottom = findViewById(R.id.bm_body);
        // The float button does not call clickFloat directly; it goes through the bus so the
        // onAnimation guard in busMenuCall applies to it.
        btnFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // busMenuCall handles FLOAT as clickFloat. successBroadcasting relies on this when
                // it calls btnFloat.callOnClick().
                BusProvider.getInstance().post(new Integer(FLOAT));
            }
        });

        ivRec = findViewById(R.id.iv_rec_loading);


        vChatBody = findViewById(R.id.ml_ic_chat);

        tvBNRTimer = findViewById(R.id.tv_br_timer);
        vRoiDesc = findViewById(R.id.fl_roi_desc);
        // Returning false leaves the touch unconsumed, so the tap that dismisses the ROI hint
        // still reaches the views beneath it.
        vRoiDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setVisibility(View.GONE);
                return false;
            }
        });
        tvSmartTrackTimer = findViewById(R.id.tv_st_timer);
        // Consuming every touch stops taps on the countdown overlays from reaching the preview and
        // tracker views underneath.
        tvSmartTrackTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvBNRTimer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);

        notiView = findViewById(R.id.ml_noti_angle);
        notiView2 = findViewById(R.id.ml_noti_angle2);
        qrAreaView = findViewById(R.id.qav);
        vProg = findViewById(R.id.bc_prog_rl);
        vViewCount = findViewById(R.id.ml_ll_view_count);
        tvTopTime = findViewById(R.id.tv_center);
        tvSpTitle = findViewById(R.id.tv_acc);

        llStatusPanel = findViewById(R.id.ml_in_ts);

        ivTopFlash = findViewById(R.id.top_iv_flash);
        tvTopCamera = findViewById(R.id.tv_camera);

        mResizeRectView = findViewById(R.id.resize_rect);
        wifiView = findViewById(R.id.nm_wifi);

        // The resize view calls back into onCropVisionAreaFinish, getTrackStatus and the object
        // selection listener, so it must be wired before tracking starts.
        mResizeRectView.setCropVisionFinishCallback(this);
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        mResizeRectView.setScreenXY(displaySize.x, displaySize.y);

        mResizeRectView.setSelectDetectedObjectListener(onSelectDetectedObjectListener);
        mResizeRectView.setTrackState(this);

        trackMarkerArea = findViewById(R.id.tma_body);

        // With no gimbal device connected and the screen in landscape, the bottom bar's weight sum
        // is set to 7 and the extra bottom menu section is hidden.
        if (WNBApplication.getConnectedDevice() == null) {
            if (!isPortrait()) {
                LinearLayout ll = findViewById(R.id.nbm_ic_body);
                if (ll == null) {
                    RyudLog.append(TAG, "ll is Null");
                } else {
                    ll.setWeightSum(7);
                }
                findViewById(R.id.bm_ot_body).setVisibility(View.GONE);
            }
        }

        RyudLog.append(TAG, "end initViewMatch");
    }

    /**
     * Rebuilds the settings grid for the current orientation: 4 columns in portrait and 6 in
     * landscape, with a divider in the matching direction and a menu list chosen by orientation.
     */
    void initBottomExtend() {
        RyudLog.append(TAG, "initBottomExtend");
        recyclerView = findViewById(R.id.nm_rv);
        int count = isPortrait() ? 4 : 6;

        recyclerView.setLayoutManager(new GridLayoutManager(this, count));
        DividerItemDecorator dcr = new DividerItemDecorator(getDrawable(R.drawable.divider), isPortrait() ? DividerItemDecoration.VERTICAL : DividerItemDecoration.HORIZONTAL);
        DividerItemDecoration dc = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dc.setDrawable(getDrawable(R.drawable.divider));
        findViewById(R.id.msl_body);
        recyclerView.addItemDecoration(dcr);
        // A new adapter replaces the old one, and other methods call notifyDataSetChanged on
        // menuAdaptor, so calls made after this one refresh the new grid.
        menuAdaptor = new MenuAdaptor(WNBApplication.getMenuList(isPortrait(), true));
        recyclerView.setAdapter(menuAdaptor);
    }

    /**
     * Creates the RTMP camera bound to the OpenGL view and registers the camera-device and
     * image-reader callbacks; the image-reader listener is where both QR scanning and frame
     * streaming start.
     */
    void initCameraView() {
        cameraView = findViewById(R.id.main_layout_opengl);
        dv = findViewById(R.id.ml_dv);
        cameraView.setDrawingView(dv);
        cameraView.getHolder().addCallback(this);
        rtmpCamera = new RtmpCamera2(cameraView, this);
        // Sets the encoder selection policy to HARDWARE for the first argument and
        // FIRST_COMPATIBLE_FOUND for the second.
        rtmpCamera.setForce(CodecUtil.Force.HARDWARE, CodecUtil.Force.FIRST_COMPATIBLE_FOUND);

        rtmpCamera.getCameraManager().setCdStateCallback(cdStateCallback);
        rtmpCamera.getCameraManager().setIrOnImageAvailableListener(irOnImageAvailableListener);
        // Bandwidth changes can arrive off the UI thread, so the text view is updated inside
        // runOnUiThread.
        ConnectionClassManager.getInstance().register(new ConnectionClassManager.ConnectionClassStateChangeListener() {
            @Override
            public void onBandwidthStateChange(double bandwidth) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "OnBandwidthStateChange - " + bandwidth);
                        TextView tvValue = findViewById(R.id.tv_to_bandwidth);
                        tvValue.setText("" + bandwidth);
                    }
                });
            }
        });
    }

    /**
     * Lets the user drag the tracking marker, and on release stores the marker's centre as the
     * framing target read by onTrackResult and initMarkerLocation.
     */
    void initMarker() {
        marker = findViewById(R.id.iv_marker);
        markerTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the settings panel is visible the touch is consumed with no movement, so
                // the marker cannot be dragged behind the open menu.
                if (vBottomExtend.getVisibility() != View.GONE) {
                    return true;
                }
                int parentWidth = ((ViewGroup) v.getParent()).getWidth();
                int parentHeight = ((ViewGroup) v.getParent()).getHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    oldXvalue = event.getX();
                    oldYvalue = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Event coordinates are relative to the marker, so adding them to its position
                    // and subtracting half its size puts its centre under the finger; a 40-px
                    // marker at x 100 touched at local x 30 moves to 100 + 30 - 20 = 110, centre
                    // 130.
                    v.setX(v.getX() + event.getX() - v.getWidth() / 2);
                    v.setY(v.getY() + event.getY() - v.getHeight() / 2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // keep the marker inside its parent
                    if (v.getX() < 0) {
                        v.setX(0);
                    } else if (v.getX() + v.getWidth() > parentWidth) {
                        v.setX(parentWidth - v.getWidth());
                    }
                    if (v.getY() < 0) {
                        v.setY(0);
                    } else if (v.getY() + v.getHeight() > parentHeight) {
                        v.setY(parentHeight - v.getHeight());
                    }
                    // The clamp above keeps the marker inside its parent first; for example, in a
                    // 1000-px-wide parent a 40-px marker released at x 980 is moved to 960, and
                    // its centre 980 is stored.
                    OptionHelper.Pro.Marker.setMarkerX((int) v.getX() + v.getWidth() / 2);
                    OptionHelper.Pro.Marker.setMarkerY((int) v.getY() + v.getHeight() / 2);
                }
                return true;
            }
        };
        marker.setOnTouchListener(markerTouchListener);
    }

    /**
     * Loads the settings panel's open and close animations and the recording blink; clearAnimation
     * at the end of both lets the panel's final visibility show without the animation holding it.
     */
    void initAnim() {
        animSetFlex = AnimationUtils.loadAnimation(this, R.anim.btn_menu_flex);
        animSetExtend = AnimationUtils.loadAnimation(this, R.anim.btn_menu_extend);
        // Open-animation listener: it both raises and clears onAnimation, so busMenuCall ignores
        // events while the panel slides in.
        Animation.AnimationListener flexListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                onAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimation = false;
                vBottomExtend.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_rec);
        // Close-animation listener: it clears onAnimation at the end but does not raise it at the
        // start.
        Animation.AnimationListener extendListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimation = false;
                vBottomExtend.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        animSetFlex.setAnimationListener(flexListener);
        animSetExtend.setAnimationListener(extendListener);
    }


    /**
     * Camera-device state callback registered in initCameraView; opening and disconnection take no
     * action here.
     */
    private Camera2Listener.CD_stateCallback cdStateCallback = new Camera2Listener.CD_stateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {

        }
    };

    /**
     * Only records the holder and its surface; the preview starts in surfaceChanged, where the
     * surface size is known.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        this.surfaceHolder = surfaceHolder;
        previewSurface = this.surfaceHolder.getSurface();

    }

    /**
     * Returns FRONT only when paired and the stored FACING flag is true; unpaired, the preview
     * starts on the rear camera.
     */
    CameraHelper.Facing getStartFacing() {
        if (WNBApplication.getPairApiService().isPaired()) {
            return AppDefaultSP.getBoolean(this, "FACING") ? CameraHelper.Facing.FRONT : CameraHelper.Facing.BACK;
        }
        return CameraHelper.Facing.BACK;
    }

    /**
     * Chooses the widest exactly 16:9 size offered by both cameras, so switching cameras keeps one
     * size, then applies it to the preview, tracker, display layout and resize view.
     */
    public void setCamSize() {
        ArrayList<Size> rearList = new ArrayList<>();
        List<Size> frontList = rtmpCamera.getResolutionsFront();
        ArrayList<Size> commonList = new ArrayList<>();

        // Integer division makes this an exact 16:9 test; 1280x720 passes (720 / 9 * 16 = 1280),
        // while 640x480 fails (480 / 9 * 16 = 848).
        for (Size s : frontList) {
            if ((s.getHeight() / 9 * 16) == s.getWidth()) {
                Log.d(TAG, "SFC_RES_Front - " + s.toString());
                rearList.add(s);
            }

        }
        // A rear size counts only when the front list also has it, and the widest such size wins;
        // example: front {1920x1080, 1280x720} and rear {3840x2160, 1920x1080, 1280x720} give
        // 1920x1080, because 3840x2160 is missing from the front list.
        for (Size s : rtmpCamera.getResolutionsBack()) {
            if ((s.getHeight() / 9 * 16) == s.getWidth()) {
                Log.d(TAG, "SFC_RES_Front - " + s.toString());
                if (!rearList.contains(s))
                    continue;
                if (commonList.isEmpty()) {
                    commonList.add(s);
                } else {
                    if (commonList.get(0).getWidth() < s.getWidth())
                        commonList.set(0, s);
                }
            }

        }

        // Requires at least one size that both cameras share.
        Size choose = commonList.get(0);

        Log.d("SFC_RES", choose.toString());
        camWidth = choose.getWidth();
        camHeight = choose.getHeight();

        trackWidth = choose.getWidth();
        trackHeight = choose.getHeight();
        setDisplaySize(camWidth, camHeight);
        mResizeRectView.setScreenXY(camWidth, camHeight);
    }

    /**
     * Runs on every surface change: a size is picked, the preview starts on the start facing, the
     * view is bound to the camera manager and the saved effect is reapplied to the GL pipeline.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        RyudLog.append(TAG, "SurfaceChanged");
        // setCamSize runs first because startPreview below reads the camWidth and camHeight it
        // writes.
        setCamSize();
        Log.d(TAG, "StartPreview - " + camWidth + "x" + camHeight);
        rtmpCamera.startPreview(getStartFacing(), camWidth, camHeight);
        cameraView.setCamera(rtmpCamera.getCameraManager());
        // Two seconds later EH_FLASH_ONE turns the flash on again if isFlashOn is set, once the
        // new preview is running.
        eventHandler.sendEmptyMessageDelayed(EH_FLASH_ONE, 2000);
        // The GL filter is reapplied after the preview starts; EFFECT_NO leaves whatever filter
        // the pipeline already has.
        if (OptionHelper.Default.Effect.getVideoEffect() != OptionHelper.Default.Effect.EFFECT_NO) {
            rtmpCamera.getGlInterface().setFilter(WBUtil.getFilterRender(OptionHelper.Default.Effect.getVideoEffect()));
        }
        RyudLog.append(TAG, "Zoom rate - " + rtmpCamera.getZoom());

    }

    /**
     * Stops recording and streaming before the preview, so neither keeps using a camera whose
     * surface is going away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        RyudLog.append(TAG, "SurfaceDestroyed");
        if (rtmpCamera.isRecording()) {
            rtmpCamera.stopRecord();
        }
        if (rtmpCamera.isStreaming()) {
            rtmpCamera.stopStream();
        }
        // Failures while stopping the preview are logged and not rethrown, so destroying the
        // surface does not crash the activity.
        try {
            rtmpCamera.stopPreview();
        } catch (Exception e) {
            RyudLog.append("SurfaceDestroyed", e.toString());
        }
    }

    /**
     * On a successful RTMP connection the local broadcast UI starts first, then the pairing
     * service is told streaming began and the bottom menu shows the streaming state.
     */
    @Override
    public void onConnectionSuccessRtmp() {
        successBroadcasting();
        WNBApplication.getPairApiService().startStreaming();
        BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_PAIR).setStatus(BottomMenu.Event.STATUS_STREAMING));

    }

    /**
     * Two separate UI posts: the first shows the failure, stops pairing and hides progress; the
     * second stops the broadcast through stopBroadCasting.
     */
    @Override
    public void onConnectionFailedRtmp(@NonNull final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                simpleAlert(StringResourceUtil.ALERT_BROADCAST_FAILED);
                WNBApplication.getPairApiService().stopPairing();
                hideProg();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBroadCasting();
            }
        });

    }

    /**
     * Logs the new bitrate together with a transmit byte count derived from TrafficStats,
     * multiplied by 8 for bits.
     */
    @Override
    public void onNewBitrateRtmp(long bitrate) {
        Log.d(TAG, "OnNewBitrateRtmp - " + bitrate);
        trafficBits = TrafficStats.getTotalTxBytes() - trafficBits;
        Log.d(TAG, "OnNewBitrateRtmp Traffic - " + (trafficBits * 8));
    }

    /**
     * Tears down the local broadcast state, then reports no stream to the pairing service and the
     * bottom menu.
     */
    @Override
    public void onDisconnectRtmp() {
        stopBroadcast();
        WNBApplication.getPairApiService().stopStreaming();
        BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_PAIR).setStatus(BottomMenu.Event.STATUS_NO_STREAM));

    }

    /**
     * The recording blink is stopped before the broadcast is stopped on the UI thread; an error
     * while clearing the animation is only printed.
     */
    @Override
    public void onAuthErrorRtmp() {
        try {
            ivRec.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBroadCasting();
            }
        });
    }

    @Override
    public void onAuthSuccessRtmp() {
    }

    @Override
    public void onCalled(final double lat, final double lon, final Date time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onDeniedAll() {


    }

    @Override
    public void onDeniedGPS() {
    }

    @Override
    public void onDeniedPermission() {

    }

    /**
     * Orientation readings are ignored until sensable is set by updateTimer, and only events from
     * the chosen rotation sensor are used.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (!sensable) {
            return;
        }
        if (sensorEvent.sensor == mRotationSensor) {
            // Only the first four values are passed to update; on newer platform versions a
            // rotation vector can carry a fifth value, the heading accuracy estimate, which is
            // dropped here.
            if (sensorEvent.values.length > 4) {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(sensorEvent.values, 0, truncatedRotationVector, 0, 4);
                update(truncatedRotationVector);


            } else {
                update(sensorEvent.values);
            }
        }
    }

    /**
     * Turns the rotation vector into pitch and roll in degrees and passes them to
     * calculateOrientation; the yaw is read but not passed on.
     */
    private void update(float[] vectors) {

        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors);
        int worldAxisX = SensorManager.AXIS_X;
        int worldAxisZ = SensorManager.AXIS_Z;
        float[] adjustedRotationMatrix = new float[9];
        // Remapping X and Z measures orientation as if the device stood upright, so pitch and roll
        // reflect how it is held for filming rather than lying flat.
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisX, worldAxisZ, adjustedRotationMatrix);
        float[] orientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);
        float yaw = orientation[0];
        // Each angle is multiplied by -57 to get negated degrees before the cast to int truncates
        // the fraction.
        float pitch = orientation[1] * RADIAN_TO_DEGREE;
        float roll = orientation[2] * RADIAN_TO_DEGREE;

        calculateOrientation((int) roll, (int) pitch);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


    void drawWatermark() {
    }

    /**
     * When not paired, shows the pairing dialog, or only a toast when quiet. When paired, it
     * toggles whether camera frames are sent: pausing stops MJPEG output, mutes the receiver audio
     * and sends the pause image, and resuming reverses that.
     */
    public void clickPair(boolean quiet) {
        if (!WNBApplication.getPairApiService().isPaired()) {
            // quiet is true only for callers that must not open the dialog; the toast is posted to
            // the UI thread because callers may run elsewhere.
            if (quiet) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NewCameraActivity.this, "페어링을 확인해주세요.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                if (pairDialog == null)
                    pairDialog = new PairDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                pairDialog.show();
                if (!NetworkStatus.checkWifi(this)) {
                    pairDialog.setViewMode(PairDialog.MODE_WIFI);
                } else {
                    pairDialog.setViewMode(PairDialog.MODE_DEVICES);
                }
            }
        } else {
            // Pausing path: the mic menu cell moves to its disabled look matching the saved mic
            // option, so the mic cannot be toggled while frames are paused.
            if (isSendCamera) {
                BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_PAIR).setStatus(BottomMenu.Event.STATUS_NO_STREAM));
                isSendCamera = false;
                if (!quiet)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RyudUtil.simpleToast(NewCameraActivity.this, R.string.stop_video_Stream);
                        }
                    });
                // MJPEG output stops before the pause image is sent, so the receiver's last frame
                // is the pause image and not a live frame.
                Mjpeg.stopStream();
                WNBApplication.getPairApiService().setMute(true);
                WNBApplication.getMjpeg().streaming(getPauseImg());
                if (OptionHelper.getMic() == OptionHelper.MIC_OFF) {
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_OFF_DISABLE));
                } else if (OptionHelper.getMic() == OptionHelper.MIC_ON) {
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_ON_DISABLE));
                }
            } else {
                BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_PAIR).setStatus(BottomMenu.Event.STATUS_STREAMING));
                isSendCamera = true;
                if (!quiet)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RyudUtil.simpleToast(NewCameraActivity.this, R.string.start_video_Stream);
                        }
                    });
                // Receiver audio is unmuted only when the saved mic option is on; with the mic
                // off, resuming the stream keeps the receiver muted.
                if (OptionHelper.getMic() == OptionHelper.MIC_ON) {
                    WNBApplication.getPairApiService().setMute(false);
                }
                Mjpeg.toStream();


                if (OptionHelper.getMic() == OptionHelper.MIC_OFF) {
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_OFF));
                } else if (OptionHelper.getMic() == OptionHelper.MIC_ON) {
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_ON));
                }

            }
        }
    }


    /**
     * While tracking in manual mode outside auto framing, the rectangle the user finished drawing
     * becomes the tracker's region of interest; in every other state the callback does nothing.
     */
    @Override
    public void onCropVisionAreaFinish(Rect cropRectFrom) {
        if (isAutoFraming)
            return;

        Log.d("onCropVisionAreaFinish", smartTracker.isTracking() + "");
        if (!smartTracker.isTracking())
            return;

        Log.d("onCropVisionAreaFininsh", "ROI " + (smartTracker.getROI() == null));
        Log.d("onCropVisionAreaFininsh", "MODE " + (SmartTracker.getTrackingMode().equals(SmartTracker.TrackingMode.Manual)));
        if (SmartTracker.getTrackingMode().equals(SmartTracker.TrackingMode.Manual)) {
            Log.d("onCropVisionAreaFinish", cropRectFrom.toString());
            smartTracker.setROI(cropRectFrom);
        }
    }

    /**
     * Creates the pairing dialog lazily and reuses it, the same instance clickPair shows, then
     * opens it in its PIN-only view.
     */
    public void clickPinChange() {
        if (pairDialog == null)
            pairDialog = new PairDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        pairDialog.show();
        pairDialog.setViewMode(PairDialog.ONLY_PIN);
    }

    /**
     * pairDialog must already exist. ONLY_PIN is the PIN-change view opened by clickPinChange.
     */
    public void clickPinConfirm() {
        if (pairDialog.getViewMode() == PairDialog.ONLY_PIN) {
            pairDialog.dismiss();
        } else {
            pairDialog.setViewMode(PairDialog.MODE_PAIR);
        }
    }

    /**
     * Ends the simple receiver started by clickPairReceiveStart; onDestroy makes the same call.
     */
    public void clickPairInterrupt() {

        VPHandler.interruptSimpleReceiver();
    }

    /**
     * Runs the simple receiver on a new thread starting at VPHandler.MIN_PORT; each received
     * packet and its sender address are only logged.
     */
    public void clickPairReceiveStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VPHandler.startSimpleReceiver(new VPHandler.ReceiveListener() {
                    @Override
                    public void onReceive(P2SP p2sp, String ip) {
                        Log.d(TAG, p2sp.toString() + "\n" + "ip - " + ip);
                    }
                }, VPHandler.MIN_PORT);
            }
        }).start();
    }

    /**
     * Toggles the bottom menu. When hidden, it slides in with the float button and the chat fades
     * to 0.1 alpha so menu cells stand out; when shown, it closes the settings panel first and
     * then slides out, like hideAllMenu.
     */
    public void clickFloat() {
        if (vBottom.getVisibility() == View.GONE) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_float_flex);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            onAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimation = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    btnFloat.startAnimation(anim);
                    Animation anim2 = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_bottom_flex);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            onAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimation = false;
                            vBottom.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    vBottom.startAnimation(anim2);
                    vBottom.setVisibility(View.VISIBLE);
                    // The chat is dimmed while the bottom menu is open; the close path and
                    // hideAllMenu restore it to 1.
                    vChatBody.setAlpha(0.1f);
                }
            });
        } else {
            // An open settings panel is closed first through clickSetting, so it does not stay on
            // screen without the bar beneath it.
            if (vBottomExtend.getVisibility() == View.VISIBLE) {
                clickSetting();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_float_extend);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            onAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimation = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    btnFloat.startAnimation(anim);
                    Animation anim2 = AnimationUtils.loadAnimation(NewCameraActivity.this, R.anim.btn_bottom_extend);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            onAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimation = false;
                            vBottom.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    vBottom.startAnimation(anim2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vBottom.setVisibility(View.GONE);
                            vChatBody.setAlpha(1f);
                        }
                    });
                }
            });
        }
    }

    void clickAngle() {
        lockScreenOrientation();
    }

    /**
     * Toggles the orientation lock: an unlocked screen is pinned to its current rotation, a locked
     * one is released, and the ANGLE menu cell changes its icon and status text to match.
     */
    void lockScreenOrientation() {
        int screenOrientation = getRequestedOrientation();
        // Example: at ROTATION_270 the request becomes SCREEN_ORIENTATION_REVERSE_LANDSCAPE, so
        // the screen stays in the landscape it is in now rather than flipping to the other one.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            String orientationName = "";
            int requestedOrientation = -1;
            Log.d(TAG + "_LSO", "SCREEN_ORIENTATION_UNSPECIFIED");
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    orientationName = "SCREEN_ORIENTATION_PORTRAIT";
                    break;
                case Surface.ROTATION_90:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    orientationName = "SCREEN_ORIENTATION_LANDSCAPE";
                    break;
                case Surface.ROTATION_180:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    orientationName = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                    break;
                case Surface.ROTATION_270:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    orientationName = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                    break;
            }
            Log.d(TAG + "_LSO", requestedOrientation + " TO " + orientationName);
            setRequestedOrientation(requestedOrientation);
            WNBApplication.getMenu().get(MenuConst.ANGLE).setIconSrc(R.drawable.btn_sel_dis_angle_lock);
            WNBApplication.getMenu().get(MenuConst.ANGLE).setStatusSrc(getString(R.string.bme_option_unuse));
        } else {
            Log.d(TAG + "_LSO", "NOT SCREEN_ORIENTATION_UNSPECIFIED");
            WNBApplication.getMenu().get(MenuConst.ANGLE).setIconSrc(R.drawable.btn_sel_dis_angle);
            WNBApplication.getMenu().get(MenuConst.ANGLE).setStatusSrc(getString(R.string.bme_option_use));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuAdaptor.notifyDataSetChanged();
            }
        });
    }


    /**
     * Auto zoom is offered only in landscape; the dialog receives the camera's maximum zoom as the
     * upper limit of its choices.
     */
    void clickAutoZoom() {
        if (isPortrait()) {
            simpleAlert(StringResourceUtil.ALERT_NOT_SUPPORT_PORTRAIT);
            return;
        }
        DialogManager.showAutoZoom(this, rtmpCamera.getMaxZoom());
    }

    /**
     * Switches only when the active camera differs from the requested one and sets the stream's
     * horizontal mirroring to match, mirrored for front and not mirrored for rear.
     */
    void changeCam(boolean isFront) {

        if (rtmpCamera.getCameraManager().isFrontCamera()) {
            if (!isFront) {
                rtmpCamera.switchCamera();
                cameraView.setIsStreamHorizontalFlip(false);
            }
        } else {
            if (isFront) {
                rtmpCamera.switchCamera();
                cameraView.setIsStreamHorizontalFlip(true);
            }
        }
    }

    /**
     * Switches between front and rear and updates everything that depends on facing: the tracker's
     * view angle, facingCamera, the top label, the stored FACING flag and the stream's mirroring.
     */
    void clickChangeCam(boolean showToast) {

        mResizeRectView.onClearCanvas();

        // reset stops active tracking first, so the tracker does not receive frames from the new
        // camera while still following a box from the old one.
        reset();
        rtmpCamera.switchCamera();
        if (rtmpCamera.getCameraManager().isFrontCamera()) {
            // The tracker receives the front camera's view angle as 30 by 20 and the rear's as 50
            // by 30; onResume uses the same pairs, chosen by facingCamera.
            smartTracker.setCamViewAngle(30, 20);
            facingCamera = 0;
            tvTopCamera.setText(R.string.camera_front);
            // Stored so that, once paired, getStartFacing and the pairing observer reopen the
            // camera on this side.
            AppDefaultSP.setBoolean(this, "FACING", true);
            cameraView.setIsStreamHorizontalFlip(true);
            if (showToast)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RyudUtil.simpleToast(NewCameraActivity.this, R.string.cam_to_front);
                    }
                });
        } else {
            facingCamera = 1;
            smartTracker.setCamViewAngle(50, 30);
            tvTopCamera.setText(R.string.camera_rear);
            AppDefaultSP.setBoolean(this, "FACING", false);
            cameraView.setIsStreamHorizontalFlip(false);

            if (showToast)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RyudUtil.simpleToast(NewCameraActivity.this, R.string.cam_to_rear);
                    }
                });
        }
        menuAdaptor.notifyDataSetChanged();
    }

    /**
     * Ignored while frames are paused; otherwise it toggles the encoder's audio and the receiver's
     * mute state, updates the status and menu icons and saves the mic option before showing a
     * change notice.
     */
    void clickChangeMic() {
        if (!isSendCamera) {
            return;
        }
        if (rtmpCamera.isAudioMuted()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtmpCamera.enableAudio();
                    // Unmuting the receiver only makes sense while MJPEG is streaming, so enabling
                    // the mic leaves the receiver muted when no stream is running.
                    if (Mjpeg.isStream())
                        WNBApplication.getPairApiService().setMute(false);
                    BusProvider.getInstance().post(new TopStatus.Event().setTarget(TopStatus.Event.TARGET_STATUS).setStatus(TopStatus.Event.STATUS_MIC).setVisible(View.GONE));
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_ON));
                    OptionHelper.setMic(OptionHelper.MIC_ON);
                    Log.d(TAG, "OptionHelper.MIC_ON");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WNBApplication.getPairApiService().setMute(true);
                    rtmpCamera.disableAudio();
                    BusProvider.getInstance().post(new TopStatus.Event().setTarget(TopStatus.Event.TARGET_STATUS).setStatus(TopStatus.Event.STATUS_MIC).setVisible(View.VISIBLE));
                    BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_MIC).setStatus(BottomMenu.Event.STATUS_OFF));
                    OptionHelper.setMic(OptionHelper.MIC_OFF);
                    Log.d(TAG, "OptionHelper.MIC_OFF");
                }
            });
        }
        // Runs on the calling thread right after the toggle is posted, so the notice may appear
        // before the UI work above has run.
        simpleAlert(StringResourceUtil.ALERT_CHANGE_SET);
    }


    void clickDetectionMode() {
        if (isPortrait()) {
            simpleAlert(StringResourceUtil.ALERT_NOT_SUPPORT_PORTRAIT);
            return;
        }
        DialogManager.showDetectionMode(this);
    }

    void clickEffect() {
        DialogManager.showEffect(this);
    }

    void clickExit() {
        DialogManager.showExit(this, this, (rtmpCamera.isStreaming() || rtmpCamera.isRecording()) ? " " + getResources().getString(R.string.on_streaming) : "");
    }

    public void flashOn(boolean status) {
    }

    /**
     * The torch is refused on the front camera; otherwise the request is the opposite of the
     * current torch state, passed to flashOn.
     */
    void clickFlash() {
        if (rtmpCamera.getCameraManager().isFrontCamera()) {
            RyudUtil.toastText(this, R.string.flash_unable, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (rtmpCamera.getFlash() == CaptureRequest.FLASH_MODE_TORCH) {
            flashOn(false);
        } else
            flashOn(true);
    }


    /**
     * Toggles between continuous autofocus and autofocus off through setFocus, based on the
     * current AF mode.
     */
    void clickFocus() {
        if (rtmpCamera.getAFMode() == CaptureRequest.CONTROL_AF_MODE_OFF) {
            RyudLog.append(TAG, "AFMODE_OFF");
            setFocus(true);
        } else {
            RyudLog.append(TAG, "AFMODE_ON");
            setFocus(false);
        }

    }

    void clickGimbalSetting() {
        DialogManager.showGimbalSetting(this);
    }


    /**
     * Toggles the grid overlay and its menu cell; the visibility constant itself is saved as the
     * option, and onResume passes it straight back to setVisibility.
     */
    void clickGridLines() {
        if (trackMarkerArea.getVisibility() == View.GONE || trackMarkerArea.getVisibility() == View.INVISIBLE) {
            trackMarkerArea.setVisibility(View.VISIBLE);
            WNBApplication.getMenu().get(MenuConst.GRID_LINES).setStatusSrc(getString(R.string.bme_option_use));
            WNBApplication.getMenu().get(MenuConst.GRID_LINES).setCanStatus(true);
            // The save happens after setVisibility, so the stored value is the new visibility.
            OptionHelper.setGridline(trackMarkerArea.getVisibility());
        } else {
            trackMarkerArea.setVisibility(View.GONE);
            WNBApplication.getMenu().get(MenuConst.GRID_LINES).setStatusSrc(getString(R.string.bme_option_unuse));
            WNBApplication.getMenu().get(MenuConst.GRID_LINES).setCanStatus(false);
            OptionHelper.setGridline(trackMarkerArea.getVisibility());
        }
        menuAdaptor.notifyDataSetChanged();
    }

    /**
     * The completion dialog appears only when status is true and a recording file name has been
     * set.
     */
    private void stopRecording(boolean status) {

        if (status && !fileName.equals("")) {
            DialogManager.showRecordComp(this, fileName);
        }
    }

    void clickHelp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/help")));
    }

    /**
     * Refused while streaming or recording; otherwise it asks for confirmation and runs initSetup
     * only on yes.
     */
    void clickResetSetting() {
        if (rtmpCamera.isStreaming() || rtmpCamera.isRecording()) {
            simpleAlert(StringResourceUtil.ALERT_NOT_USE_IN_STREAM);
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                .setMessage(getResources().getString(R.string.rollback_confirm))
                .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> initSetup())
                .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {

                })
                .show();
    }


    /**
     * Resolution cannot change while streaming or recording, since the encoder is already
     * configured.
     */
    void clickResolution() {
        if (rtmpCamera.isStreaming() || rtmpCamera.isRecording()) {
            simpleAlert(StringResourceUtil.ALERT_NOT_USE_IN_STREAM);
            return;
        }

        DialogManager.showResolution(this);
    }


    void clickStartTracking() {
        clickSmartTracking();
    }

    /**
     * Toggles the status panel with a slide animation, updates its menu cell text, flag and icon,
     * then flips isStatusVisible so the pairing observer restores the same state later.
     */
    void clickStatusPannel() {

        if (!isStatusVisible) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.status_panel_flex);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            llStatusPanel.startAnimation(anim);
            llStatusPanel.setVisibility(View.VISIBLE);
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setStatusSrc(getString(R.string.bme_option_use));
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setCanStatus(true);
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setIconSrc(R.drawable.btn_sel_stat_panel_on);

            // Flipped after the panel is shown, so the flag and the visibility agree once the
            // toggle finishes.
            isStatusVisible = !isStatusVisible;
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.status_panel_extend);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            llStatusPanel.startAnimation(anim);
            llStatusPanel.setVisibility(View.GONE);
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setStatusSrc(getString(R.string.bme_option_unuse));
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setCanStatus(false);
            WNBApplication.getMenu().get(MenuConst.STATUS_PANEL).setIconSrc(R.drawable.btn_sel_stat_panel_off);
            isStatusVisible = !isStatusVisible;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuAdaptor.notifyDataSetChanged();
            }
        });

    }

    /**
     * Lets the resize view ask whether tracking is active so it can choose how to handle touches.
     */
    @Override
    public boolean getTrackStatus() {
        return smartTracker.isTracking();
    }

    /**
     * Turns off orientation handling and hides both rotation hints.
     */
    public void notiViewGone() {
        sensable = false;
        notiView.setVisibility(View.GONE);
        notiView2.setVisibility(View.GONE);
    }

    /**
     * Opens or closes the settings panel with its animation; visibility is set right after the
     * animation starts, and the panel's listeners clear the animation at the end.
     */
    public void clickSetting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RyudLog.append("Click_Event", "Setting");
                if (vBottomExtend.getVisibility() == View.GONE) {
                    // updateAvailTime runs only on opening, so the panel shows fresh values when
                    // it appears.
                    updateAvailTime();
                    vBottomExtend.startAnimation(animSetFlex);
                    vBottomExtend.setVisibility(View.VISIBLE);
                } else {
                    vBottomExtend.startAnimation(animSetExtend);
                    vBottomExtend.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Visibility is read on the calling thread and the change is posted to the UI thread, so
     * repeated calls while already visible post nothing.
     */
    public void showProg() {
        if (vProg.getVisibility() == View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vProg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Stores the choice in the static isAutoFocus so onResume can reapply manual focus through
     * DELAY_FOCUS, then sets the AF mode and the FOCUS menu cell on the UI thread.
     */
    public void setFocus(boolean focus) {
        NewCameraActivity.isAutoFocus = focus;

        if (focus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtmpCamera.setAFMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    WNBApplication.getMenu().get(MenuConst.FOCUS).setIconSrc(R.drawable.btn_sel_focus_auto);
                    WNBApplication.getMenu().get(MenuConst.FOCUS).setStatusSrc(getString(R.string.focus_auto));
                    RyudLog.append(TAG, "AFMODE SETFOCUS - AUTO");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtmpCamera.setAFMode(CaptureRequest.CONTROL_AF_MODE_OFF);
                    WNBApplication.getMenu().get(MenuConst.FOCUS).setIconSrc(R.drawable.btn_sel_focus_manual);
                    WNBApplication.getMenu().get(MenuConst.FOCUS).setStatusSrc(getString(R.string.focus_manual));
                    RyudLog.append(TAG, "AFMODE SETFOCUS - OFF");
                }
            });
        }
        menuAdaptor.notifyDataSetChanged();
    }

    public void updateAvailTime() {
    }

    @SuppressLint("ResourceAsColor")
    void startSmartTrackTimer() {
        // Manual track mode starts at once, without the 5-second countdown, because the user still
        // has to draw the ROI.
        if (OptionHelper.Pro.TrackSetting.getTrackMode() == OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL) {
            startTracking();
            vRoiDesc.setVisibility(View.VISIBLE);
        } else {
            trackCountdown = 5;
            eventHandler.sendEmptyMessageDelayed(SMART_TIMER, 1000);
            tvSmartTrackTimer.setVisibility(View.VISIBLE);
            tvSmartTrackTimer.setText(trackCountdown + "");
        }
    }

    /**
     * initSmartTracker runs before the portrait check, so the tracking mode and gimbal options are
     * reread even when the request is then refused; after the check, tracking is toggled.
     */
    public void clickSmartTracking() {
        initSmartTracker();
        RyudLog.append(TAG, "clickSmartTracking start");
        if (isPortrait()) {
            RyudUtil.toastText(this, R.string.not_support_portrait, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (smartTracker.isTracking()) {
            smartTracker.stopTrack();

            // Stopping tracking returns any zoom above 1.0 to 1.0 and removes pending ramp
            // messages, so a running ZOOM_IN or ZOOM_OUT cannot change the zoom again afterwards.
            if (rtmpCamera.getZoom() > 1.0f) {
                rtmpCamera.getCameraManager().setZoom(1.0f, Camera2ApiManager.ZOOM_TYPE_AUTO);
                eventHandler.removeMessages(ZOOM_IN);
                eventHandler.removeMessages(ZOOM_OUT);
            }
            if (WNBApplication.getMenu().get(MenuConst.START_TRACKING) != null) { // the menu has no tracking cell without a gimbal
                WNBApplication.getMenu().get(MenuConst.START_TRACKING).setStatusSrc(getString(R.string.bme_option_unuse));
                WNBApplication.getMenu().get(MenuConst.START_TRACKING).setCanStatus(false);
            }
            menuAdaptor.notifyDataSetChanged();

        } else {
            if (WNBApplication.getMenu().get(MenuConst.START_TRACKING) != null) {
                WNBApplication.getMenu().get(MenuConst.START_TRACKING).setStatusSrc(getString(R.string.bme_option_use));
                WNBApplication.getMenu().get(MenuConst.START_TRACKING).setCanStatus(true);
            }
            menuAdaptor.notifyDataSetChanged();

            smartTrackingStart();

        }
    }

    public void smartTrackingStart() {
        RyudLog.append(TAG, "smartTrackingStart start");
        // Without a connected device, the gimbal dialog is shown and tracking starts later from
        // its message DJI_DEVICE_CONNECTED.
        if (!WNBApplication.isDeviceConnected()) {
            DialogManager.showGimbalDialog(this, connectionCCB, onSelectedItemListener, onConnectListener, onRefreshListener);
        } else {
            initTracking();
        }

        RyudLog.append(TAG, "smartTrackingStart end");


    }

    /**
     * Applies the saved tracking mode, creates the tracker if needed, reinitialises detection and
     * sets which gimbal paths follow the target; it runs every time tracking is started and
     * whenever the speed or gimbal mode setting changes.
     */
    public void initSmartTracker() {

        SmartTracker.TrackingMode trackingMode = SmartTracker.TrackingMode.Single;
        switch (OptionHelper.Pro.TrackSetting.getTrackMode()) {
            case OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI:
                trackingMode = SmartTracker.TrackingMode.Multi;
                break;
            case OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL:
                trackingMode = SmartTracker.TrackingMode.Manual;
                break;
        }
        SmartTracker.setTrackingMode(trackingMode);

        // The tracker may already exist from onResume, and reusing it keeps the track event
        // listener that onResume attached.
        if (smartTracker == null) {
            smartTracker = new SmartTracker();
        }
        // Detection is reinitialised on every call, so a changed setting takes effect for the next
        // tracking run.
        smartTracker.initDetect(this, true);

        boolean isCameraGimbal;
        boolean isExternalGimbal;

        // In TRACK_MODE_TOTAL a TYPE_PIVO device drives only the camera side, and any other type,
        // or no device yet (the gimbal dialog connects one later), also drives the external gimbal.
        switch (OptionHelper.Pro.GimbalSetting.getTrackGimbalMode()) {
            case OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL:
                if (WNBApplication.getConnectedDevice() == null || WNBApplication.getConnectedDevice().getType() != GimbalDevice.TYPE_PIVO) {

                    isCameraGimbal = true;
                    isExternalGimbal = true;
                } else {
                    isCameraGimbal = true;
                    isExternalGimbal = false;
                }
                break;
            case OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN:
                isCameraGimbal = true;
                isExternalGimbal = false;
                break;
            default:
                isCameraGimbal = false;
                isExternalGimbal = false;
                break;
        }
        // The fourth argument is the saved detailed track speed, read again on every call.
        smartTracker.setGimbalTracking(isCameraGimbal, isExternalGimbal, false, OptionHelper.getDetailTrackSpeed());
    }

    /**
     * Toggles tracking. In manual mode a start also resets the ROI points and puts the overlay
     * into ROI mode, and the hint is shown only if the tracker reports that it really started.
     */
    void startTracking() {
        if (!smartTracker.isTracking()) {
            smartTracker.startTrack();
            if (OptionHelper.Pro.TrackSetting.getTrackMode() == OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL) {
                mResizeRectView.initPoint();
                mResizeRectView.setMode(ResizeRectangleView.MODE_ROI);
                if (smartTracker.isTracking()) {
                    vRoiDesc.setVisibility(View.VISIBLE);
                }
            }
        } else {
            smartTracker.stopTrack();
        }
    }

    /**
     * Hides the inline progress view and dismisses both progress dialogs, whichever of them is
     * showing.
     */
    public void hideProg() {
        if (vProg.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vProg.setVisibility(View.GONE);
                }
            });
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (mProgress.isShowing())
            mProgress.dismiss();

    }

    /**
     * SNR type NEW_TYPE_RECORD means recording. Any other value means RTMP streaming.
     */
    private void stopBroadCasting() {
        if (OptionHelper.getSNRType() == OptionHelper.NEW_TYPE_RECORD)
            rtmpCamera.stopRecord();
        else
            rtmpCamera.stopStream();
    }

    /**
     * Shows a hint when the way the phone is held does not match the screen orientation: notiView
     * and notiView2 mark the two sides and both hide when they match; rotation is reduced to a
     * degree of 0 for portrait-like and 1 for landscape-like.
     */
    private void calculateOrientation(int roll, int pitch) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_0 and ROTATION_90 already equal 0 and 1, so only 180 and 270 need remapping
        // below.
        int degree = rotation;
        switch (rotation) {
            case Surface.ROTATION_180:
                degree = 0;
                break;
            case Surface.ROTATION_270:
                degree = 1;
                break;
        }
        // At a pitch of 55 degrees or more either way the phone is tilted too far to judge, so
        // both hints hide.
        if (Math.abs(pitch) < 55) {
            // Roll between 60 and 120 in either direction means the phone is held sideways.
            // Example: screen in portrait (degree 0), roll -90 and pitch 10 show notiView; with a
            // landscape screen (degree 1) both hints hide.
            if ((-120 < roll && roll < -60) || (60 < roll && roll < 120)) {
                if (1 == degree) {
                    if (notiView.getVisibility() == View.VISIBLE ||
                            notiView2.getVisibility() == View.VISIBLE) {
                        notiView.setVisibility(View.GONE);
                        notiView2.setVisibility(View.GONE);
                        RyudLog.append("CAL_ORI", "LANDSCAPE 90" + pitch + "roll = " + roll);
                    }
                } else {
                    if (-120 < roll && roll < -60) {
                        if (notiView.getVisibility() == View.GONE) {
                            notiView.setVisibility(View.VISIBLE);
                            notiView2.setVisibility(View.GONE);
                            RyudLog.append("CAL_ORI", "LANDSCAPE" + pitch + "roll = " + roll);
                        }
                    } else if (60 < roll && roll < 120) {
                        if (notiView2.getVisibility() == View.GONE) {
                            notiView2.setVisibility(View.VISIBLE);
                            notiView.setVisibility(View.GONE);
                            RyudLog.append("CAL_ORI", "LANDSCAPE" + pitch + "roll = " + roll);
                        }
                    }
                }
            } else if ((-30 < roll && roll < 30) || (150 < roll && roll < 180) || (-180 < roll && roll < -150)) {
                // Roll within 30 of 0 or within 30 of 180 means the phone is held upright or
                // upside down; this matches a portrait screen, and with a landscape screen the
                // hint on the matching side is shown.
                if (0 == degree) {
                    if (notiView.getVisibility() == View.VISIBLE ||
                            notiView2.getVisibility() == View.VISIBLE) {
                        notiView.setVisibility(View.GONE);
                        notiView2.setVisibility(View.GONE);
                        RyudLog.append("CAL_ORI", "PORTRAIT 0" + pitch + "roll = " + roll);
                    }
                } else {
                    if (-30 < roll && roll < 30) {
                        if (notiView.getVisibility() == View.GONE) {
                            notiView.setVisibility(View.VISIBLE);
                            notiView2.setVisibility(View.GONE);
                            RyudLog.append("CAL_ORI", "PORTRAIT" + pitch + "roll = " + roll);
                        }
                    } else if ((150 < roll && roll < 180) || (-180 < roll && roll < -150)) {
                        if (notiView2.getVisibility() == View.GONE) {
                            notiView2.setVisibility(View.VISIBLE);
                            notiView.setVisibility(View.GONE);
                            RyudLog.append("CAL_ORI", "PORTRAIT" + pitch + "roll = " + roll);
                        }
                    }
                }
            } else {
                notiView.setVisibility(View.GONE);
                notiView2.setVisibility(View.GONE);
            }
        } else {
            notiView.setVisibility(View.GONE);
            notiView2.setVisibility(View.GONE);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI looper; each
     * branch below handles one of the codes declared at the top of the class.
     */
    public Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Two seconds after a preview starts, the flash is turned on again through clickFlash
            // if isFlashOn says it was on.
            if (msg.what == EH_FLASH_ONE) {
                if (isFlashOn) clickFlash();
            } else if (msg.what == EH_FLASH) {
                RyudLog.append("Flash_check", "" + isFlash);
                if (isFlash) {
                    clickFlash();
                    clickFlash();
                }
            } else if (msg.what == DELAY_CLEAR) {
                // Clears the GL interface on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rtmpCamera.getGlInterface().clear();
                    }
                });

            } else if (msg.what == EH_FLASH_CALL) {
                if (isFlash) {
                    flashOn(isFlash);
                }
                if (isFlashOn) clickFlash();
            } else if (msg.what == DJI_DEVICE_CONNECTED) {
                // Polls every 200 ms until a device is connected, then starts tracking through
                // initTracking; nothing ends the polling except a connection.
                if (!WNBApplication.isDeviceConnected()) {
                    eventHandler.sendEmptyMessageDelayed(DJI_DEVICE_CONNECTED, 200);
                    return;
                }
                initTracking();

            } else if (msg.what == DELAY_FOCUS) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setFocus(isAutoFocus);
                    }
                });

            } else if (msg.what == ZOOM_IN) {
                // Ramp zoom: steps of 0.05 every 10 ms until the auto-zoom level is reached. For
                // example, going from 1.0 to 2.0 takes 20 steps, about 200 ms. The ramp only
                // continues while auto zoom is on and tracking is active.
                if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_ON && smartTracker.isTracking()) {

                    if (rtmpCamera.getZoom() < OptionHelper.Pro.AZoom.getAutoZoomLevel()) {
                        rtmpCamera.getCameraManager().setZoom(rtmpCamera.getZoom() + 0.05f, Camera2ApiManager.ZOOM_TYPE_AUTO);
                        eventHandler.sendEmptyMessageDelayed(ZOOM_IN, 10);
                    }
                    RyudLog.append(TAG + "_ZOOM", "zoom : " + rtmpCamera.getZoom());
                }
            } else if (msg.what == EH_EPTZ_X) {
                // Moves the pan point toward tarPoint by at most mvX per tick. Example: at 0.40
                // with target 0.42 the steps are 0.405, 0.41, 0.415 and 0.42, 50 ms apart; once it
                // matches, the loop slows to 500 ms.
                if (tarPoint != null) {
                    if (Math.abs(tarPoint.x - EptzHelper.getCurEptzPoint().x) > 0f) {
                        float pX = EptzHelper.getCurEptzPoint().x;
                        // When the remaining distance is smaller than one step, the target itself
                        // is used, so the point lands on the target instead of stepping past it.
                        float value = (tarPoint.x > pX) ?
                                ((tarPoint.x < pX + mvX) ? tarPoint.x : pX + mvX) :
                                ((tarPoint.x > pX - mvX) ? tarPoint.x : pX - mvX);
                        SizeCalculator.transX = EptzHelper.getEptzPoint(value, true);
                        EH_EPTZ_X_DELAY = 50;

                    } else {
                        EH_EPTZ_X_DELAY = 500;
                    }
                }
                eventHandler.sendEmptyMessageDelayed(EH_EPTZ_X, EH_EPTZ_X_DELAY);
            } else if (msg.what == EH_EPTZ_Y) {
                if (tarPoint != null) {
                    // Same stepping as the X branch for the vertical axis, writing the result to
                    // SizeCalculator.transY.
                    if (Math.abs(tarPoint.y - EptzHelper.getCurEptzPoint().y) > 0f) {
                        float pY = EptzHelper.getCurEptzPoint().y;
                        float value = (tarPoint.y > pY) ?
                                ((tarPoint.y < pY + mvY) ? tarPoint.y : pY + mvY) :
                                ((tarPoint.y > pY - mvX) ? tarPoint.y : pY - mvY);
                        SizeCalculator.transY = EptzHelper.getEptzPoint(value, true);
                        EH_EPTZ_Y_DELAY = 50;
                    } else {
                        EH_EPTZ_Y_DELAY = 500;
                    }
                }

                eventHandler.sendEmptyMessageDelayed(EH_EPTZ_Y, EH_EPTZ_Y_DELAY);
            } else if (msg.what == ZOOM_OUT) {
                // Steps the zoom down 0.05 every 10 ms while auto zoom is on, and snaps to 1.0
                // when the next step would go below it; example: 1.12, 1.07, 1.02, then 1.0 and
                // the ramp stops.
                if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_ON) {
                    if ((rtmpCamera.getZoom() - 0.05f) < 1.0f) {
                        rtmpCamera.setZoom(1.0f, Camera2ApiManager.ZOOM_TYPE_AUTO);
                    } else {
                        rtmpCamera.getCameraManager().setZoom(rtmpCamera.getZoom() - 0.05f, Camera2ApiManager.ZOOM_TYPE_AUTO);
                        eventHandler.sendEmptyMessageDelayed(ZOOM_OUT, 10);
                    }

                    RyudLog.append(TAG + "_ZOUT", "zoom : " + rtmpCamera.getZoom());
                }
            } else if (msg.what == SUCCESS_BROADCASTING) {
                successBroadcasting();
            } else if (msg.what == SMART_TIMER) {
                // Counts trackCountdown down from 5 in 1 s ticks, shown in tvSmartTrackTimer.
                // Tracking starts when it reaches 0.
                trackCountdown--;
                if (trackCountdown == 0) {
                    tvSmartTrackTimer.setVisibility(View.GONE);
                    startTracking();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tvSmartTrackTimer.setText(trackCountdown + "");
                        }
                    });
                    eventHandler.sendEmptyMessageDelayed(SMART_TIMER, 1000);
                }
            } else if (msg.what == AF_TIMER) {
                // Same countdown as SMART_TIMER, but isAutoFraming is set before startTracking so
                // onTrackStart already sees auto framing and hides the marker.
                trackCountdown--;
                if (trackCountdown == 0) {
                    tvSmartTrackTimer.setVisibility(View.GONE);
                    isAutoFraming = true;
                    startTracking();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tvSmartTrackTimer.setText(trackCountdown + "");
                        }
                    });
                    eventHandler.sendEmptyMessageDelayed(AF_TIMER, 1000);
                }

            } else if (msg.what == TIMER_ACT) {
                // TIMER_ACT is posted three seconds after a stop; if a new broadcast or recording
                // has started by then, the timer stays visible.
                if (!rtmpCamera.isStreaming() && !rtmpCamera.isRecording()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tvTopTime.setText(RyudUtil.timeToString(time));
                                tvTopTime.clearAnimation();
                                tvTopTime.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

            }
        }
    };

    /**
     * Shows the progress dialog only when it is not already showing, and dismisses it after one
     * second through tempHandler.
     */
    public void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            // The delayed dismiss is wrapped in a try so a failure during dismissal is only
            // printed.
            tempHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
        }

    }

    /**
     * Logs every size of both cameras, then picks from the active camera's list the widest size
     * whose integer height-to-width ratio works out to 9 per 16, returning null when none
     * qualifies.
     */
    Size setPrepareCamera() {
        for (Size s : rtmpCamera.getResolutionsFront()) {
            Log.d("Resolution", s.toString());
        }
        for (Size s : rtmpCamera.getResolutionsBack()) {
            Log.d("Resolution", s.toString());
        }
        Size choose = null;
        int width = 320;
        int height = 180;

        Log.d("Resolution", "SavedInfo - " + width + "x" + height);
        for (Size s : (rtmpCamera.isFrontCamera()) ? rtmpCamera.getResolutionsFront() : rtmpCamera.getResolutionsBack()) {
            // Integer division lets near-16:9 sizes through: 854x480 gives 854 / 16 = 53 and 480 /
            // 53 = 9 and passes, while 640x480 gives 480 / 40 = 12 and fails.
            if (((s.getHeight() / (s.getWidth() / 16)) == 9)) {
                Log.d("Resolution", s.toString());
                if (choose == null)
                    choose = s;
                // A wider size replaces the choice, and a size of the same width replaces it only
                // when its height is 180; example: among 1280x720, 1920x1080 and 320x180 the
                // result is 1920x1080.
                if (s.getWidth() >= choose.getWidth()) {
                    if (s.getWidth() == choose.getWidth() && (s.getHeight() != height)) continue;
                    choose = s;
                }
            }
        }
        Log.d("Resolution", "result - " + (choose == null ? "is Null" : choose.toString()));
        return choose;
    }

    /**
     * While paired, Back first closes the settings panel, then the bottom menu, and only after
     * that shows the exit dialog; when not paired it goes straight to the exit dialog.
     */
    @Override
    public void onBackPressed() {
        RyudLog.append(TAG, "onBackPressed");
        if (WNBApplication.getPairApiService().isPaired()) {
            if (vBottomExtend.getVisibility() == View.VISIBLE) {
                clickSetting();
                return;
            }

            if (vBottom.getVisibility() == View.VISIBLE) {
                clickFloat();
                return;
            }
        }
        clickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RyudLog.append(TAG + "_key", keyCode + " ? 66");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches that no view consumed reach the activity; they drive pinch zoom only while auto zoom
     * is off, so manual zoom does not fight the ramps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF) {
            rtmpCamera.setZoom(event);
        }
        return super.onTouchEvent(event);
    }

    private void updateBroadcastInfo() {
    }

    /**
     * Re-registers on the bus, stops any tracking left from before, restores focus, loads OpenCV
     * and creates the tracker, rebuilds menu state and the marker, then registers the battery
     * receiver and resumes MJPEG output.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RyudLog.append("LifeCycle", "onResume");
        // Pairs with the unregister in onPause; between the two, bus events such as menu taps and
        // settings changes are not delivered here.
        BusProvider.getInstance().register(this);

        mResizeRectView.onClearCanvas();
        // 트랙 모드를 끈다.
        reset();
        // Without an active stream the timer and record icon are hidden, since they belong only to
        // a running broadcast.
        if (!rtmpCamera.isStreaming()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvTopTime.clearAnimation();
                    tvTopTime.setVisibility(View.GONE);
                    ivRec.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Manual focus is reapplied one second later through DELAY_FOCUS, once the camera has had
        // time to reopen.
        if (!isAutoFocus)
            eventHandler.sendEmptyMessageDelayed(DELAY_FOCUS, 1000);

        // A false result from initDebug means OpenCV is not bundled, and initAsync loads it
        // through the OpenCV Manager; in that branch the tracker is not created here.
        if (!OpenCVLoader.initDebug()) {
            Log.e(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.4.2", this, mLoaderCallback);
        } else {
            Log.e(TAG, "OpenCV library found inside package. Using it!");
            // With OpenCV bundled, the loader callback is called directly with SUCCESS, the same
            // result an asynchronous load would report.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);

            // Created only once; later resumes keep the existing tracker and its settings.
            if (smartTracker == null) {
                smartTracker = new SmartTracker();
                smartTracker.setTrackEventListener(trackEventListener);

                smartTracker.initDetect(this, true);
                smartTracker.setGimbalTracking(true, false, false, OptionHelper.getDetailTrackSpeed());
                SmartTracker.TrackingMode trackingMode = SmartTracker.TrackingMode.Single;
                switch (OptionHelper.Pro.TrackSetting.getTrackMode()) {
                    case OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI:
                        trackingMode = SmartTracker.TrackingMode.Multi;
                        break;
                    case OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL:
                        trackingMode = SmartTracker.TrackingMode.Manual;
                        break;
                }
                SmartTracker.setTrackingMode(trackingMode);

                // facingCamera selects the view angle, 50 by 30 for the rear camera and 30 by 20
                // for the front, the same pairs clickChangeCam sets.
                if (facingCamera == 1) {
                    smartTracker.setCamViewAngle(50, 30);
                } else {
                    smartTracker.setCamViewAngle(30, 20);
                }
            }
        }

        initMarker();
        initSettingText();
        initStatusView();

        initMarkerLocation();

        trackMarkerArea.setVisibility(OptionHelper.getGridline());

        // Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the current battery
        // state right away, so the battery icon is set without waiting for the next change.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryBCManager, batteryFilter);

        // Frames are streamed again from the image listener once this flag is set.
        resumed = true;
        Log.d(TAG, "isMic_ON - " + (OptionHelper.getMic() == OptionHelper.MIC_ON));
        // Receiver audio is unmuted only while MJPEG is streaming, the saved mic option is on and
        // pairing is active.
        if (Mjpeg.isStream() && OptionHelper.getMic() == OptionHelper.MIC_ON) {
            if (WNBApplication.getPairApiService().isPaired())
                WNBApplication.getPairApiService().setMute(false);
        }
        // Re-evaluates the preferred preview size on every resume.
        setPrepareCamera();

        Mjpeg.onResume();

    }

    void initStatusView() {
        updateInfoRight();
        updateBroadcastInfo();
    }

    /**
     * Places the marker at its saved centre, or at the view's centre when the saved value is -1;
     * it reads the layout params set by setDisplaySize, so it works before layout has measured the
     * view.
     */
    void initMarkerLocation() {
        int height = cameraView.getLayoutParams().height;
        int width = cameraView.getLayoutParams().width;
        // Example: with params 1280x720, a 40-px marker and a saved X of -1, x becomes 1280 / 2 -
        // 20 = 620.
        marker.setX((OptionHelper.Pro.Marker.getMarkerX() == -1 ? width / 2 : OptionHelper.Pro.Marker.getMarkerX()) - marker.getWidth() / 2);
        marker.setY((OptionHelper.Pro.Marker.getMarkerY() == -1 ? height / 2 : OptionHelper.Pro.Marker.getMarkerY()) - marker.getHeight() / 2);

    }

    /**
     * Undoes the broadcast UI: hides progress, stops the timer, re-enables locked menu cells,
     * stops orientation sensing, hides the record icon and view count, and stops the RTMP stream
     * when not recording.
     */
    void stopBroadcast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProg();
            }
        });
        timerStop();

        btnEnable(true);

        unregisterSensor();
        ivRec.clearAnimation();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notiView.setVisibility(View.GONE);
                notiView2.setVisibility(View.GONE);
                ivRec.setVisibility(View.INVISIBLE);
            }
        });

        // Recording is left running here; only a non-recording session type stops through
        // stopBroadCasting.
        if (OptionHelper.getSNRType() != OptionHelper.NEW_TYPE_RECORD) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopBroadCasting();
                }
            });
        }
        RyudLog.append("RTMP_LISTENER", "onDisconnectRtmp");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (vViewCount.getVisibility() == View.VISIBLE)
                        vViewCount.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Swaps the angle, resolution and reset cells between their normal and disabled icons;
     * timerStart passes false when a broadcast starts and stopBroadcast passes true when it ends.
     */
    public void btnEnable(boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WNBApplication.getMenu().get(MenuConst.ANGLE).setIconSrc(enable ? R.drawable.btn_sel_dis_angle : R.drawable.btn_sel_dis_angle_disable);
                WNBApplication.getMenu().get(MenuConst.RESOLUTION).setIconSrc(enable ? R.drawable.btn_sel_display : R.drawable.btn_sel_display_disable);
                WNBApplication.getMenu().get(MenuConst.RESET_SETTINGS).setIconSrc(enable ? R.drawable.btn_sel_rollback : R.drawable.btn_sel_rollback_disable);
                menuAdaptor.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops the broadcast timer, makes the top time blink, and schedules TIMER_ACT to hide it
     * after TIME_CLOSE_DELAY; the blink is an alpha fade from 0 to 1 over 500 ms, reversing with
     * no end.
     */
    void timerStop() {

        try {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;

            // The blink animation is built once and reused by later stops.
            if (anim == null) {
                anim = new AlphaAnimation(0, 1);
                anim.setDuration(500);
                anim.setStartOffset(20L);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tvTopTime.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even when the blocks above failed, so the time display is hidden three seconds
        // later in every case.
        eventHandler.sendEmptyMessageDelayed(TIMER_ACT, TIME_CLOSE_DELAY);

    }

    /**
     * Starts the broadcast UI on the UI thread: hides progress, blinks the record icon, starts a
     * one-second Timer calling updateTimer, disables the locked menu cells and queues a flash
     * refresh.
     */
    public void timerStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProg();
                ivRec.startAnimation(blink);
                // Starts at -1; updateTimer shows only values of 0 and above and adds one per
                // tick.
                time = -1;
                RyudLog.append(TAG + "_STATUS", "CALLED TIMER");
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateTimer();
                    }
                };
                // The Timer runs updateTimer on its own background thread, which is why
                // updateTimer posts its view changes to the UI thread.
                timer.schedule(timerTask, 0, 1000);
                btnEnable(false);
                // EH_FLASH after two seconds re-sends the torch request if isFlash is set.
                eventHandler.sendEmptyMessageDelayed(EH_FLASH, 2000);
                RyudLog.append("RTMP_LISTENER", "onConnectionSuccessRtmp");


            }
        });
    }

    /**
     * Stops tracking if it is running, through the path that started it: auto framing is stopped
     * by initAutoFrame's tracking branch and other tracking by toggling clickSmartTracking; the
     * ROI hint is hidden as well.
     */
    private void reset() {
        if (smartTracker != null && smartTracker.isTracking()) {
            // initAutoFrame stops tracking only in landscape, since its portrait check returns
            // before the stop.
            if (isAutoFraming) {
                initAutoFrame(4);
            } else {
                clickSmartTracking();
            }
            if (vRoiDesc.getVisibility() == View.VISIBLE) {
                vRoiDesc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unregisters from the bus, stops a running stream or recording, saves whether a stream was
     * running, and unregisters the battery receiver registered in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A failed unregister is printed and not rethrown, so the rest of onPause still runs.
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A running stream is stopped and remembered with setStreamStatus(true); the recording
        // branch stops recording and leaves the saved status unchanged.
        if (rtmpCamera != null && rtmpCamera.isStreaming()) {
            ivRec.clearAnimation();
            stopBroadCasting();
            OptionHelper.setStreamStatus(true);
        } else if (rtmpCamera != null && rtmpCamera.isRecording()) {
            rtmpCamera.stopRecord();
        } else {
            OptionHelper.setStreamStatus(false);
        }
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(batteryBCManager);
    }

    /**
     * Receives every Integer posted on the bus and maps each code to its action; menu cells,
     * dialogs and the QR area post these codes, and nothing runs while a menu animation is in
     * progress.
     */
    @Subscribe
    public void busMenuCall(Integer target) {
        if (onAnimation) {
            return;
        }
        switch (target) {
            case MenuConst.EFFECT:
                clickEffect();
                break;
            case MenuConst.SETTING:
            case SETTING:
                clickSetting();
                break;
            case MenuConst.EXIT:
                clickExit();
                break;
            case MenuConst.WIFI_AVAILABLE:
                if (wifiView.getVisibility() == View.VISIBLE)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wifiView.setVisibility(View.GONE);
                            if (!WNBApplication.getPairApiService().isPaired() && WNBApplication.getPairApiService().isCanPair())
                                qrAreaView.setVisibility(View.VISIBLE);
                        }
                    });
                break;
            // Dismissing the zoom dialog returns zoom to 1.0 only when not tracking, since
            // tracking controls its own zoom.
            case DialogManager.EVENT_CANCEL_ZOOM_DIALOG:
                if (smartTracker.isTracking()) {
                    return;
                }
                setZoom(1.0f);
                break;
            case FLOAT:
                clickFloat();
                break;
            case PairDialog.CHANGE_PAIR:
                pairDialog.setViewMode(PairDialog.MODE_PAIR);
                break;
            case PairDialog.CHANGE_PIN:
                pairDialog.setViewMode(PairDialog.MODE_PIN);
                break;
            case MenuConst.RESOLUTION:
                clickResolution();
                break;
            case MenuConst.ANGLE:
                clickAngle();
                break;
            case MenuConst.FOCUS:
                clickFocus();
                break;
            case MenuConst.STATUS_PANEL:
                clickStatusPannel();
                break;
            case MenuConst.GRID_LINES:
                clickGridLines();
                break;
            case MenuConst.DETECTION_MODE:
                clickDetectionMode();
                break;
            case MenuConst.AUTO_ZOOM:
                clickAutoZoom();
                break;
            case MenuConst.GIMBAL_SETTING:
                clickGimbalSetting();
                break;
            case MenuConst.HELP:
                clickHelp();
                break;
            case MenuConst.RESET_SETTINGS:
                clickResetSetting();
                break;
            case MenuConst.CHANGE_CAM:
                clickChangeCam(true);
                break;
            case MenuConst.START_TRACKING:
                clickStartTracking();
                break;
            case MenuConst.CHANGE_MIC:
                clickChangeMic();
                break;
            case MenuConst.PAIR:
                clickPair(false);
                break;
            case MenuConst.PIN_CHANGE:
                clickPinChange();
                break;
            case 1020:
                break;
            case MenuConst.AUTO_FRAME:
                initAutoFrame(4);
                break;
            case MenuConst.AUTO_FRAME_NCROP:
                initAutoFrame(5);
                break;
            case MenuConst.PIN_CONFIRM:
                clickPinConfirm();
                break;
            case MenuConst.PAIR_RECEIVE:
                clickPairReceiveStart();
                break;
            case MenuConst.PAIR_INTERRUPT:
                clickPairInterrupt();
                break;
            case MenuConst.PAIR_RECONNECT:
                Log.d("QRHoverLayout", "OnClick_PAIR_RECONNECT_RECEIVE");
                pair(OptionHelper.Default.Pair.getPairInfo());
                break;
            case MenuConst.PAIR_HELP:
                Log.d("QRHoverLayout", "OnClick_PAIR_HELP_RECEIVE");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/help/10")));
                break;
            // Prototypes 1 to 3 start tracking right away through autoFramingProto1, while
            // prototype 4 from this menu goes through initAutoFrame and its five-second countdown.
            case MenuConst.PROTO_1:
                autoFramingProto1(1);
                break;
            case MenuConst.PROTO_2:
                autoFramingProto1(2);
                break;
            case MenuConst.PROTO_3:
                autoFramingProto1(3);
                break;
            case MenuConst.PROTO_4:
                initAutoFrame(4);
                break;
            // These three codes lower exposure by 10, raise it by 10, or call ableExposure(false);
            // each posts the resulting exposure value for display.
            case 50841572:
                rtmpCamera.setExposure(rtmpCamera.getExposure() - 10);
                Log.d("EXPOSURE", "DOWN");
                BusProvider.getInstance().post(new TestExpose.Event().setValue(rtmpCamera.getExposure()));
                break;
            case 50841573:
                rtmpCamera.setExposure(rtmpCamera.getExposure() + 10);
                Log.d("EXPOSURE", "UP");
                BusProvider.getInstance().post(new TestExpose.Event().setValue(rtmpCamera.getExposure()));
                break;
            case 50841574:
                rtmpCamera.ableExposure(false);
                BusProvider.getInstance().post(new TestExpose.Event().setValue(rtmpCamera.getExposure()));
                break;

        }
    }

    /**
     * Starts or stops auto framing: in landscape it sets up the AutoFrame instance for the camera
     * size and either begins a five-second AF_TIMER countdown or, if tracking is running, stops it
     * and clears isAutoFraming.
     */
    void initAutoFrame(int type) {

        if (isPortrait()) {
            RyudUtil.toastText(this, R.string.not_support_portrait, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        // Both the resize view and protoType are set before the branch, so the chosen prototype
        // applies from the first track result.
        mResizeRectView.setIsAF(true);
        protoType = type;
        // The shared AutoFrame instance is reinitialised with the current camera size and then
        // cleared, so no state from an earlier run carries over.
        AutoFrameHelper.AutoFrame.getInstance().init(camWidth, camHeight, 5, 5, 0.05f, 0.3f, 0.5f, 0.3f);

        MjpegUtils.setResizeValues(OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight());
        AutoFrameHelper.AutoFrame.getInstance().clear();
        if (!smartTracker.isTracking()) {
            // clickFloat toggles the bottom menu, so an open menu slides away before the countdown
            // begins.
            clickFloat();
            trackCountdown = 5;
            eventHandler.sendEmptyMessageDelayed(AF_TIMER, 1000);
            tvSmartTrackTimer.setVisibility(View.VISIBLE);
            tvSmartTrackTimer.setText(trackCountdown + "");
            WNBApplication.getMenu().get(MenuConst.AUTO_FRAME).setStatusSrc(getString(R.string.bme_option_use));
            WNBApplication.getMenu().get(MenuConst.AUTO_FRAME).setCanStatus(true);
            menuAdaptor.notifyDataSetChanged();

        } else {
            // Stopping path: the menu cell returns to unused and the flag is cleared before
            // stopTrack, so the frame path stops cropping once tracking ends.
            WNBApplication.getMenu().get(MenuConst.AUTO_FRAME).setStatusSrc(getString(R.string.bme_option_unuse));
            WNBApplication.getMenu().get(MenuConst.AUTO_FRAME).setCanStatus(false);
            menuAdaptor.notifyDataSetChanged();
            isAutoFraming = false;
            smartTracker.stopTrack();
        }
    }

    /**
     * Starts tracking directly for the given prototype with no countdown; prototype 4 first
     * anchors AutoFrame at the marker position taken from afPoint.
     */
    void autoFramingProto1(int type) {
        protoType = type;
        if (type == 4) {
            OptionHelper.Pro.Marker.getMarkRatio(afPoint, cameraView.getWidth(), cameraView.getHeight());
            AutoFrameHelper.AutoFrame.getInstance().init(camWidth, camHeight, 5, 5, 0.05f, 0.9f, afPoint.x, afPoint.y);
            AutoFrameHelper.AutoFrame.getInstance().clear();
        }
        if (smartTracker == null) {
            trackCountdown = 5;
            eventHandler.sendEmptyMessageDelayed(SMART_TIMER, 1000);
            tvSmartTrackTimer.setVisibility(View.VISIBLE);
            tvSmartTrackTimer.setText(trackCountdown + "");
        }
        // startTrack is called only when not already tracking, so calling this again while
        // tracking leaves the current run alone.
        if (!smartTracker.isTracking()) {
            smartTracker.startTrack();

        }
    }

    /**
     * Otto chooses among the updateSetting overloads by event type; this one applies an effect
     * choice to its menu cell and the GL filter.
     */
    @Subscribe
    public void updateSetting(BusEffectItem effectItem) {

        if (WNBApplication.getMenu().get(MenuConst.EFFECT) != null) {
            WNBApplication.getMenu().get(MenuConst.EFFECT).setIconSrc(effectItem.getResImg());
            WNBApplication.getMenu().get(MenuConst.EFFECT).setStatusSrc(getResources().getString(effectItem.getResText()));
            WNBApplication.getMenu().get(MenuConst.EFFECT).setCanStatus(effectItem.isChanged());
        }
        // The filter goes to the GL pipeline even when the EFFECT menu cell does not exist.
        rtmpCamera.getGlInterface().setFilter(effectItem.getBfr());

        menuAdaptor.notifyDataSetChanged();
    }


    /**
     * Applies integer preference changes by id: auto zoom on or off, tracking mode, and tracking
     * speed or gimbal mode, which reinitialise the tracker.
     */
    @Subscribe
    public void updateSetting(PrefInt pref) {

        switch (pref.getId()) {
            case "AUTO_ZOOM":
                RyudLog.append(TAG + "_ATTO", "PREF_AUTO_ZOOM");
                WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setStatusSrc(StringResourceUtil.getAutoZoom());
                // Auto zoom is marked as available only in landscape, matching clickAutoZoom,
                // which refuses portrait.
                WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setCanStatus(!isPortrait() ? StringResourceUtil.isAutoZoom() : false);

                if (pref.getValue() == OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF) {
                    setZoom(1.0f);
                }

                break;
            case "TRACK_MODE":
                RyudLog.append(TAG + "_ATTO", "PREF_TRACK_MODE");

                WNBApplication.getMenu().get(MenuConst.DETECTION_MODE).setStatusSrc(StringResourceUtil.getDetectionMode());
                // The tracking mode is written straight to the static SmartTracker field, and the
                // overlay mode follows: detection boxes for single and multi, an ROI rectangle for
                // manual.
                switch (pref.getValue()) {
                    case OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE:
                        SmartTracker.trackingMode = SmartTracker.TrackingMode.Single;
                        mResizeRectView.setMode(ResizeRectangleView.MODE_DETECT);
                        break;
                    case OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI:
                        SmartTracker.trackingMode = SmartTracker.TrackingMode.Multi;
                        mResizeRectView.setMode(ResizeRectangleView.MODE_DETECT);
                        break;
                    case OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL:
                        SmartTracker.trackingMode = SmartTracker.TrackingMode.Manual;
                        mResizeRectView.initPoint();
                        mResizeRectView.setMode(ResizeRectangleView.MODE_ROI);
                        if (smartTracker.isTracking()) {
                            vRoiDesc.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case "TRACK_SPEED":
                RyudLog.append(TAG + "_ATTO", "PREF_TRACK_SPEED");
                // falls through
            case "TRACK_GIMBAL_MODE":
                RyudLog.append(TAG + "_ATTO", "PREF_TRACK_GIMBAL_MODE");
                initSmartTracker();
                WNBApplication.getMenu().get(MenuConst.GIMBAL_SETTING).setStatusSrc(StringResourceUtil.getGimbalSettingInToggle());
                break;
        }
        menuAdaptor.notifyDataSetChanged();
    }

    /**
     * Applies float preferences; only AUTO_ZOOM_LEVEL is handled, and other ids only refresh the
     * menu.
     */
    @Subscribe
    public void updateSetting(PrefFloat pref) {

        switch (pref.getId()) {
            case "AUTO_ZOOM_LEVEL":
                Log.d(TAG, "PREF_AUTO_ZOOM_LEVEL");
                // Stored here too: the dialog's subscriber, which also stores it, runs after this one.
                OptionHelper.setFloat(pref.getId(), pref.getValue());
                // The new level is applied at once only while auto zoom is on; otherwise it is
                // saved and used next time.
                if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_ON) {
                    setZoom(pref.getValue());
                }

                WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setStatusSrc(StringResourceUtil.getAutoZoom());
                WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setCanStatus(!isPortrait() ? StringResourceUtil.isAutoZoom() : false);
                break;

        }
        menuAdaptor.notifyDataSetChanged();
    }

    /**
     * Shows the alert text for the given type as a short centred toast.
     */
    void simpleAlert(int messageType) {
        RyudUtil.toastText(this, StringResourceUtil.getSimpleAlertMessage(messageType), Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * Applies a new output resolution: saves it, updates the resolution cell, resizes MJPEG output
     * and frame rate, reapplies the effect, resizes the preview and moves the marker back to the
     * centre.
     */
    @Subscribe
    public void updateSetting(SimpleServerSet simpleSet) {
        // Saved first, so updateInfoRight and later reads see the new values.
        OptionHelper.Default.SimpleSet.setSimpleSet(simpleSet);
        WNBApplication.getMenu().get(MenuConst.RESOLUTION).setStatusSrc(simpleSet.getOutName());
        updateInfoRight();
        RyudLog.append("Resolution", String.format("%d %d", simpleSet.getvWidth(), simpleSet.getvHeight()));
        MjpegUtils.setResizeValues(simpleSet.getvWidth(), simpleSet.getvHeight());
        // MJPEG quality comes from the set's audio bitrate field, the same stored value the STATUS
        // reply reports as "jpgquality".
        MjpegUtils.setQuality(simpleSet.getaBitrate());
        MjpegUtils.setFrame(simpleSet.getFramerate());
        if (OptionHelper.Default.Effect.getVideoEffect() != OptionHelper.Default.Effect.EFFECT_NO) {
            rtmpCamera.getGlInterface().setFilter(WBUtil.getFilterRender(OptionHelper.Default.Effect.getVideoEffect()));
        }
        setDisplaySize(simpleSet.getvWidth(), simpleSet.getvHeight());

        // Two seconds later EH_FLASH re-sends the torch request, after the resize.
        eventHandler.sendEmptyMessageDelayed(EH_FLASH, 2000);
        menuAdaptor.notifyDataSetChanged();
        // Saving -1 for both axes means "centre", which initMarkerLocation turns into the middle
        // of the resized view.
        OptionHelper.Pro.Marker.setMarkerX(-1);
        OptionHelper.Pro.Marker.setMarkerY(-1);
        initMarkerLocation();
    }

    public void updateInfoRight() {
        BusProvider.getInstance().post(new TopStatus.Event().setTarget(TopStatus.Event.TARGET_RESOLUTION));
    }

    /**
     * Fits a frame of the given size inside the display, keeping its aspect, and applies the same
     * centred layout params to the preview, the resize view, the grid and the marker area so their
     * coordinates line up.
     */
    void setDisplaySize(int width, int height) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        RyudLog.append("Angle", rotation + "");
        int frameWidth, frameHeight;
        // At rotation 0 or 180 the frame's width runs along the display's height, so the values
        // are kept; in landscape they are swapped.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            frameWidth = width;
            frameHeight = height;

        } else {
            frameWidth = height;
            frameHeight = width;
        }

        Point display = new Point();
        getWindowManager().getDefaultDisplay().getSize(display);


        // First fills the display height. Example: landscape 2340x1080 with a 1280x720 camera
        // gives 1080 / 720 * 1280 = 1920, which fits, so the view is 1920x1080.
        float adjWidth = ((float) display.y / frameWidth * frameHeight);
        int act_width = (int) adjWidth;
        int act_height = display.y;
        // If filling the height is too wide, the display width is filled instead. Example:
        // portrait 1080x2340 with 1280x720 gives 2340 / 1280 * 720 = 1316 > 1080, so the view
        // becomes 1080 wide and 1080 / 720 * 1280 = 1920 tall.
        if (((float) display.y / frameWidth * frameHeight) > display.x) {
            float adjHeight = ((float) display.x / frameHeight * frameWidth);
            act_width = display.x;
            act_height = (int) adjHeight;
        }
        RyudLog.append("DISPLAY_SIZE", "width = " + act_width + " height = " + act_height);

        // Sharing one params object keeps the four views the same size and centre, so overlay
        // coordinates match the preview.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(act_width, act_height);
        params.gravity = Gravity.CENTER;
        cameraView.setLayoutParams(params);
        mResizeRectView.setLayoutParams(params);
        trackMarkerArea.setLayoutParams(params);
        findViewById(R.id.rl_mark_body).setLayoutParams(params);

        // Ratio of the stored output width to the on-screen width; it is used only in the log
        // lines that follow.
        float ratio = ((float) OptionHelper.Default.SimpleSet.getDisplayWidth() / (float) act_width);

        RyudLog.append("DISPLAY_SIZE", "x = " + display.x + " y = " + display.y);
        RyudLog.append("DISPLAY_SIZE", "inputX = " + frameHeight + " inputY = " + frameWidth);
        RyudLog.append("DISPLAY_SIZE", "ready inputX = " + (int) (frameHeight * ratio) + " inputY = " + (int) (frameWidth * ratio));
        RyudLog.append("DISPLAY_SIZE", "width = " + act_width + " height = " + act_height);
    }

    /**
     * Applies the currently saved server name through setStream.
     */
    void clickRbStream() {
        setStream(OptionHelper.getServerName());
    }

    /**
     * Looks up the server by name in the database history, falling back to the built-in test list,
     * and saves its name, URL and key; in the test list the last entry with a matching name wins.
     */
    public void setStream(final String serverName) {
        RyudLog.append("SetStream", serverName);
        History hs = DBManager.getHistory(serverName);
        if (hs == null) {
            for (History sh : WBUtil.getTestList()) {
                RyudLog.append("SetStream", sh.getName() + " - " + sh.toString());
                if (sh.getName().equals(serverName))
                    hs = sh;
            }
        }

        OptionHelper.setServerName(hs.getName());
        OptionHelper.setServerURL(hs.getUrl());
        OptionHelper.setStreamKey(hs.getKey());
        updateBroadcastInfo();
    }

    /**
     * Registers for the rotation sensor at a half-second period; successBroadcasting calls it when
     * a broadcast starts.
     */
    public void registerSensor() {
        mSensorManager.registerListener(this, mRotationSensor, SENSOR_DELAY);
    }

    /**
     * Unregisters this listener from every sensor it was registered for; stopBroadcast calls it.
     */
    public void unregisterSensor() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Called once a second from the Timer thread: the visible time is updated on the UI thread,
     * orientation sensing turns on at 3 seconds, and the count does not advance while a recording
     * is paused.
     */
    public void updateTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RyudLog.append("TIME", RyudUtil.timeToString(time));
                if (time >= 0) {
                    tvTopTime.setText(RyudUtil.timeToString(time));
                    if (time == 3) {
                        sensable = true;
                    }
                }
            }
        });
        // While recording is paused the method returns before time++, so the shown time stops with
        // the recording.
        if (rtmpCamera.isRecording()) {
            if (rtmpCamera.getRecordStatus().equals(RecordController.Status.PAUSED)) {
                return;
            }
        }
        time++;
    }

    /**
     * Outside tracking, sets the zoom directly. While tracking, it zooms straight out only when
     * the value is below both the auto zoom level and the current zoom; any other value restarts
     * the ZOOM_IN ramp.
     */
    public void setZoom(float value) {
        RyudLog.append(TAG + "_ZOOM", "INPUT    zoomLevel - " + value);
        RyudLog.append(TAG + "_ZOOM", "OH's     zoomLevel - " + value);
        RyudLog.append(TAG + "_ZOOM", "Camera's zoomLevel - " + value);
        if (smartTracker.isTracking()) {
            RyudLog.append(TAG + "_ZOOM", "IS_TRACKING : zoomlvl - " + value + " AutoZoomLvl - " + OptionHelper.Pro.AZoom.getAutoZoomLevel() + " CameraZoom - " + rtmpCamera.getZoom());
            // Example with auto zoom level 2.0 and the camera at 1.5: setZoom(1.0) applies 1.0 at
            // once, while setZoom(3.0) starts the ramp, which climbs to 2.0 rather than 3.0.
            if (value < OptionHelper.Pro.AZoom.getAutoZoomLevel() && rtmpCamera.getZoom() > value) {
                rtmpCamera.setZoom(value, Camera2ApiManager.ZOOM_TYPE_DEFAULT);
            } else {
                // Removing pending ZOOM_IN messages first keeps a single ramp running instead of
                // two stepping together.
                eventHandler.removeMessages(ZOOM_IN);
                eventHandler.sendEmptyMessage(ZOOM_IN);

            }
        } else {
            rtmpCamera.setZoom(value, Camera2ApiManager.ZOOM_TYPE_DEFAULT);
        }
    }

    /**
     * Resets every option to its default. Otto delivers each post synchronously, so the PrefInt
     * posts run while auto zoom is still on. Auto zoom is switched off only at the end.
     */
    void initSetup() {
        // The default resolution is posted as a SimpleServerSet, so updateSetting(SimpleServerSet)
        // applies it before the next line runs.
        BusProvider.getInstance().post(new SimpleServerSet("360P", 640, 360, 0, 15, 50, 0));
        setPrepareCamera();
        // Restores continuous autofocus, and through the static flag the next onResume keeps it.
        setFocus(true);
        if (llStatusPanel.getVisibility() == View.GONE) {
            clickStatusPannel();
        }
        if (trackMarkerArea.getVisibility() == View.VISIBLE) {
            clickGridLines();
        }
        if (WNBApplication.getMenu().get(MenuConst.DETECTION_MODE) != null) {
            // Posting TRACK_MODE runs updateSetting(PrefInt), which resets the tracker and overlay
            // to single-object detection.
            BusProvider.getInstance().post(new PrefInt().setId("TRACK_MODE").setValue(OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE));
        }
        OptionHelper.Pro.AZoom.setAutoZoom(OptionHelper.Pro.AZoom.AUTO_ZOOM_ON);
        OptionHelper.Pro.AZoom.setAutoZoomLevel(OptionHelper.Pro.AZoom.DEFAULT_AUTO_ZOOM_LEVEL);
        if (WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM) != null) {
            BusProvider.getInstance().post(new PrefInt().setId("AUTO_ZOOM").setValue(OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF));
        }
        // Gimbal mode and speed are saved before TRACK_GIMBAL_MODE is posted, so the
        // initSmartTracker call it triggers reads the defaults.
        OptionHelper.Pro.GimbalSetting.setTrackGimbalMode(OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN);
        OptionHelper.Pro.GimbalSetting.setTrackSpeed(OptionHelper.Pro.GimbalSetting.TRACK_SPEED_DEFAULT);
        if (WNBApplication.getMenu().get(MenuConst.GIMBAL_SETTING) != null) {
            BusProvider.getInstance().post(new PrefInt().setId("TRACK_GIMBAL_MODE").setValue(OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN));
        }
        OptionHelper.setChatt(false);
        OptionHelper.Pro.Marker.setMarkerX(-1);
        OptionHelper.Pro.Marker.setMarkerY(-1);
        // Ends with auto zoom off.
        OptionHelper.Pro.AZoom.setAutoZoom(OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF);
    }

    /**
     * Fills menu cell status texts from saved options; each optional cell is null-checked because
     * not every menu layout contains it, and the flash cell is greyed out while the front camera
     * is active.
     */
    void initSettingText() {
        WNBApplication.getMenu().get(MenuConst.RESOLUTION).setStatusSrc(OptionHelper.Default.SimpleSet.getNameNFrame());
        // The flash cell is disabled only when the front camera is active.
        if (rtmpCamera.getCameraManager().isFrontCamera() && WNBApplication.getMenu().get(MenuConst.FLASH) != null) {
            WNBApplication.getMenu().get(MenuConst.FLASH).setCanTitle(false);
            WNBApplication.getMenu().get(MenuConst.FLASH).setCanStatus(false);
        }
        if (WNBApplication.getMenu().get(MenuConst.GIMBAL_SETTING) != null) {
            WNBApplication.getMenu().get(MenuConst.GIMBAL_SETTING).setStatusSrc(StringResourceUtil.getGimbalSettingInToggle());
        }
        if (WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM) != null) {
            WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setStatusSrc(StringResourceUtil.getAutoZoom());
            WNBApplication.getMenu().get(MenuConst.AUTO_ZOOM).setCanStatus(!isPortrait() ? StringResourceUtil.isAutoZoom() : false);
        }
        if (WNBApplication.getMenu().get(MenuConst.DETECTION_MODE) != null) {
            WNBApplication.getMenu().get(MenuConst.DETECTION_MODE).setStatusSrc(StringResourceUtil.getDetectionMode());
        }
        menuAdaptor.notifyDataSetChanged();
    }

    /**
     * Sets up the chat list with a vertical linear layout and its adapter.
     */
    void initChat() {
        rvChat = findViewById(R.id.cl_rv);
        rvChat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter(this);
        rvChat.setAdapter(chatAdapter);
    }

    /**
     * Opens the channel dialog without a title bar and with a transparent background.
     */
    private void chooseAccount() {
        ChannelDialog dialog = new ChannelDialog(this);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog refreshes the header's profile and server name, but only
                // for stream type 0.
                if (OptionHelper.getStreamType() == 0) {
                    BusProvider.getInstance().post(new MenuExtendHead.Event().setTarget(MenuExtendHead.Event.TARGET_YOUTUBE_RTMP).setType(MenuExtendHead.Event.TYPE_PROFILE));
                    BusProvider.getInstance().post(new MenuExtendHead.Event().setTarget(MenuExtendHead.Event.TARGET_YOUTUBE_RTMP).setType(MenuExtendHead.Event.TYPE_SERVER_NAME));
                }
            }
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(displaySize);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Marks the broadcast as started: orientation sensing is registered, the bottom menu is
     * toggled through the float button, the success alert and top time are shown, and the
     * broadcast timer starts.
     */
    private void successBroadcasting() {
        registerSensor();
        // callOnClick runs the button's listener synchronously, so FLOAT goes through busMenuCall
        // and is dropped if a menu animation is still running.
        btnFloat.callOnClick();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    simpleAlert(StringResourceUtil.ALERT_SUCCESS_BROADCAST);
                    tvTopTime.setVisibility(View.VISIBLE);
                    tvTopTime.clearAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // timerStart posts its work to the UI thread, so it may run after the alert above.
        timerStart();
    }

    /**
     * Tears down in two guarded groups, first the tracker and camera, then pairing, MJPEG and the
     * gimbal device, so a failure in the first group does not skip the second; super.onDestroy
     * runs last.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "NCAdestroy - start");
        // The simple receiver thread is interrupted before anything else is released.
        VPHandler.interruptSimpleReceiver();
        if (smartTracker != null)
            smartTracker.stopTrack();
        try {
            cameraView.clear();
            if (rtmpCamera != null && rtmpCamera.getCameraManager() != null)
                rtmpCamera.getCameraManager().closeCamera(true);
        } catch (Exception e) {
            Log.e(TAG, "NCAdestroy - rtmpCamera : " + e.getMessage());
            e.printStackTrace();
        }
        // Pairing stops before the MJPEG stream is destroyed, and the gimbal device is
        // disconnected last.
        try {
            WNBApplication.getPairApiService().stopPairing();
            WNBApplication.getMjpeg().destroyStream();
            WNBApplication.disconnectDevice();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "NCAdestroy - pairing : " + e.getMessage());
        }
        Log.e(TAG, "NCAdestroy - end");
        super.onDestroy();
    }

    /**
     * Tracker callbacks: start and stop manage the marker and overlay, results either drive
     * auto-framing crops or gimbal moves with auto zoom, and detection results are drawn as
     * selectable boxes.
     */
    private SmartTracker.TrackEventListener trackEventListener = new SmartTracker.TrackEventListener() {
        @Override
        public void onTrackStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // During auto framing the marker is hidden because the crop, not a fixed
                    // target point, decides the framing.
                    if (isAutoFraming)
                        marker.setVisibility(View.INVISIBLE);
                    else
                        marker.setVisibility(View.VISIBLE);
                    mResizeRectView.initPoint();
                    mResizeRectView.onClearCanvas();
                    mResizeRectView.onReadyCanvas();
                    initMarkerLocation();
                }
            });
        }

        @Override
        public void onTrackStop() {
            // The marker change is posted to the UI thread, and setZoom(1.0f) then returns zoom to
            // normal after tracking ends.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marker.setVisibility(View.INVISIBLE);
                }
            });
            setZoom(1.0f);
            mResizeRectView.onClearCanvas();
        }

        @Override
        public void onTrackFail() {
            // The track result is marked failed in auto framing; otherwise only non-manual modes
            // fall back to detection mode, and manual mode keeps its ROI view.
            Log.d(TAG, "onTrackFail");
            // In auto framing, a failure only updates the result, whatever the track mode. In
            // other modes, manual mode keeps its selection view.
            if (isAutoFraming) {
                mResizeRectView.setTrackResult(false);
            } else if (OptionHelper.Pro.TrackSetting.getTrackMode() != OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL) {
                mResizeRectView.setTrackResult(false);
                mResizeRectView.setMode(ResizeRectangleView.MODE_DETECT);
            }

        }

        @Override
        public void onTrackResult(final WRect rect, SmartTracker.TrackingMode mode) {


            // Two paths: auto framing turns the tracked box into an output crop using the active
            // prototype; otherwise the box is compared with the marker to compute a gimbal move.
            Log.d(TAG, "onTrackResult - " + rect.toString());

            if (isAutoFraming) {
                mResizeRectView.setTrackResult(true);
                mResizeRectView.setMode(ResizeRectangleView.MODE_TRACK);
                // The tracker's box is converted from x, y, width and height to a left, top,
                // right, bottom Rect for the helpers below.
                Rect r = new Rect();
                r.left = (int) rect.x;
                r.top = (int) rect.y;
                r.right = (int) (rect.x + rect.width);
                r.bottom = (int) (rect.y + rect.height);
                Rect retVal = null;
                // Prototype 1 computes a crop and queues it for the image listener; prototypes 2
                // and 3 update helper state and then read the crop; 4 and 5 feed the shared
                // AutoFrame instance and read its frame for the active camera facing.
                if (protoType == 1) {
                    retVal = AutoFrameHelper.simpleAutoFraming(r, trackWidth, trackHeight, OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight());
                    rectQueue.add(retVal);
                } else if (protoType == 2) {
                    AutoFrameHelper.simpleAutoFramingV2(r, trackWidth, trackHeight, 0.1f);
                    retVal = AutoFrameHelper.simpleAutoFramingV2Result(trackWidth, trackHeight, OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight(), 5, 5);
                } else if (protoType == 3) {

                    AutoFrameHelper.simpleAutoFramingV3(r, trackWidth, trackHeight);
                    retVal = AutoFrameHelper.simpleAutoFramingV3Result(trackWidth, trackHeight, OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight(), 5, 5, 0.1f);

                } else if (protoType == 4) {
                    AutoFrameHelper.AutoFrame.getInstance().setTrackResult(r);
                    retVal = AutoFrameHelper.AutoFrame.getInstance().getFrame(rtmpCamera.isFrontCamera());
                } else if (protoType == 5) {
                    AutoFrameHelper.AutoFrame.getInstance().setTrackResult(r);
                    retVal = AutoFrameHelper.AutoFrame.getInstance().getFrame(rtmpCamera.isFrontCamera());
                }

                // A null crop shows nothing new; otherwise the crop is converted back to a WRect
                // and drawn, so the overlay shows the area being streamed.
                if (retVal != null) {
                    WRect realRect = new WRect();
                    realRect.x = retVal.left;
                    realRect.y = retVal.top;
                    realRect.width = retVal.right - retVal.left;
                    realRect.height = retVal.bottom - retVal.top;

                    mResizeRectView.onShowTracking(realRect, getWindowManager().getDefaultDisplay().getRotation(), rtmpCamera.isFrontCamera());
                }

            } else {
                float rX, rY;
                // The marker centre becomes a fraction of the view. Example: a marker X of 960 in
                // a 1920-wide view gives 0.5.
                rX = (float) OptionHelper.Pro.Marker.getMarkerX() / cameraView.getWidth();
                rY = (float) OptionHelper.Pro.Marker.getMarkerY() / cameraView.getHeight();
                // A saved X of -1 means no marker position, and both axes use the view centre,
                // 0.5.
                if (OptionHelper.Pro.Marker.getMarkerX() == -1) {
                    rX = 0.5f;
                    rY = 0.5f;
                }

                // With auto zoom on, each result requests the auto zoom level, and setZoom keeps
                // the ramp moving toward it.
                if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_ON) {
                    setZoom(OptionHelper.Pro.AZoom.getAutoZoomLevel());
                }

                mResizeRectView.setTrackResult(true);
                mResizeRectView.setMode(ResizeRectangleView.MODE_TRACK);
                // The gimbal move is computed from the box and the marker fractions, with the
                // front flag for mirroring, and queued on the resize view.
                mResizeRectView.addGimbalRotateQueue(smartTracker.calGimbalMove(rect, rX, rY, facingCamera == 0));
                mResizeRectView.onShowTracking(rect, getWindowManager().getDefaultDisplay().getRotation(), facingCamera == 0);
                mode.equals(SmartTracker.TrackingMode.Eptz);
            }
        }


        // Detection results switch the overlay to detection mode and draw every box, mirrored when
        // the front camera is active.
        @Override
        public void onDetectResults(WRect[] detects) {
            Log.d(TAG, "onDetectResults");
            mResizeRectView.setMode(ResizeRectangleView.MODE_DETECT);

            mResizeRectView.setDetectRects(detects, facingCamera == 0);
        }
    };

    /**
     * Main frame path. When pairing is possible it looks for a pairing QR code; otherwise the
     * frame goes to the tracker and, when allowed, to the MJPEG stream, cropped for auto framing.
     * The image is closed at the end so the reader can deliver more frames.
     */
    private Camera2Listener.IR_onImageAvailableListener irOnImageAvailableListener = new Camera2Listener.IR_onImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older frames that are waiting, so slow processing skips
            // frames instead of falling behind; it returns null when no frame is ready.
            Image img = reader.acquireLatestImage();

            if (img != null) {

                // isCanPair selects QR scanning mode; the screen is forced to portrait for
                // scanning.
                if (WNBApplication.getPairApiService().isCanPair()) {

                    if (!isPortrait()) {
                        Log.d(TAG + "_LSO", "[onImageAvailable] TO SCREEN_ORIENTATION_PORTRAIT");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Without Wi-Fi, the QR area and ads give way to the Wi-Fi notice, shown once
                    // when it first becomes visible.
                    if (!NetworkStatus.checkWifi(NewCameraActivity.this)) {
                        if (wifiView.getVisibility() == View.GONE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    qrAreaView.setVisibility(View.GONE);
                                    wifiView.setVisibility(View.VISIBLE);
                                    adView.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {

                        if (mQrReader == null) {
                            mQrReader = new QRCodeReader();
                        }
                        try {
                            // Plane 0 of a YUV image holds the luminance, which is all ZXing needs
                            // to find a QR code.
                            ByteBuffer buffer = img.getPlanes()[0].getBuffer();
                            byte[] bytes = new byte[buffer.remaining()];
                            buffer.get(bytes);
                            // Builds the ZXing source over the whole frame, with no crop and no
                            // horizontal flip.
                            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, img.getWidth(), img.getHeight(), 0, 0, img.getWidth(), img.getHeight(), false);
                            BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(source));
                            // decode throws when no code is found, and the empty catch below
                            // treats that as "no code in this frame".
                            final Result result = mQrReader.decode(bmp);
                            if (result != null) {
                                if (!NetworkStatus.checkWifi(NewCameraActivity.this)) {
                                    RyudUtil.simpleToast(NewCameraActivity.this, R.string.wcv_mid_title);
                                } else {
                                    double dWidth = img.getWidth();
                                    double dHeight = img.getHeight();
                                    // Only a code inside the middle 60% of the frame counts.
                                    // Example: a 1280x720 frame gives the rectangle (256, 144,
                                    // 1024, 576).
                                    Rect inputRect = new Rect((int) (dWidth * 0.2), (int) (dHeight * 0.2), (int) (dWidth * 0.8), (int) (dHeight * 0.8));
                                    QRCodeHelper.qrInRect(result, inputRect, 0.2f, 0.8f, new QRCodeHelper.ScanUriListener() {
                                        @Override
                                        public void onScanUri(Uri uri) {
                                            // The pairing data travels as URI query parameters;
                                            // ip, sport, cport and pin are required, while
                                            // speedport and rtp4a may be null.
                                            String ip = uri.getQueryParameter("ip");
                                            String sport = uri.getQueryParameter("sport");
                                            String cport = uri.getQueryParameter("cport");
                                            String pin = uri.getQueryParameter("pin");
                                            String speedport = uri.getQueryParameter("speedport");
                                            String rtp4a = uri.getQueryParameter("rtp4a");

                                            // A request is sent only when the four required fields
                                            // are present, the app is not yet paired and qrDialog
                                            // is null.
                                            if (null != ip && null != sport && null != cport && null != pin) {
                                                if (!WNBApplication.getPairApiService().isPaired()) {
                                                    Log.d("QR_CODE", "isNotPaired");
                                                    if (qrDialog == null) {
                                                        pair(new PairInfo(ip, sport, cport, pin, speedport, rtp4a));
                                                    }
                                                }

                                            }
                                        }
                                    });

                                }


                            }
                        } catch (Exception e) {
                        } finally {
                            // Resetting the reader in finally clears its state after both found
                            // and missing codes.
                            mQrReader.reset();
                        }
                    }


                } else {
                    // Converts the frame to an OpenCV Mat, used by both the tracker and the MJPEG
                    // encoder.
                    Mat mat = SmartTracker.imageToMat(img);
                    if (smartTracker != null && smartTracker.isTracking()) {

                        // The tracker receives a clone that is released right after addImage
                        // returns, so the Mat below stays free for streaming.
                        Mat m = mat.clone();

                        smartTracker.addImage(m);
                        m.release();
                    }
                    try {
                        // A frame is streamed only when MjpegUtils' frame check allows it, sending
                        // is on and resumed is set.
                        if (MjpegUtils.checkFrame() && isSendCamera && resumed) {
                            if (isAutoFraming) {
                                // For prototype 1 the oldest queued crop is taken and the rest
                                // dropped; cropRect keeps it until a newer one arrives.
                                if (!rectQueue.isEmpty()) {
                                    cropRect = rectQueue.poll();
                                    rectQueue.clear();
                                }
                                if (protoType == 1) {
                                    if (cropRect == null) {
                                        WNBApplication.getMjpeg().streaming(MjpegUtils.yuv2bitmap(mat, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    } else {

                                        WNBApplication.getMjpeg().streaming(MjpegUtils.cropNResize(mat, cropRect, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    }
                                } else if (protoType == 2) {
                                    WNBApplication.getMjpeg().streaming(MjpegUtils.cropNResize(mat, AutoFrameHelper.simpleAutoFramingV2Result(trackWidth, trackHeight, OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight(), 5, 5), true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                } else if (protoType == 3) {

                                    WNBApplication.getMjpeg().streaming(MjpegUtils.cropNResize(mat, AutoFrameHelper.simpleAutoFramingV3Result(trackWidth, trackHeight, OptionHelper.Default.SimpleSet.getDisplayWidth(), OptionHelper.Default.SimpleSet.getDisplayHeight(), 5, 5, 0.1f), true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                } else if (protoType == 4) {
                                    // If computing or applying the AutoFrame crop throws, the
                                    // whole uncropped frame is sent instead, so the receiver still
                                    // gets a picture.
                                    try {
                                        WNBApplication.getMjpeg().streaming(MjpegUtils.cropNResize(mat, AutoFrameHelper.AutoFrame.getInstance().getFrame(rtmpCamera.isFrontCamera()), false, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WNBApplication.getMjpeg().streaming(MjpegUtils.yuv2bitmap(mat, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    }
                                } else if (protoType == 5) {
                                    try {

                                        WNBApplication.getMjpeg().streaming(MjpegUtils.cropNResize(mat, AutoFrameHelper.AutoFrame.getInstance().getFrame(rtmpCamera.isFrontCamera()), false, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WNBApplication.getMjpeg().streaming(MjpegUtils.yuv2bitmap(mat, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                    }
                                } else {
                                    WNBApplication.getMjpeg().streaming(MjpegUtils.yuv2bitmap(mat, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                                }

                            } else {
                                WNBApplication.getMjpeg().streaming(MjpegUtils.yuv2bitmap(mat, true, CameraHelper.getCameraOrientation(NewCameraActivity.this), rtmpCamera.isFrontCamera()));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Released in every path once streaming is done; the clone for the tracker was
                    // released earlier.
                    mat.release();
                }
            }

            // Closing the image returns its buffer to the ImageReader, which can hold only a
            // limited number of images before it stops delivering new frames.
            if (img != null)
                img.close();
        }
    };

    /**
     * Handles a command received over the MJPEG socket, performs the action on the right thread,
     * and replies with an HTTP/1.0 header followed by a small JSON body that stays empty when
     * nothing changed.
     */
    @Subscribe
    public void onCommand(MjpegUtils.Command cmd) {
        Log.d("MjpegUtils", "Command - " + cmd.type + " / " + cmd.option);
        String json = "";
        switch (cmd.type) {
            case MjpegUtils.Command.ZOOM:
                // Option "1" starts the ZOOM_IN ramp and "0" the ZOOM_OUT ramp, both 10 ms later;
                // both ramps run only while auto zoom is on.
                if (cmd.option.equals("1")) {
                    eventHandler.sendEmptyMessageDelayed(ZOOM_IN, 10);
                    json = "{\"zoom\":\"in\"}";
                } else if (cmd.option.equals("0")) {
                    eventHandler.sendEmptyMessageDelayed(ZOOM_OUT, 10);
                    json = "{\"zoom\":\"out\"}";
                }
                break;
            case MjpegUtils.Command.STREAM:
                // clickPair toggles sending, so it runs only when the requested state differs from
                // isSendCamera; a request for the current state gets an empty body.
                if (cmd.option.equals("1")) {
                    if (!isSendCamera) {
                        runOnUiThread(() -> clickPair(false));
                        json = "{\"stream\":\"ok\"}";
                    }
                } else if (cmd.option.equals("0")) {
                    if (isSendCamera) {
                        runOnUiThread(() -> clickPair(false));
                        json = "{\"stream\":\"nok\"}";
                    }
                }
                break;

            case MjpegUtils.Command.STATUS:
                // Reports sending state, resolution name, frame rate, camera (0 for front, 1 for
                // rear), battery percentage and the stored value used as MJPEG quality.
                json = "{\"streaming\":\"" + (isSendCamera ? "1" : "0") + "\",\"resol\":\"" + OptionHelper.Default.SimpleSet.getDisplayName() + "\",\"fps\":\"" + OptionHelper.Default.SimpleSet.getFrame() + "\",\"camerano\":\"" + (rtmpCamera.getCameraManager().isFrontCamera() ? "0" : "1") + "\",\"battery\":\"" + batteryPerc + "\",\"jpgquality\":\"" + OptionHelper.Default.SimpleSet.getAudioBitrate() + "\"}";
                break;

            case MjpegUtils.Command.FACE:
                // Option "1" switches from front to back and "0" from back to front; either switch
                // happens only while paired and when the camera is not already on the requested
                // side.
                if (cmd.option.equals("1")) {
                    if (WNBApplication.getPairApiService().isPaired() && rtmpCamera.getCameraManager().isFrontCamera()) {
                        runOnUiThread(() -> clickChangeCam(true));
                        json = "{\"face\":\"toBack\"}";
                    }
                } else if (cmd.option.equals("0")) {
                    if (WNBApplication.getPairApiService().isPaired() && !rtmpCamera.getCameraManager().isFrontCamera()) {
                        runOnUiThread(() -> clickChangeCam(true));
                        json = "{\"face\":\"toFront\"}";
                    }
                }
                break;
        }

        try {
            // Writes straight to the command's socket; failures in writing are ignored.
            DataOutputStream output = new DataOutputStream(cmd.socket.getOutputStream());

            // The header marks the reply as uncached and the connection as closing, so the caller
            // reads the JSON to the end of the stream.
            output.write(("HTTP/1.0 200 OK\r\n" +
                    "Server: Vivcam\r\n" +
                    "Connection: close\r\n" +
                    "Max-Age: 0\r\n" +
                    "Expires: 0\r\n" +
                    "Cache-Control: no-store, no-cache, must-revalidate, pre-check=0, post-check=0, max-age=0\r\n" +
                    "Pragma: no-cache\r\n" +
                    "Content-Type: text/html;charset=utf-8 boundary=" + Mjpeg.boundary + "\r\n" +
                    "\r\n").getBytes());

            // The body ends with CRLF even when json is empty.
            output.write((json + "\r\n").getBytes());
            output.flush();
        } catch (Exception e) {
        }
    }

    /**
     * OpenCV loader callback; onResume calls it directly when the library is bundled, and
     * otherwise initAsync calls it when loading finishes.
     */
    private LoaderCallbackInterface mLoaderCallback = new LoaderCallbackInterface() {
        @Override
        public void onManagerConnected(int status) {
            if (status == LoaderCallbackInterface.SUCCESS) {
                RyudLog.append(TAG, "OpenCV Loader Success");
            }
        }

        @Override
        public void onPackageInstall(int operation, InstallCallbackInterface callback) {
            RyudLog.append(TAG, "onPackageInstall");
        }
    };

    /**
     * Stops tracking, rebuilds the settings grid for the new orientation, stops the preview and
     * resizes the views for the current camera size.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (smartTracker != null) {
            smartTracker.stopTrack();
        }
        Log.d("MA_", "onConfigurationChanged");
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            Log.d("MA_", "LANDSCAPE");
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            Log.d("MA_", "PORTRAIT");

        // Rebuilt because the column count and divider direction depend on orientation.
        initBottomExtend();
        // The preview is stopped before setDisplaySize applies the new layout.
        rtmpCamera.stopPreview();
        setDisplaySize(camWidth, camHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("MA_", "onWindowFocusChanged");
    }

    /**
     * Sends the pause image and pauses MJPEG output, then mutes the receiver, so the receiver
     * shows a still frame and hears nothing while the activity is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = true;
        // The pause image is sent before Mjpeg.onPause, while output is still running.
        WNBApplication.getMjpeg().streaming(getPauseImg());
        Mjpeg.onPause();
        WNBApplication.getPairApiService().setMute(true);
    }

    /**
     * Rotation 0 or 180 counts as portrait; the auto zoom, detection, tracking and auto-framing
     * entry points use it to refuse portrait.
     */
    public boolean isPortrait() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
    }

    /**
     * Starts tracking through the countdown, then, if the connected DJI product is one of three
     * handheld models, installs a hardware-state callback for its zoom buttons; any exception,
     * including a missing product, is logged.
     */
    void initTracking() {
        RyudLog.append(TAG, "ZOOM_STATE - default " + rtmpCamera.getZoom());
        // The countdown starts before the product check, so tracking begins even when no supported
        // handheld is connected.
        startSmartTrackTimer();

        try {
            // Compares the product model three times; if getProduct returns null, the exception is
            // caught below and only the button callback is skipped.
            if ((DJISDKManager.getInstance().getProduct().getModel() == Model.OSMO_MOBILE) || (DJISDKManager.getInstance().getProduct().getModel() == Model.OSMO_MOBILE_2) || (DJISDKManager.getInstance().getProduct().getModel() == Model.OSMO)) {
                Log.d(TAG, "isOsmo");

                ((HandHeld) DJISDKManager.getInstance().getProduct()).getHandHeldController().setHardwareStateCallback(new HardwareState.Callback() {
                    @Override
                    public void onUpdate(HardwareState hardwareState) {
                        RyudLog.append(TAG, "ZOOM_STATE - Call Update");
                        if (hardwareState.getZoomState() == ZoomState.ZOOM_IN) {
                            if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF) {
                                // A zoom-in press adds 0.05 when auto zoom is off and clamps at
                                // the camera's maximum. Example: at 3.98 with a maximum of 4.0,
                                // 4.03 exceeds it and 4.0 is set.
                                float f = rtmpCamera.getZoom() + 0.05f;
                                float max = rtmpCamera.getMaxZoom();
                                if (max > f)
                                    rtmpCamera.setZoom(f, Camera2ApiManager.ZOOM_TYPE_DEFAULT);
                                else
                                    rtmpCamera.setZoom(rtmpCamera.getMaxZoom(), Camera2ApiManager.ZOOM_TYPE_DEFAULT);
                            }
                            RyudLog.append(TAG, "ZOOM_STATE - zoom in");
                        } else if (hardwareState.getZoomState() == ZoomState.ZOOM_OUT) {
                            if (OptionHelper.Pro.AZoom.getAutoZoom() == OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF) {
                                // A zoom-out press subtracts 0.05 and clamps at 1.0, for example
                                // 1.02 becomes 1.0.
                                float f = rtmpCamera.getZoom() - 0.05f;

                                if (f < 1.0f) {
                                    f = 1.0f;
                                }
                                RyudLog.append(TAG, "ZOOM_STATE - zoom out to " + f);
                                rtmpCamera.setZoom(f, Camera2ApiManager.ZOOM_TYPE_DEFAULT);
                            }
                            RyudLog.append(TAG, "ZOOM_STATE - zoom out result " + rtmpCamera.getZoom());
                        } else if (hardwareState.getZoomState() != ZoomState.IDLE) {
                            if (hardwareState.getRecordAndShutterButtons() == RecordAndShutterButtons.RECORD_CLICK) {
                                RyudLog.append(TAG, "ZOOM_STATE - record click");

                            } else if (hardwareState.getRecordAndShutterButtons() == RecordAndShutterButtons.SHUTTER_CLICK) {
                                RyudLog.append(TAG, "ZOOM_STATE - shutter click");
                            } else if (hardwareState.getRecordAndShutterButtons() == RecordAndShutterButtons.SHUTTER_LONG_CLICK) {
                                RyudLog.append(TAG, "ZOOM_STATE - shutter long click");
                            }
                        }
                    }
                });

            } else {
                Log.d(TAG, "is not Osmo");
            }
        } catch (Exception e) {
            Log.d(TAG, "initTracking() ERROR - " + e.getMessage());
        }
    }


    /**
     * Receives discovered Bluetooth devices from the DJI connector and refreshes the open gimbal
     * dialog on the UI thread; with no dialog showing, the list is ignored.
     */
    BluetoothProductConnector.BluetoothDevicesListCallback bluetoothDevicesListCallback = new BluetoothProductConnector.BluetoothDevicesListCallback() {
        @Override
        public void onUpdate(@NonNull List<BluetoothDevice> discoveredDevices) {
            RyudLog.append(TAG, "DJI bluetoothDevicesListCallback - onUpdate " + discoveredDevices.size());
            if (gimbalDialog != null && gimbalDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        gimbalDialog.update(discoveredDevices);
                        gimbalDialog.getAdapter().refresh(NewCameraActivity.this);
                    }
                });
            }
        }
    };

    /**
     * Remembers the device picked in the gimbal dialog; onConnect uses it.
     */
    BluetoothAdapter.OnSelectedItemListener onSelectedItemListener = new BluetoothAdapter.OnSelectedItemListener() {
        @Override
        public void onSelectedItem(GimbalDevice item) {
            selectDevice = item;

        }
    };
    /**
     * Connects the selected device through the DJI Bluetooth connector, with connectionCCB
     * reporting the result.
     */
    GimbalDialog.OnConnectListener onConnectListener = new GimbalDialog.OnConnectListener() {
        @Override
        public void onConnect() {
            // Only DJI devices are connected through the Bluetooth product connector.
            if (selectDevice != null && selectDevice.getType() == GimbalDevice.TYPE_DJI) {
                DJISDKManager.getInstance().getBluetoothProductConnector().connect(selectDevice.getDji(), connectionCCB);

            }

        }
    };
    GimbalDialog.OnRefreshListener onRefreshListener = new GimbalDialog.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }
    };

    /**
     * Connection result for a DJI device; it is passed both here and to showGimbalDialog.
     */
    CommonCallbacks.CompletionCallback connectionCCB = new CommonCallbacks.CompletionCallback() {
        @Override
        public void onResult(DJIError djiError) {
            // A null error means success: the dialog closes, device discovery callbacks are
            // cleared and tracking starts; on failure only the error is logged.
            if (djiError == null) {
                RyudLog.append(TAG, "DJI DEVICE CONNECTED");
                // 연결 성공
                if (gimbalDialog != null && gimbalDialog.isShowing()) {
                    gimbalDialog.cancel();
                    gimbalDialog = null;
                    // Clearing the list callback stops discovery updates from reaching the closed
                    // dialog.
                    DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(null);
                }

                initTracking();

            }
            // 연결 실패
            else {
                RyudLog.append(TAG, "DJI DEVICE CONNECT FAIL - " + djiError.toString());
            }

        }
    };
}
