package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.welrifen.wenbroadcaster.ui.toggle.MultiToggleButton;
import com.welrifen.wenbroadcaster.ui.toggle.ToggleButton;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

/**
 * Tracking settings. Radio buttons and the gimbal-mode toggle both write TRACK_GIMBAL_MODE. The
 * seek bar and the speed toggle both feed TRACK_DETAIL_SPEED.
 */
public class SmartTrackerGimbalSettingDialog extends Dialog {
    private static final String TAG = SmartTrackerGimbalSettingDialog.class.getSimpleName();

    private SeekBar zoomLvl;
    private TextView tvZoom;
    private RadioButton trackTotal;
    private RadioButton trackPan;
    private RadioButton trackLock;

    private TextView tvDesc;
    private TextView tvSpeedDesc;

    private MultiToggleButton mtbGmode;
    private MultiToggleButton mtbSpeed;

    public SmartTrackerGimbalSettingDialog(@NonNull Context context) {
        super(context);
    }

    public SmartTrackerGimbalSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SmartTrackerGimbalSettingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_tracking_gimbal_setting_popup);

        zoomLvl = findViewById(R.id.sts_seekbar);
        tvZoom = findViewById(R.id.sts_tv_zoom);

        trackTotal = findViewById(R.id.sts_rb_total);
        trackPan = findViewById(R.id.sts_rb_pan);
        trackLock = findViewById(R.id.sts_rb_lock);

        tvDesc = findViewById(R.id.stg_desc_mode);
        tvSpeedDesc = findViewById(R.id.stg_desc_speed);


        // Progress 0..8 maps to a detail speed of 0.2..1.0 via progress * 0.1 + 0.2, e.g. 3 ->
        // 0.5.
        zoomLvl.setMax(8);

        zoomLvl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for programmatic setProgress too, so initStatusValues also posts here. Any
                // speed change forces preset 2003.
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", i * 0.1f + 0.2f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", 2003));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", seekBar.getProgress() * 0.1f + 0.2f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", 2003));
            }
        });

        trackTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisted locally before posting, so listeners reading OptionHelper see the new
                // mode. Lock mode (2) disables the speed seek bar.
                OptionHelper.setInt("TRACK_GIMBAL_MODE", 0);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 0));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", 2003));
                zoomLvl.setEnabled(true);
            }
        });

        trackPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", 1);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 1));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", 2003));
                zoomLvl.setEnabled(true);
            }
        });
        trackLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", 2);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 2));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", 2003));
                zoomLvl.setEnabled(false);
            }
        });

        mtbGmode = findViewById(R.id.stg_mtb_gmode);
        mtbSpeed = findViewById(R.id.stg_mtb_speed);

        // Same modes as the radio buttons, but unlike them this does not post preset 2003. The
        // description is read after setInt so it reflects the new mode.
        mtbGmode.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View view, int position, String str, boolean isSelected) {
                switch (position) {
                    case 0:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", 0);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 0));
                        zoomLvl.setEnabled(true);
                        break;
                    case 1:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", 1);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 1));
                        zoomLvl.setEnabled(true);
                        break;
                    case 2:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", 2);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", 2));
                        zoomLvl.setEnabled(false);
                        break;
                }
                tvDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackModeDesc());
            }
        });

        mtbSpeed.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View view, int i, String s, boolean b) {
                // Each speed code is paired with a fixed detail speed: 6000 -> 0.9, 6001 -> 0.5,
                // 6002 -> 0.2. The seek bar position is not moved; only the label updates, through
                // updateSetting.
                switch (i) {
                    case 0:
                        OptionHelper.setInt("TRACK_SPEED", 6000);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.9f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", 6000));
                        break;
                    case 1:
                        OptionHelper.setInt("TRACK_SPEED", 6001);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.5f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", 6001));
                        break;
                    case 2:
                        OptionHelper.setInt("TRACK_SPEED", 6002);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.2f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", 6002));
                        break;
                }
                tvSpeedDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackSpeedDesc());
            }
        });
    }

    public void initStatusValues() {
        try {
            // Inverse of the seek bar mapping, e.g. stored 0.5 -> 5 - 2 = 3. SeekBar clamps
            // results outside 0..8.
            zoomLvl.setProgress(((int) (OptionHelper.getDetailTrackSpeed() * 10)) - 2);
            // Shown unformatted, unlike the one-decimal text set in updateSetting.
            tvZoom.setText("" + (zoomLvl.getProgress() * 0.1f + 0.2f));

            // A stored mode outside 0..2 leaves the radio buttons, toggle and seek bar state
            // unchanged.
            switch (OptionHelper.Pro.GimbalSetting.getTrackGimbalMode()) {
                case 0:
                    trackTotal.setChecked(true);
                    zoomLvl.setEnabled(true);
                    mtbGmode.toggleItemSelection(0);
                    break;
                case 1:
                    trackPan.setChecked(true);
                    zoomLvl.setEnabled(true);
                    mtbGmode.toggleItemSelection(1);
                    break;
                case 2:
                    trackLock.setChecked(true);
                    zoomLvl.setEnabled(false);
                    mtbGmode.toggleItemSelection(2);
                    break;
            }
            tvDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackModeDesc());

            // Speed codes 6000..6002 select toggle positions 0..2. Other codes leave the toggle
            // unchanged.
            switch (OptionHelper.Pro.GimbalSetting.getTrackSpeed()) {
                case 6000:
                    mtbSpeed.toggleItemSelection(0);
                    break;
                case 6001:
                    mtbSpeed.toggleItemSelection(1);
                    break;
                case 6002:
                    mtbSpeed.toggleItemSelection(2);
                    break;
            }
            tvSpeedDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackSpeedDesc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Runs before register, so the PrefFloat posted by setProgress here does not reach
        // updateSetting. Registering on attach and unregistering on detach pairs up for each show.
        initStatusValues();
        BusProvider.getInstance().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        BusProvider.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void updateSetting(PrefFloat prefFloat) {
        Log.d(TAG, prefFloat.getValue() + "");
        if (prefFloat.getId().equals("TRACK_DETAIL_SPEED")) {
            OptionHelper.setFloat(prefFloat.getId(), prefFloat.getValue());
            tvZoom.setText("" + String.format("%.1f", prefFloat.getValue()));
        }
    }

    @Subscribe
    public void updateSetting(PrefInt prefInt) {
        if (prefInt.getId().equals("TRACK_PRESET")) {
            OptionHelper.setInt(prefInt.getId(), prefInt.getValue());
        }
    }
}
