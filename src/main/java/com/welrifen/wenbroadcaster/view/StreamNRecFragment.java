/*
 * Draws a two-position slider that picks record or live mode and reports the user's actions on the
 * Otto bus as SNRFObj posts. A drag moves the icon along a track 0 to 61 dp wide. On release, the
 * handler slides it 5 px every 10 ms to the nearer end and then applies that mode. A tap posts a
 * start or stop request instead. Bus events coming back switch the view between idle, active,
 * paused and stopped looks. The touch listener, the handler and the event methods share the type,
 * isRecOrBroadcast, isClick and isMove fields.
 */
package com.welrifen.wenbroadcaster.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class StreamNRecFragment extends Fragment {

    private static final String TAG = StreamNRecFragment.class.getSimpleName();

    View vIcon, vTargetLive, vTargetRec;
    ImageView btnLive, btnRec, btnRecPause, ivIcon, ivNavi;
    TextView tvRec;
    RelativeLayout bcBody;

    /**
     * Mode values; the handler also uses them as message codes that apply the mode once a slide
     * ends.
     */
    public static final int TYPE_RECORD = 1000;
    public static final int TYPE_LIVE = 1001;

    /**
     * Codes this fragment posts as an SNRFObj event; STATUS_CHANGE reports a mode switch.
     */
    public static final int CLICK_BROADCAST_RECORD = 2001;
    public static final int CLICK_STOP = 2003;
    public static final int CLICK_PAUSE_RESUME = 2004;
    public static final int STATUS_CHANGE = 2005;

    /**
     * Codes this fragment receives in getEvent; they drive the session UI.
     */
    public static final int EVENT_BROADCAST = 3001;
    public static final int EVENT_STOP = 3002;
    public static final int EVENT_RECORD = 3003;
    public static final int EVENT_PAUSE = 3004;
    public static final int EVENT_RESUME = 3005;

    /**
     * Handler codes for one slide step to the right (toward live) or to the left (toward record).
     */
    private static final int ICON_OVER = 5000;
    private static final int ICON_NOT_OVER = 5001;

    /**
     * Current mode. It changes when a slide finishes or setUI places the slider, and is sent with
     * every click post.
     */
    int type = TYPE_RECORD;

    /**
     * Touch X at ACTION_DOWN, in the icon's own coordinates; every later move is measured against
     * it for the 5 px drag threshold.
     */
    float oldXvalue = 0f;
    double clickTime = 0;
    /**
     * True from a broadcast or record event until a stop event; while true, drags are ignored and
     * any release posts CLICK_STOP.
     */
    boolean isRecOrBroadcast = false;
    /**
     * Set once a move passes the threshold, so true marks a drag; false on release means the touch
     * was a tap.
     */
    boolean isClick = false;
    boolean isMove = false;
    /**
     * Layout width saved before live mode widens the icon, restored by eventStop.
     */
    int iconWidth = 0;

    View.OnTouchListener touchListener;

    // Slides the icon step by step to one side, then applies the selected mode
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ICON_NOT_OVER:
                    // Stays true until the TYPE_ message runs or a touch cancels the slide. Until
                    // then, a drag release does not start another slide.
                    isMove = true;
                    // The 5 is raw pixels while the bounds are dp; e.g. from x=12 the steps give
                    // 7, then 2, then 2-5<0, so x snaps to 0 and record is applied.
                    if(vIcon.getX() - 5 < dp2Float(0)){
                        vIcon.setX(dp2Float(0));
                        // Even with zero delay the mode change goes through the queue, so it runs
                        // after this step returns.
                        handler.sendEmptyMessageDelayed(TYPE_RECORD, 0);
                    }else{
                        vIcon.setX(vIcon.getX() - 5);
                        sendEmptyMessageDelayed(ICON_NOT_OVER, 10);
                    }
                    break;
                case ICON_OVER:
                    isMove = true;
                    // At density 2 the end is 122 px; from x=100 the steps give 105, 110, 115,
                    // 120, then 125>122, so x snaps to 122 and live is applied.
                    if(vIcon.getX() + 5 > dp2Float(61)){
                        vIcon.setX(dp2Float(61));
                        handler.sendEmptyMessageDelayed(TYPE_LIVE, 0);
                    }else{
                        vIcon.setX(vIcon.getX() + 5);
                        sendEmptyMessageDelayed(ICON_OVER, 10);
                    }
                    break;
                // Record mode shows the live target at the far end and a right arrow, then posts
                // STATUS_CHANGE so subscribers learn the new mode.
                case TYPE_RECORD:
                    Log.d(TAG, vIcon.getX() + " - " + dp2Float(1));
                    isMove = false;
                    type = TYPE_RECORD;
                    tvRec.setText("REC");
                    vTargetLive.setVisibility(View.VISIBLE);
                    vTargetRec.setVisibility(View.GONE);
                    ivNavi.setImageDrawable(getContext().getDrawable(R.drawable.toright));
                    BusProvider.getInstance().post(new SNRFObj(TYPE_RECORD, STATUS_CHANGE));
                    break;
                case TYPE_LIVE:
                    Log.d(TAG, vIcon.getX()+" - "+dp2Float(1));
                    isMove = false;
                    type = TYPE_LIVE;
                    vTargetRec.setVisibility(View.VISIBLE);
                    vTargetLive.setVisibility(View.GONE);
                    ivNavi.setImageDrawable(getContext().getDrawable(R.drawable.toleft));
                    tvRec.setText("LIVE");
                    BusProvider.getInstance().post(new SNRFObj(TYPE_LIVE, STATUS_CHANGE));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to the container.
        View v = inflater.inflate(R.layout.snr_fragment, container, false);

        bcBody = v.findViewById(R.id.body);
        btnLive = v.findViewById(R.id.btn_live);
        btnRec = v.findViewById(R.id.btn_rec);
        btnRecPause = v.findViewById(R.id.btn_rec_pause);
        vIcon = v.findViewById(R.id.rl_rec);
        tvRec = v.findViewById(R.id.tv_rec);
        btnRecPause = v.findViewById(R.id.btn_rec_pause);
        ivIcon = v.findViewById(R.id.iv_icon);
        vTargetLive = v.findViewById(R.id.rl_target_live);
        vTargetRec = v.findViewById(R.id.rl_target_rec);
        ivNavi = v.findViewById(R.id.iv_navi);

        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch cancels pending slide steps, so the finger takes over from the
                // animation; a slide cancelled this way is over, so the release can snap again.
                if (handler.hasMessages(ICON_OVER) || handler.hasMessages(ICON_NOT_OVER)) isMove = false;
                handler.removeMessages(ICON_OVER);
                handler.removeMessages(ICON_NOT_OVER);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isClick = false;
                    // event.getX() is relative to the icon, not to its parent.
                    oldXvalue = event.getX();
                    clickTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Returning true still consumes the move, so the icon stays put while a
                    // session runs.
                    if(isRecOrBroadcast) return true;

                    if (Math.abs(oldXvalue - event.getX()) > 5.0f) {

                        // Puts the icon's centre under the finger: left edge plus touch offset
                        // minus half the width, e.g. 40 + 70 - 30 = 80.
                        float vIconTempX = v.getX() + event.getX() - (v.getWidth() / 2);
                        isClick = true;

                        // Same 0 to 61 dp bounds the slide steps stop at.
                        if(vIconTempX < dp2Float(0)){
                            vIconTempX = dp2Float(0);
                        }else if(vIconTempX > dp2Float(61)){
                            vIconTempX = dp2Float(61);
                        }

                        v.setX(vIconTempX);
                        Log.d("SNR_X", "MOVE - " + v.getX());
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    Log.d("SNR_X", "UP - " + v.getX() + "    (center - " + dp2Float(35) + ")");

                    if(isRecOrBroadcast) {
                        BusProvider.getInstance().post(new SNRFObj(type, CLICK_STOP));
                    } else {

                        // A release with no drag is a tap, posted with the current mode so the
                        // receiver knows which session to start.
                        if (!isClick) {
                            BusProvider.getInstance().post(new SNRFObj(type, CLICK_BROADCAST_RECORD));
                        } else {

                            // While a slide still holds isMove, the release does not queue a
                            // second one.
                            if (isMove) return true;

                            // The 35 dp midpoint picks the side; at density 2, x=80 is past 70, so
                            // the icon slides right to live.
                            if(v.getX() > dp2Float(35)){
                                handler.sendEmptyMessageDelayed(ICON_OVER, 0);
                            } else {
                                handler.sendEmptyMessageDelayed(ICON_NOT_OVER, 0);
                            }
                        }
                    }
                }
                // Consuming every event keeps MOVE and UP coming to this view.
                return true;
            }
        };

        vIcon.setOnTouchListener(touchListener);

        // Paired with unregister in onDestroyView, so getEvent only reaches views that exist.
        BusProvider.getInstance().register(this);

        // Always sent as record, since this button is only made visible in a record session.
        btnRecPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "BTN_REC_PAUSE_CLICKED");
                BusProvider.getInstance().post(new SNRFObj(TYPE_RECORD, CLICK_PAUSE_RESUME));
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        // Queued slide steps die with the view, and so does the slide they were running.
        handler.removeCallbacksAndMessages(null);
        isMove = false;
        super.onDestroyView();
    }

    /**
     * Uses the application's display metrics, so it works without the fragment's context; at
     * density 3, 61 dp gives 183 px.
     */
    public float dp2Float(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, WNBApplication.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Otto hands every posted SNRFObj to this method, including the CLICK_ and STATUS_CHANGE posts
     * from this fragment, which match no case and are dropped.
     */
    @Subscribe
    public void getEvent(SNRFObj obj) {
        switch (obj.event) {
            // Both start events share one handler; obj.type picks the live or the record look.
            case EVENT_BROADCAST:
            case EVENT_RECORD:
                Log.d(TAG, "EVENT - BROADCAST OR RECORD");
                eventBroadcastNRecord(obj.type);
                break;
            case EVENT_STOP:
                eventStop(obj.type);
                Log.d(TAG, "EVENT - STOP");
                break;
            case EVENT_PAUSE:
                Log.d(TAG, "EVENT - PAUSE");
                eventPause();
                break;
            case EVENT_RESUME:
                Log.d(TAG, "EVENT - RESUME");
                eventResume();
                break;
        }
    }

    void eventBroadcastNRecord(int type) {
        Log.d(TAG, "call eventBroadcastNRecord");
        // Each event method changes views inside runOnUiThread, so the work lands on the main
        // thread whichever thread posted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRecOrBroadcast = true;
                ivNavi.setVisibility(View.GONE);
                vTargetRec.setVisibility(View.GONE);
                vTargetLive.setVisibility(View.GONE);
                tvRec.setText("");

                // Live turns the icon into a stop button 112 dp wide at the left edge; record
                // keeps the icon in place and shows the pause button.
                if (type == TYPE_LIVE) {
                    vIcon.setBackground(getContext().getDrawable(R.drawable.custom_stop));
                    vIcon.setX(dp2Float(0));
                    // Saved before the next line overwrites it, so eventStop can restore it.
                    iconWidth = vIcon.getLayoutParams().width;
                    vIcon.getLayoutParams().width = (int) dp2Float(112);
                    ivIcon.setImageDrawable(getContext().getDrawable(R.drawable.custom_b_stop));
                } else if (type == TYPE_RECORD) {
                    ivIcon.setImageDrawable(getContext().getDrawable(R.drawable.record_stop));
                    btnRecPause.setVisibility(View.VISIBLE);
                    btnRecPause.setImageDrawable(getContext().getDrawable(R.drawable.record_pause));
                }
            }
        });
    }

    void eventStop(int type) {
        Log.d(TAG, "call stop");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRecOrBroadcast = false;
                ivIcon.setImageDrawable(getContext().getDrawable(R.drawable.icon));
                btnRecPause.setVisibility(View.GONE);

                ivNavi.setVisibility(View.VISIBLE);
                // Restores the idle label and shows only the target on the opposite side of the
                // current mode.
                tvRec.setText((type == TYPE_LIVE) ? "LIVE" : "REC");
                vTargetLive.setVisibility((type == TYPE_LIVE) ? View.GONE : View.VISIBLE);
                vTargetRec.setVisibility((type == TYPE_RECORD) ? View.GONE : View.VISIBLE);

                // Only live changed the icon's size and position, so only live puts back the width
                // and returns the icon to the right end.
                if (type == TYPE_LIVE) {
                    vIcon.getLayoutParams().width = iconWidth;
                    vIcon.setX(dp2Float(61));
                }
            }
        });
    }

    void eventPause() {
        Log.d(TAG, "call pause");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a play image while paused; eventResume swaps the pause image back.
                btnRecPause.setImageDrawable(getContext().getDrawable(R.drawable.record_play));
            }
        });
    }

    void eventResume() {
        Log.d(TAG, "call resume");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnRecPause.setImageDrawable(getContext().getDrawable(R.drawable.record_pause));
            }
        });
    }

    /**
     * Bus message used in both directions: type holds a TYPE_ mode and event holds a CLICK_,
     * STATUS_CHANGE or EVENT_ code.
     */
    public static class SNRFObj {
        private int type;
        private int event;

        public SNRFObj(int type, int event){
            this.type = type;
            this.event = event;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getEvent() {
            return event;
        }

        public void setEvent(int event) {
            this.event = event;
        }
    }

    /**
     * Places the slider at the given mode at once, with no slide animation and no STATUS_CHANGE
     * post. Any value other than TYPE_LIVE is drawn as record, and exceptions inside are
     * swallowed.
     */
    public void setUI(int type){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    boolean isLive = (type == TYPE_LIVE);
                    // Qualified because the parameter shadows the field; this keeps later click
                    // posts in step with the drawn mode.
                    StreamNRecFragment.this.type = type;
                    vIcon.setX(isLive ? dp2Float(61) : dp2Float(0));
                    vTargetLive.setVisibility(isLive ? View.GONE : View.VISIBLE);
                    vTargetRec.setVisibility(isLive ? View.VISIBLE : View.GONE);
                    tvRec.setText(isLive ? "LIVE" : "REC");
                    ivNavi.setImageDrawable(getContext().getDrawable(isLive ? R.drawable.toleft : R.drawable.toright));
                }catch(Exception e){}
            }
        });
    }
}
