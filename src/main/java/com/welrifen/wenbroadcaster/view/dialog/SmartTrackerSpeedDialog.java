/*
 * Lets the user set the detail tracking speed with a seek bar. The bar's nine positions map to
 * speeds from 0.2 to 1.0 in 0.1 steps. Moving the bar posts the speed and a custom-preset marker
 * on the Otto bus. The dialog's own subscriber, active while it is attached, stores the speed
 * through OptionHelper and updates the label. The bar and label are bound in onCreate, which must
 * run before initStatusValues.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.bus.obj.PrefFloat;
import com.welrifen.wenbroadcaster.bus.obj.PrefInt;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class SmartTrackerSpeedDialog extends Dialog {
    private static final String TAG = SmartTrackerSpeedDialog.class.getSimpleName();

    private SeekBar speedBar;
    private TextView tvSpeed;

    public SmartTrackerSpeedDialog(@NonNull Context context) {
        super(context);
    }

    public SmartTrackerSpeedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SmartTrackerSpeedDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tracking_speed_popup_new);

        speedBar = findViewById(R.id.sts_seekbar);
        tvSpeed = findViewById(R.id.sts_tv_zoom);


        // A max of 8 gives progress 0 to 8, which maps through 0.2 + progress * 0.1 to speeds 0.2
        // through 1.0.
        speedBar.setMax(8 );

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = seekBar.getProgress();
                // On release, the final speed is posted again even though onProgressChanged
                // already posted it.
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.2f + pro * 0.1f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so the setProgress in initStatusValues can post here too.
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.2f + progress * 0.1f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }

        });


    }

    /**
     * 팝업의 초기값 셋팅
     */
    public void initStatusValues() {
        try {

            // This is the inverse mapping. For example, a speed of 0.5 gives 5 - 2 = progress 3,
            // and 0.2 + 3 * 0.1 = 0.5. Out-of-range speeds are clamped by SeekBar to 0 or 8.
            speedBar.setProgress((int) (OptionHelper.getDetailTrackSpeed() * 10.0f) - 2);
            // The label is built from the clamped progress, not from the stored value.
            tvSpeed.setText("" + (0.2f + speedBar.getProgress() * 0.1f));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bus로 설정된 정보를 수신하면 UI 업데이트 및 저장
     **/
    @Subscribe
    public void updateSetting(PrefFloat pref) {
        Log.d(TAG, "" + pref.getValue());
        // The speed is stored and then shown rounded to one decimal in the default locale.
        if (pref.getId().equals("TRACK_DETAIL_SPEED")) {
            OptionHelper.setFloat(pref.getId(), pref.getValue());
            tvSpeed.setText("" + String.format("%.1f", pref.getValue()));
        }

        if (pref.getId().equals("TRACK_PRESET")) {
            OptionHelper.setFloat(pref.getId(), pref.getValue());
        }
    }

    /**
     * 다이얼로그가 노출되면 초기값 설정 및 Bus 등록
     */
    @Override
    public void onAttachedToWindow() {
        // The saved speed is loaded before subscribing, on every attach.
        this.initStatusValues();
        BusProvider.getInstance().register(this);
        super.onAttachedToWindow();
    }

    /**
     * 다이얼로그가 사라지면 Bus 해제
     */
    @Override
    public void onDetachedFromWindow() {
        // This balances the register call in onAttachedToWindow.
        BusProvider.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
