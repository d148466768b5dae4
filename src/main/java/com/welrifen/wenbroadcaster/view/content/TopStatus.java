/*
 * Shows a status bar with the paired server's icon and name, the current resolution, flash, mic
 * and video indicators and a battery icon. Every change arrives as an Otto bus event. Pairing
 * changes and device choices come from the pair service, and TopStatus.Event objects use their
 * target to pick the part to update. The handlers write to the views that initUI looks up after
 * the view registers with the bus on inflation, and the view is unregistered on detach.
 * onChangeDevice stores the device whose name a later successful pairing event shows.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class TopStatus extends RelativeLayout {
    final String TAG = TopStatus.class.getSimpleName();
    private ImageView ivServerIcon, ivFlash, ivMic, ivVideo, ivBattery;
    private TextView tvServerName, tvResolution;
    /**
     * Last device delivered by onChangeDevice. onChangePair reads its friendly name when pairing
     * succeeds, so a device event has to arrive before a successful pairing event.
     */
    private PairApiService.VivDevice latestDevice = null;

    public TopStatus(Context context) {
        super(context);
    }

    public TopStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopStatus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopStatus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        BusProvider.getInstance().register(this);
        BusProvider.unregisterOnDetach(this);
        initUI();
    }


    public void initUI() {
        ivServerIcon = findViewById(R.id.iv_server);
        tvServerName = findViewById(R.id.tv_server_name);
        tvResolution = findViewById(R.id.tv_video_set);
        ivFlash = findViewById(R.id.top_iv_flash);
        ivMic = findViewById(R.id.top_iv_mic);
        ivVideo = findViewById(R.id.top_iv_video);
        ivBattery = findViewById(R.id.top_iv_battery);

        // Starts in the disconnected state until a pairing event says otherwise.
        ivServerIcon.setImageResource(R.drawable.white_disconnect);
        tvServerName.setText("Not conected");
        tvResolution.setText(OptionHelper.Default.SimpleSet.getNameNFrame());

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        WNBApplication.getContext().registerReceiver(null, iFilter);

    }

    @Subscribe
    public void onChangePair(PairApiService.BusEvent event) {
        if (event.isPair) {
            ivServerIcon.setImageResource(R.drawable.white_connect);
            // The event is read only for isPair; the name comes from the stored device. On
            // disconnect only the icon changes and the last name stays on screen.
            tvServerName.setText(latestDevice.device.friendlyName);
        } else {
            ivServerIcon.setImageResource(R.drawable.white_disconnect);
        }
    }

    @Subscribe
    public void onChangeDevice(PairApiService.VivDevice device) {

        tvServerName.setText(device.device.friendlyName);

        latestDevice = device;
    }

    @Subscribe
    public void onEventCalled(Event event) {
        switch (event.target) {
            // Server info events are accepted but change nothing.
            case Event.TARGET_SERVER_INFO: break;
            case Event.TARGET_RESOLUTION:
                tvResolution.setText(OptionHelper.Default.SimpleSet.getNameNFrame());
                break;
            case Event.TARGET_STATUS:
                // status picks the indicator, and any other status value is ignored. visible is
                // passed straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
                switch (event.getStatus()) {
                    case Event.STATUS_FLASH:
                        ivFlash.setVisibility(event.getVisible());
                        break;
                    case Event.STATUS_MIC:
                        ivMic.setVisibility(event.getVisible());
                        break;
                    case Event.STATUS_VIDEO:
                        ivVideo.setVisibility(event.getVisible());
                        break;
                }
                break;
            case Event.TARGET_BATTERY:
                // Full is the default, so CHARGE_100 and any unlisted charge value show the full
                // icon. For example, setCharge(CHARGE_33) picks the 33 percent icon.
                int img = R.drawable.battery_full_icon;
                switch (event.getCharge()) {
                    case Event.CHARGE_LOW: img = R.drawable.battery_none_icon; break;
                    case Event.CHARGE_33: img = R.drawable.battery_33_per_icon; break;
                    case Event.CHARGE_66: img = R.drawable.battery_66_per_icon; break;
                }

                ivBattery.setImageResource(img);
                break;
        }

    }


    /**
     * Mutable bus message for this view. Each setter returns the same object for chaining: new
     * Event().setTarget(TARGET_STATUS).setStatus(STATUS_MIC).setVisible(View.GONE) hides the mic
     * icon. Only target, status, visible and charge are read here.
     */
    public static class Event {

        public static final int TARGET_SERVER_INFO = 1000;
        public static final int TARGET_RESOLUTION = 1001;
        public static final int TARGET_STATUS = 1002;
        public static final int TARGET_BATTERY = 1003;


        /**
         * The TYPE_ values and strValue are not read by this view's handler.
         */
        public static final int TYPE_CHANNEL = 3000;
        public static final int TYPE_RTMP = 3001;


        public static final int STATUS_MIC = 2001;
        public static final int STATUS_VIDEO = 2002;
        public static final int STATUS_FLASH = 2003;


        /**
         * Charge levels for TARGET_BATTERY events. The handler maps LOW, 33 and 66 to the none, 33
         * and 66 percent icons, and anything else to the full icon.
         */
        public static final int CHARGE_LOW = 4000;
        public static final int CHARGE_33 = 4001;
        public static final int CHARGE_66 = 4002;
        public static final int CHARGE_100 = 4003;

        public int charge;
        public int type;
        public int target;
        public int status;
        public int visible;

        public String strValue;
        public int getTarget() { return target; }

        public Event setTarget(int target) {
            this.target = target;

            return this;
        }

        public String getStrValue() {
            return strValue;
        }

        public Event setStrValue(String strValue) {
            this.strValue = strValue;
            return this;
        }

        public int getVisible() {
            return visible;
        }

        public Event setVisible(int visible) {
            this.visible = visible;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public Event setStatus(int status) {
            this.status = status;
            return this;
        }

        public int getType() {
            return type;
        }

        public Event setType(int type) {
            this.type = type;
            return this;
        }

        public int getCharge() {
            return charge;
        }

        public Event setCharge(int charge) {
            this.charge = charge;
            return this;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "OnAttachedToWindow");
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "OnDetachedToWindow");
    }
}
