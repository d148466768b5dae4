/*
 * Edits gimbal subject-tracking settings: the tracking mode (total, pan or lock), a detail speed,
 * and a speed preset. Each change is saved through OptionHelper and broadcast as a PrefInt or
 * PrefFloat event on the shared bus. While attached, the dialog also subscribes to those events,
 * storing TRACK_DETAIL_SPEED and TRACK_PRESET and refreshing the speed label. onAttachedToWindow
 * loads saved values into the controls before registering, and onDetachedFromWindow unregisters.
 * Both the radio buttons and the mode toggle can change the mode, and lock disables the speed bar
 * in either path.
 */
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

public class SmartTrackerGimbalSettingDialog extends Dialog {
    private static final String TAG = SmartTrackerGimbalSettingDialog.class.getSimpleName();

    private SeekBar speedBar;
    private TextView tvSpeed;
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

        speedBar = findViewById(R.id.sts_seekbar);
        tvSpeed = findViewById(R.id.sts_tv_zoom);

        trackTotal = findViewById(R.id.sts_rb_total);
        trackPan = findViewById(R.id.sts_rb_pan);
        trackLock = findViewById(R.id.sts_rb_lock);

        tvDesc = findViewById(R.id.stg_desc_mode);
        tvSpeedDesc = findViewById(R.id.stg_desc_speed);


        // Progress 0..8 maps to a detail speed of progress × 0.1 + 0.2, covering 0.2 to 1.0. For
        // example, progress 3 gives 0.5.
        speedBar.setMax(8);

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress too, so initStatusValues also posts here. Any
                // speed change forces the custom preset.
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", progress * 0.1f + 0.2f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb posts the final position again, repeating the value the last
                // onProgressChanged already sent.
                BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", seekBar.getProgress() * 0.1f + 0.2f));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
            }
        });

        trackTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is saved here directly and only broadcast afterwards. This dialog's own
                // PrefInt handler stores nothing but TRACK_PRESET, so this setInt is what persists
                // the mode.
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
                speedBar.setEnabled(true);
            }
        });

        trackPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
                speedBar.setEnabled(true);
            }
        });
        trackLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK);
                BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK));
                BusProvider.getInstance().post(new PrefInt("TRACK_PRESET", OptionHelper.TRACKING_PRESET_CUSTOM));
                // Lock disables the speed bar, while total and pan re-enable it.
                speedBar.setEnabled(false);
            }
        });

        mtbGmode = findViewById(R.id.stg_mtb_gmode);
        mtbSpeed = findViewById(R.id.stg_mtb_speed);

        // Same modes as the radio buttons, but unlike them this does not post the custom preset.
        // The description is read after setInt so it reflects the new mode.
        mtbGmode.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View view, int position, String str, boolean isSelected) {
                switch (position) {
                    case 0:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL));
                        speedBar.setEnabled(true);
                        break;
                    case 1:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN));
                        speedBar.setEnabled(true);
                        break;
                    case 2:
                        OptionHelper.setInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK);
                        BusProvider.getInstance().post(new PrefInt("TRACK_GIMBAL_MODE", OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK));
                        speedBar.setEnabled(false);
                        break;
                }
                // A position outside 0..2 changes no setting but still refreshes the description.
                tvDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackModeDesc());
            }
        });

        mtbSpeed.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View view, int position, String str, boolean isSelected) {
                // Each speed code is paired with a fixed detail speed: SLOW -> 0.9, DEFAULT -> 0.5,
                // FAST -> 0.2. The seek bar position is not moved; only the label updates, through
                // updateSetting.
                switch (position) {
                    case 0:
                        // setInt runs before the posts, so getTrackSpeedDesc below reads the new
                        // code. These posts do not mark the preset as custom, unlike moving the
                        // seek bar.
                        OptionHelper.setInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_SLOW);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.9f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_SLOW));
                        break;
                    case 1:
                        OptionHelper.setInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_DEFAULT);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.5f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_DEFAULT));
                        break;
                    case 2:
                        OptionHelper.setInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_FAST);
                        BusProvider.getInstance().post(new PrefFloat("TRACK_DETAIL_SPEED", 0.2f));
                        BusProvider.getInstance().post(new PrefInt("TRACK_SPEED", OptionHelper.Pro.GimbalSetting.TRACK_SPEED_FAST));
                        break;
                }
                tvSpeedDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackSpeedDesc());
            }
        });
    }

    public void initStatusValues() {
        try {
            // Inverts the seek bar mapping: a stored 0.5 gives (int)(5.0) − 2 = 3. Results outside
            // 0..8 are clamped by SeekBar. If the stored value already matches the bar,
            // onProgressChanged does not fire and nothing is posted.
            speedBar.setProgress(((int) (OptionHelper.getDetailTrackSpeed() * 10)) - 2);
            // The label is computed from the bar's clamped progress, so it matches the thumb. It
            // uses default float-to-string conversion, unlike the one-decimal format in
            // updateSetting.
            tvSpeed.setText("" + (speedBar.getProgress() * 0.1f + 0.2f));

            // An unrecognized mode code leaves the radios, the toggle and the bar's enabled state
            // as they were. The description is still refreshed.
            switch (OptionHelper.Pro.GimbalSetting.getTrackGimbalMode()) {
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_TOTAL:
                    trackTotal.setChecked(true);
                    speedBar.setEnabled(true);
                    mtbGmode.toggleItemSelection(0);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_PAN:
                    trackPan.setChecked(true);
                    speedBar.setEnabled(true);
                    mtbGmode.toggleItemSelection(1);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_MODE_LOCK:
                    trackLock.setChecked(true);
                    speedBar.setEnabled(false);
                    mtbGmode.toggleItemSelection(2);
                    break;
            }
            tvDesc.setText(OptionHelper.Pro.GimbalSetting.String2.getTrackModeDesc());

            // Speed codes SLOW, DEFAULT and FAST select toggle positions 0..2. Other codes leave the
            // toggle unchanged.
            switch (OptionHelper.Pro.GimbalSetting.getTrackSpeed()) {
                case OptionHelper.Pro.GimbalSetting.TRACK_SPEED_SLOW:
                    mtbSpeed.toggleItemSelection(0);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_SPEED_DEFAULT:
                    mtbSpeed.toggleItemSelection(1);
                    break;
                case OptionHelper.Pro.GimbalSetting.TRACK_SPEED_FAST:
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
        // initStatusValues runs before register, so the posts that setProgress may trigger reach
        // other subscribers but not this dialog. That is why the speed label is set directly
        // above.
        initStatusValues();
        BusProvider.getInstance().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Pairs with the register call in onAttachedToWindow, so bus events update this dialog
        // only while its window is attached.
        BusProvider.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void updateSetting(PrefFloat prefFloat) {
        Log.d(TAG, prefFloat.getValue() + "");
        // Only the detail-speed key is handled. It is saved, and the label is formatted to one
        // decimal in the default locale: 0.5 shows as "0.5", or "0,5" where a comma is the decimal
        // mark.
        if (prefFloat.getId().equals("TRACK_DETAIL_SPEED")) {
            OptionHelper.setFloat(prefFloat.getId(), prefFloat.getValue());
            tvSpeed.setText("" + String.format("%.1f", prefFloat.getValue()));
        }
    }

    @Subscribe
    public void updateSetting(PrefInt prefInt) {
        // Only the preset is stored here. Mode and speed events are ignored because the controls
        // in this dialog save them with setInt before posting.
        if (prefInt.getId().equals("TRACK_PRESET")) {
            OptionHelper.setInt(prefInt.getId(), prefInt.getValue());
        }
    }
}
