/*
 * Shows the connected device's name, the pairing status and the pairing PIN, and lets the user
 * reveal the PIN for a short countdown or ask for a PIN change. Device and pairing events from the
 * pair service, and this class's own Event objects, arrive over the Otto bus. onChangeDevice keeps
 * a host:port string that onChangePair turns into the status line. Revealing the PIN switches it
 * to plain text and starts a Handler countdown that masks it again at zero. The view registers
 * with the bus when inflated and is unregistered on detach.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivcam.pair.PairApiService;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class VivMenuExtendHead extends LinearLayout implements View.OnClickListener {

    private static final String TAG = VivMenuExtendHead.class.getSimpleName();

    /**
     * Format for the status line; %s receives the host part of connectTarget.
     */
    private String BASE_CONNECT = "Connected to %s";
    /**
     * URLBase of the last device with its scheme and trailing slash removed. It stays empty until
     * a device event arrives.
     */
    private String connectTarget = "";

    private TextView tvConnectedDeviceName, tvPairStatus, btnDisconnect, btnPinChange, tvPin, tvPassCnt;
    private View btnHide;


    public VivMenuExtendHead(Context context) {
        super(context);
    }

    public VivMenuExtendHead(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivMenuExtendHead(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivMenuExtendHead(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    void initUI() {

        tvConnectedDeviceName = findViewById(R.id.vbmeh_tv_name);
        tvPairStatus = findViewById(R.id.vbmeh_tv_status);
        tvPin = findViewById(R.id.vbmeh_tv_pin);

        tvPassCnt = findViewById(R.id.tv_hide);

        // Converts 16dp to pixels: at a density of 3.0 the bounds below become 48 by 48 pixels.
        float scale = getResources().getDisplayMetrics().density;

        btnHide = findViewById(R.id.bme_btn_pass);
        Drawable d = getResources().getDrawable(R.drawable.blueetooth);
        d.setBounds(0, 0, Math.round(16 * scale), Math.round(16 * scale));


        btnPinChange = findViewById(R.id.vbmeh_btn_pin);

        Drawable d2 = getResources().getDrawable(R.drawable.blueetooth);
        // setCompoundDrawables needs the bounds set first, otherwise the drawable has no size and
        // is not drawn.
        d2.setBounds(0, 0, Math.round(16 * scale), Math.round(16 * scale));

        btnPinChange.setCompoundDrawables(d2, null, null, null);

        btnHide.setOnClickListener(this);
        btnPinChange.setOnClickListener(this);

        Log.d(TAG, "view inited.");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        BusProvider.getInstance().register(this);
        BusProvider.unregisterOnDetach(this);

        initUI();
    }


    @Subscribe
    public void onChangeDevice(PairApiService.VivDevice device)  {
        tvConnectedDeviceName.setText(device.device.friendlyName);
        connectTarget = device.URLBase;

        if (connectTarget.startsWith("http://"))
            connectTarget = connectTarget.substring(7);
        else if (connectTarget.startsWith("https://"))
            connectTarget = connectTarget.substring(8);


        if (connectTarget.endsWith("/"))
            connectTarget = connectTarget.substring(0, connectTarget.length() - 1);
    }

    @Subscribe
    public void onChangePair(PairApiService.BusEvent event) {
        if (event.isPair)
            tvPairStatus.setText(String.format(this.BASE_CONNECT, connectTarget.split(":")[0]));
        else
            tvPairStatus.setText("");
    }

    @Subscribe
    public void onEvent(Event event) {
        switch (event.target) {
            case Event.TARGET_DEVICE: tvConnectedDeviceName.setText(event.value); break;
            // As in onChangePair, only the text before the first colon is shown, here through the
            // string resource format.
            case Event.TARGET_STATUS: tvPairStatus.setText(String.format(getResources().getString(R.string.vbme_status_connected), event.value.split(":")[0])); break;
            case Event.TARGET_PIN: tvPin.setText(event.value); break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bme_btn_pass:

                // A click while the PIN is already shown is ignored, so only one countdown runs at
                // a time.
                if (!passVisible) {
                    Log.d(TAG, "INPUT_TYPE - " + tvPin.getInputType());
                    passVisible = true;
                    passCnt = 5;
                    tvPassCnt.setText("" + passCnt);
                    tvPassCnt.setVisibility(VISIBLE);
                    btnHide.setVisibility(GONE);
                    tvPin.setInputType(InputType.TYPE_CLASS_TEXT);

                    // The first message is handled at once, and each later one is scheduled a
                    // second after the one before.
                    handler.sendEmptyMessage(PASS);
                }
                break;
            case R.id.vbmeh_btn_pair: BusProvider.getInstance().post(MenuConst.PAIR); break;
            case R.id.vbmeh_btn_pin: BusProvider.getInstance().post(MenuConst.PIN_CHANGE); break;
        }

    }


    /**
     * Message code for the countdown; handleMessage does not check it.
     */
    final int PASS = -1000;
    private boolean passVisible = false;
    private int passCnt = 5;


    // counts down once per second while the PIN is shown, then masks it again
    Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Starting from passCnt 5, the first five messages show 5, 4, 3, 2 and 1 one second
            // apart. The sixth, about five seconds after the click, finds 0, hides the counter,
            // restores the button and masks the PIN again.
            if (passCnt == 0) {
                tvPassCnt.setVisibility(GONE);
                btnHide.setVisibility(VISIBLE);
                passVisible = false;
                tvPin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                tvPassCnt.setText("" + passCnt);
                passCnt--;
                sendEmptyMessageDelayed(PASS, 1000);
            }
            Log.d(TAG, "PASS_CNT - " + passCnt);

        }
    };



    /**
     * Bus message for this view: target picks which text view to set and value supplies the text.
     * The target setter returns the same object for chaining.
     */
    public static class Event {

        public int getTarget() {
            return target;
        }

        public Event setTarget(int target) {
            this.target = target;
            return this;
        }

        public static final int TARGET_DEVICE = 1000;
        public static final int TARGET_STATUS = 1001;
        public static final int TARGET_PIN = 1002;

        int target;
        String value;
    }

}
