/*
 * A bottom control bar that turns taps into integer menu codes posted on the shared event bus, and
 * redraws its own button icons from Event messages received on that bus. onFinishInflate registers
 * the view as a subscriber, pairs that with BusProvider.unregisterOnDetach, and then runs initUI
 * to look up the child views and attach the click listener. onClick and onStatusChange both use
 * those looked-up fields, so initUI has to run before either can work. Each Event pairs a target
 * constant with a status constant, and each target reads only its own subset of statuses.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class BottomMenu extends RelativeLayout implements View.OnClickListener {
    final String TAG = BottomMenu.class.getSimpleName();

    /**
     * Status message that other components post to change this bar's icons. The fluent setters
     * return this, so a message can be built inline, e.g. new
     * Event().setTarget(TARGET_MIC).setStatus(STATUS_OFF).
     */
    public static class Event {

        /**
         * Targets pick which button group onStatusChange updates. Their values, 1000 to 1004, do
         * not overlap the status values.
         */
        public static final int TARGET_MIC = 1000;
        public static final int TARGET_EFFECT = 1001;
        public static final int TARGET_CHAT = 1002;
        public static final int TARGET_PAIR = 1003;
        public static final int TARGET_PURCHASE = 1004;

        /**
         * Mic and chat read ON, OFF, ON_DISABLE and OFF_DISABLE. Effect reads only ON and OFF.
         * Pair reads NO_PAIR, NO_STREAM and STREAMING. Purchase reads PURCHASED and NOPURCHAS.
         */
        public static final int STATUS_ON = 2000;
        public static final int STATUS_OFF = 2001;
        public static final int STATUS_ON_DISABLE = 2002;
        public static final int STATUS_OFF_DISABLE = 2003;
        public static final int STATUS_NO_PAIR = 2004;
        public static final int STATUS_NO_STREAM = 2005;
        public static final int STATUS_STREAMING = 2006;
        public static final int STATUS_PURCHASED = 2007;
        public static final int STATUS_NOPURCHAS = 2008;

        /**
         * Both fields default to 0, which matches no target, so an Event whose target was never
         * set changes nothing.
         */
        public int target, status;

        public int getTarget() {
            return target;
        }

        public Event setTarget(int target) {
            this.target = target;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public Event setStatus(int status) {
            this.status = status;
            return this;
        }

        @Override
        public String toString() {
            return "Event{" +
                    "target=" + target +
                    ", status=" + status +
                    '}';
        }
    }


    /**
     * The constructors only pass through to RelativeLayout, because child views cannot be looked
     * up until inflation finishes.
     */
    public BottomMenu(Context context) {
        super(context);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Clickable containers, plus bodyPair, whose visibility follows the pair status. vPurBe and
     * vPurAf are the only ones checked for null later.
     */
    View vSetting, vChangeCam, vTracking, vMic, vChat, vEffect, vFloat, vPair, vPurchase,
    vPurBe, vPurAf, bodyPair;

    /**
     * Must run after inflation. Any id that is missing from the inflated layout leaves its field
     * null, and the setOnClickListener calls below would then throw.
     */
    void initUI() {
        vSetting = findViewById(R.id.bm_iv_setting);
        vChangeCam = findViewById(R.id.bme_iv_change_cam);
        vTracking = findViewById(R.id.bm_ot);
        vMic = findViewById(R.id.bme_sll_mic_cast);
        vChat = findViewById(R.id.bme_iv_chat);
        vEffect = findViewById(R.id.bme_sll_effect);
        vFloat = findViewById(R.id.bm_iv_float);
        vPair = findViewById(R.id.bm_pair);
        vPurchase = findViewById(R.id.bme_sll_purchase);
        vPurBe = findViewById(R.id.bme_purchase_before);
        vPurAf= findViewById(R.id.bme_purchase_after);
        bodyPair = findViewById(R.id.ll_snrf);

        // These image views are the ones whose drawables onStatusChange swaps. ivChat is looked up
        // with the same id as vChat, so both fields hold one view.
        ivChat = findViewById(R.id.bme_iv_chat);
        ivEffect = findViewById(R.id.bme_iv_effect);
        ivMic = findViewById(R.id.bme_iv_mic_cast);
        ivPair = findViewById(R.id.bm_iv_pair);

        // Every button shares this view as its listener, and onClick tells them apart by id.
        vSetting.setOnClickListener(this);
        vChangeCam.setOnClickListener(this);
        vTracking.setOnClickListener(this);
        vMic.setOnClickListener(this);
        vChat.setOnClickListener(this);
        vEffect.setOnClickListener(this);
        vFloat.setOnClickListener(this);
        vPair.setOnClickListener(this);
        vPurchase.setOnClickListener(this);
        // a non-zero video effect means an effect is active
        if ( OptionHelper.Default.Effect.getVideoEffect() != 0 )
            ivEffect.setImageResource(R.drawable.btn_sel_effect);
    }

    @Override
    public void onClick(View v) {
        // Each case posts a boxed Integer, so only subscribers that take Integer receive these
        // codes. An id with no case posts nothing.
        switch (v.getId()) {
            case R.id.bm_iv_setting:
                Log.d(TAG, "setting");
                BusProvider.getInstance().post( new Integer(MenuConst.SETTING) );
                break;
            case R.id.bme_iv_change_cam:
                Log.d(TAG, "change cam");
                BusProvider.getInstance().post( new Integer(MenuConst.CHANGE_CAM) );
                break;
            case R.id.bm_ot:
                Log.d(TAG, "start tracking");
                BusProvider.getInstance().post( new Integer(MenuConst.START_TRACKING) );
                break;
            case R.id.bme_sll_mic_cast:
                Log.d(TAG, "change mic");
                BusProvider.getInstance().post( new Integer(MenuConst.CHANGE_MIC) );
                break;
            case R.id.bme_iv_chat:
                Log.d(TAG, "change chat");
                BusProvider.getInstance().post( new Integer(MenuConst.CHAT) );
                break;
            case R.id.bme_sll_effect:
                Log.d(TAG, "change effect");
                BusProvider.getInstance().post( new Integer(MenuConst.EFFECT) );
                break;
            case R.id.bm_iv_float:
                Log.d(TAG, "float");
                BusProvider.getInstance().post( new Integer(MenuConst.FLOAT) );
                break;
            case R.id.bm_pair:
                BusProvider.getInstance().post( new Integer(MenuConst.PAIR) );
                break;
            case R.id.bme_sll_purchase:
                // The purchase button posts the literal 1020 instead of a MenuConst name, so a
                // subscriber must compare against that same number.
                BusProvider.getInstance().post( new Integer(1020) );
                break;
        }
    }
    ImageView ivChat, ivEffect, ivMic, ivPair;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registering makes onStatusChange receive Event posts. unregisterOnDetach is paired with
        // it so the subscription is tied to this view.
        BusProvider.getInstance().register(this);
        BusProvider.unregisterOnDetach(this);
        Log.d(TAG, "onFinishInflate");
        initUI();
    }

    @Subscribe
    public void onStatusChange( Event event ) {
        Log.d(TAG, event + "");
        switch (event.getTarget()) {
            case Event.TARGET_MIC:
                int imgMic = 0;
                switch (event.getStatus()) {
                    case Event.STATUS_ON:
                        imgMic = R.drawable.btn_sel_speaker_on;
                        break;
                    case Event.STATUS_OFF:
                        imgMic = R.drawable.btn_sel_speaker_off;
                        break;
                    case Event.STATUS_ON_DISABLE:
                        imgMic = R.drawable.btn_sel_speaker_on_disable;
                        break;
                    case Event.STATUS_OFF_DISABLE:
                        imgMic = R.drawable.btn_sel_speaker_off_disable;
                        break;
                }
                ivMic.setImageResource(imgMic);
                break;
            case Event.TARGET_EFFECT:
                int imgEffect = 0;
                switch (event.getStatus()) {
                    case Event.STATUS_ON:
                        imgEffect = R.drawable.btn_sel_effect;
                        break;
                    case Event.STATUS_OFF:
                        imgEffect = R.drawable.btn_sel_effect_off;
                        break;
                }
                ivEffect.setImageResource(imgEffect);
                break;
            case Event.TARGET_CHAT:
                int imgChat = 0;
                switch (event.getStatus()) {
                    case Event.STATUS_ON:
                        imgChat = R.drawable.btn_sel_chat_on;
                        break;
                    case Event.STATUS_OFF:
                        imgChat = R.drawable.btn_sel_chat_off;
                        break;
                    case Event.STATUS_ON_DISABLE:
                        imgChat = R.drawable.btn_sel_chat_on_disable;
                        break;
                    case Event.STATUS_OFF_DISABLE:
                        imgChat = R.drawable.btn_sel_chat_off_disable;
                        break;
                }
                ivChat.setImageResource(imgChat);
                break;
            case Event.TARGET_PAIR:
                int imgPair = 0;
                switch (event.getStatus()) {
                    case Event.STATUS_NO_PAIR:
                        // NO_PAIR hides the whole pair body and shows the negative icon. NO_STREAM
                        // and STREAMING show the body, with a play or stop icon respectively.
                        bodyPair.setVisibility(View.GONE);
                        imgPair = R.drawable.h_pairing_negative_default;
                        break;
                    case Event.STATUS_NO_STREAM:
                        bodyPair.setVisibility(View.VISIBLE);
                        imgPair = R.drawable.record_play;
                        break;
                    case Event.STATUS_STREAMING:
                        bodyPair.setVisibility(View.VISIBLE);
                        imgPair = R.drawable.record_stop;
                        break;
                }
                ivPair.setImageResource( imgPair );
                break;
            // The purchase target changes visibility only and never swaps an icon.
            case Event.TARGET_PURCHASE:
                switch (event.getStatus()) {
                    case Event.STATUS_PURCHASED:
                        Log.d(TAG, "STATUS_PURCHASE");
                        // The purchase button is hidden for both statuses; only the before and
                        // after views differ between them.
                        vPurchase.setVisibility( View.GONE );
                        // The before and after views are toggled only when both exist, so a layout
                        // without them still handles these statuses.
                        if ( vPurBe != null && vPurAf != null ) {
                            vPurBe.setVisibility( View.GONE );
                            vPurAf.setVisibility( View.GONE );
                        }
                        break;
                    case Event.STATUS_NOPURCHAS:
                        Log.d(TAG, "STATUS_NOPURCHASE");
                        vPurchase.setVisibility( View.GONE );
                        if ( vPurBe != null && vPurAf != null ) {
                            vPurBe.setVisibility( View.VISIBLE );
                            vPurAf.setVisibility( View.VISIBLE );
                        }
                        break;
                }
                break;
        }
    }
}
