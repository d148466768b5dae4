/*
 * Offers a single dialog for two groups of tracking settings: the gimbal tracking mode (three
 * radio buttons) and auto zoom (on/off buttons plus a level seek bar). setUIMode shows one group
 * and hides the other. Each radio click stores its setting through OptionHelper and posts it on
 * the Otto bus. The seek bar only posts AUTO_ZOOM_LEVEL, and the dialog's own subscriber then
 * stores the level and shows it. setMaxZoom and setUIMode dereference views bound in onCreate, so
 * they must be called after the dialog has been created.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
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

import java.util.Locale;

public class SmartTrackerSettingDialog extends Dialog {
    private static final String TAG = SmartTrackerSettingDialog.class.getSimpleName();

    /**
     * setUIMode has branches only for UI_AUTO_ZOOM and UI_TRACK_MODE, so UI_TOTAL leaves
     * visibility as the layout defines it.
     */
    public static final int UI_TOTAL = 0;
    public static final int UI_AUTO_ZOOM = 1;
    public static final int UI_TRACK_MODE = 2;


    private RadioButton trackTotal, trackPan, trackLock;
    private RadioButton zoomOn, zoomOff;
    private SeekBar zoomLvl;
    private TextView tvZoom, tvDesc;
    private TextView tvTitle;
    private View mode, sep, zoom, zoomLo1, zoomLo2;

    private float maxZoom;

    public SmartTrackerSettingDialog(@NonNull Context context) {
        super(context);
    }

    public SmartTrackerSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SmartTrackerSettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * The on/off buttons are disabled when the camera offers no zoom beyond 1.0. The seek range
     * and its listener are installed only in the else branch, so with a maxZoom of 1.0 or less the
     * bar posts nothing.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        if (maxZoom <= 1.0f) {
            zoomOn.setEnabled(false);
            zoomOff.setEnabled(false);
        } else {
            zoomOn.setEnabled(true);
            zoomOff.setEnabled(true);

            // The cast truncates after the multiply. A maxZoom of 2.5 gives a max of 15, so
            // levels run 1.0 to 2.5 in 0.1 steps.
            zoomLvl.setMax( (int) ((maxZoom - 1.0f) * 10));
            // The label is derived from the current progress, for example progress 3 gives a level
            // near 1.3. Later updates arrive through updateSetting.
            tvZoom.setText("" + (1.0f + zoomLvl.getProgress() * 0.1f));
            zoomLvl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int pro = seekBar.getProgress();

                    Log.d(TAG, "" + pro);

                    // Formatting to one decimal with Locale.US keeps the separator a dot that new
                    // Float can parse, and it rounds off the drift of the float multiply. For
                    // example, progress 7 becomes "1.7" and then 1.7f.
                    BusProvider.getInstance().post(new PrefFloat("AUTO_ZOOM_LEVEL", new Float(String.format(Locale.US, "%.1f", (1.0f + pro * 0.1f)))));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d(TAG, "" + progress);

                    // fromUser is not checked, so a programmatic setProgress (as in
                    // initStatusValues) can also post. On release, the final value is posted again
                    // by onStopTrackingTouch.
                    BusProvider.getInstance().post(new PrefFloat("AUTO_ZOOM_LEVEL", new Float(String.format(Locale.US, "%.1f", (1.0f + progress * 0.1f)))));

                }

            });


        }

    }

    /**
     * Binds every view and wires the radio listeners. Methods that touch these fields depend on
     * this having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tracking_setting_popup);


        trackTotal = findViewById(R.id.sts_rb_total);
        trackPan = findViewById(R.id.sts_rb_pan);
        trackLock = findViewById(R.id.sts_rb_lock);

        zoomOn = findViewById(R.id.sts_zoom_on);
        zoomOff = findViewById(R.id.sts_zoom_off);
        zoomLvl = findViewById(R.id.sts_seekbar);
        tvZoom = findViewById(R.id.sts_tv_zoom);

        tvTitle = findViewById(R.id.select_popup_tv_title);
        mode = findViewById(R.id.ll_mode_target);
        sep = findViewById(R.id.ll_sp);
        zoom = findViewById(R.id.ll_zoom);
        zoomLo1 = findViewById(R.id.sts_zoom_lo1);
        zoomLo2 = findViewById(R.id.sts_zoom_lo2);

        tvDesc = findViewById(R.id.sts_tv_desc);

        // Each gimbal radio stores its mode, posts it, and then posts TRACK_PRESET as the custom
        // preset, so a hand-picked mode is announced as a custom setup.
        trackTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }
        });
        trackPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }
        });
        trackLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }
        });

        zoomOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto zoom is saved as AUTO_ZOOM_ON or AUTO_ZOOM_OFF. The level bar is usable only
                // while auto zoom is on.
                OptionHelper.Pro.AZoom.setAutoZoom(OptionHelper.Pro.AZoom.AUTO_ZOOM_ON);
                BusProvider.getInstance().post(new PrefInt("AUTO_ZOOM", OptionHelper.Pro.AZoom.AUTO_ZOOM_ON));
                zoomLvl.setEnabled(true);
                tvDesc.setText(R.string.sts_auto_zoom_on_desc);
            }
        });
        // This mirrors zoomOn. The level bar is disabled, and the bar keeps its last progress.
        zoomOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.Pro.AZoom.setAutoZoom(OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF);
                BusProvider.getInstance().post(new PrefInt("AUTO_ZOOM", OptionHelper.Pro.AZoom.AUTO_ZOOM_OFF));
                zoomLvl.setEnabled(false);
                tvDesc.setText(R.string.sts_auto_zoom_off_desc);
            }
        });


    }

    /**
     * 팝업의 초기값 셋팅
     */
    public void initStatusValues() {
        try {
            // A stored gimbal mode outside the three constants checks no radio button.
            switch (OptionHelper.Pro.GimbalSetting.getTrackGimbalMode()) {
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN:
                    trackPan.setChecked(true);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL:
                    trackTotal.setChecked(true);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK:
                    trackLock.setChecked(true);
                    break;
            }


            // Any stored value other than AUTO_ZOOM_ON is shown as off.
            if (OptionHelper.Pro.AZoom.getAutoZoom() != OptionHelper.Pro.AZoom.AUTO_ZOOM_ON) {
                zoomOff.setChecked(true);
                zoomLvl.setEnabled(false);
            } else {
                zoomOn.setChecked(true);
                zoomLvl.setEnabled(true);
            }

            tvDesc.setText( OptionHelper.Pro.AZoom.String2.getZoomDesc() );

            // This inverts the 1.0 + progress * 0.1 mapping, so a level of 1.5 gives (0.5) * 10 =
            // progress 5. The cast truncates, and SeekBar clamps the result to its range.
            zoomLvl.setProgress((int) ((OptionHelper.Pro.AZoom.getAutoZoomLevel() - 1) * 10));
            Log.d(TAG, "" + (int) ((OptionHelper.Pro.AZoom.getAutoZoomLevel() - 1) * 10));
            // This uses the default locale, unlike the posting code, which formats with Locale.US.
            tvZoom.setText(String.format("%.1f", OptionHelper.Pro.AZoom.getAutoZoomLevel()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bus로 설정된 정보를 수신하면 UI 업데이트 및 저장
     **/
    @Subscribe
    public void updateSetting(PrefFloat pref) {
        // Only AUTO_ZOOM_LEVEL is handled. The level is stored under the same id before the label
        // is updated.
        if (pref.getId().equals("AUTO_ZOOM_LEVEL")) {
            OptionHelper.setFloat(pref.getId(), pref.getValue());
            switch (pref.getId()) {
                case "AUTO_ZOOM_LEVEL":
                    tvZoom.setText("" + pref.getValue());
                    break;
            }
        }
    }


    /**
     * The two modes are mutually exclusive views of one layout, and the separator is hidden in
     * both. Any other value changes nothing.
     */
    public void setUIMode(int uiMode) {
        switch (uiMode) {
            case UI_TRACK_MODE:
                zoom.setVisibility(View.GONE);
                zoomLo1.setVisibility(View.GONE);
                zoomLo2.setVisibility(View.GONE);
                sep.setVisibility(View.GONE);
                mode.setVisibility(View.VISIBLE);

                tvTitle.setText(R.string.sts_gimbal_mode_title);

                break;

            case UI_AUTO_ZOOM:
                zoom.setVisibility(View.VISIBLE);
                zoomLo1.setVisibility(View.VISIBLE);
                zoomLo2.setVisibility(View.VISIBLE);
                sep.setVisibility(View.GONE);
                mode.setVisibility(View.GONE);

                tvTitle.setText(R.string.sts_auto_zoom);

                break;

        }
    }

    /**
     * 다이얼로그가 노출되면 초기값 설정 및 Bus 등록
     */
    @Override
    public void onAttachedToWindow() {
        // The stored values are loaded before the dialog subscribes, and this repeats on every
        // attach so the controls match current settings.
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
