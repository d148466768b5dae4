/*
 * Shows a dialog where the user picks one of three tracking modes with radio buttons, saves the
 * pick and announces it on the shared Otto bus. onCreate binds the views, so every other method
 * that touches them needs it to have run first. Each time the dialog is attached to a window, it
 * loads the stored mode into the buttons and subscribes to the bus. A click stores the new mode
 * and posts a PrefInt. While subscribed, the dialog's own updateSetting receives that post and
 * swaps the description text, so the two halves meet only through the bus.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.bus.obj.PrefInt;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class SmartTrackerModeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = SmartTrackerModeDialog.class.getSimpleName();

    /**
     * These views are found in onCreate and stay null until it runs.
     */
    private RadioButton rbSingle, rbMulti, rbManual;
    private TextView tvDesc;

    public SmartTrackerModeDialog(@NonNull Context context) {
        super(context);
    }

    public SmartTrackerModeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SmartTrackerModeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tracking_mode_popup);
        Log.d(TAG + "_LC", "onCreate");
        rbSingle = findViewById(R.id.stm_rb_single);
        rbMulti = findViewById(R.id.stm_rb_multi);
        rbManual = findViewById(R.id.stm_rb_manual);

        tvDesc = findViewById(R.id.stm_tv_desc);

        // All three buttons share this dialog as their listener, so onClick tells them apart by
        // view id.
        rbSingle.setOnClickListener(this);
        rbMulti.setOnClickListener(this);
        rbManual.setOnClickListener(this);
    }

    /**
     * 팝업의 초기값 셋팅
     */
    public void initStatusValues() {
        // Any exception while reading the stored mode or setting the text is printed and
        // swallowed, and the controls are left as they were.
        try {

            // A stored mode that matches none of the three constants checks no button.
            switch (OptionHelper.Pro.TrackSetting.getTrackMode()) {

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE:
                    rbSingle.setChecked(true);
                    break;

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI:
                    rbMulti.setChecked(true);
                    break;

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL:
                    rbManual.setChecked(true);
                    break;
            }

            tvDesc.setText( OptionHelper.Pro.TrackSetting.String2.getDetectDesc() );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Bus로 설정된 정보를 수신하면 UI 업데이트
     **/
    @Subscribe
    public void updateSetting(PrefInt pref) {
        // The bus is shared, so PrefInt events with any other id are ignored here.
        if (pref.getId().equals("TRACK_MODE") ) {

            // Fallback text for values other than the three modes.
            int resId = R.string.stp_desc_lect;

            // For example, a value of TRACK_MODE_MULTI selects stm_desc_multi, and an unknown
            // value keeps the fallback.
            switch (pref.getValue()) {

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE:
                    resId = R.string.stm_desc_single;
                    break;

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI:
                    resId = R.string.stm_desc_multi;
                    break;

                case OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL:
                    resId = R.string.stm_desc_manual;
                    break;

            }

            tvDesc.setText(resId);

        }

    }

    /**
     * 버튼클릭시 변경된 설정값 저장
     */
    @Override
    public void onClick(View view) {
        // A click from an unexpected view id saves the single mode.
        int val = OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE;
        switch (view.getId()) {
            case R.id.stm_rb_single:
                val = OptionHelper.Pro.TrackSetting.TRACK_MODE_SINGLE;
                break;

            case R.id.stm_rb_multi:
                val = OptionHelper.Pro.TrackSetting.TRACK_MODE_MULTI;
                break;

            case R.id.stm_rb_manual:
                val = OptionHelper.Pro.TrackSetting.TRACK_MODE_MANUAL;
                break;
        }
        // The mode is stored first and then posted. This dialog's own updateSetting is among the
        // receivers while it is registered.
        OptionHelper.setInt("TRACK_MODE", val);
        BusProvider.getInstance().post(new PrefInt("TRACK_MODE", val));

    }


    /**
     * 다이얼로그가 노출되면 초기값 설정 및 Bus 등록
     */
    @Override
    public void onAttachedToWindow() {
        // The stored state is reloaded on every attach, so reopening the dialog reflects changes
        // made elsewhere since it was last shown.
        this.initStatusValues();
        BusProvider.getInstance().register(this);
        super.onAttachedToWindow();
    }

    /**
     * 다이얼로그가 사라지면 Bus 해제
     */
    @Override
    public void onDetachedFromWindow() {
        // This balances the register call in onAttachedToWindow, and the two must stay paired.
        BusProvider.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

}//end of class
