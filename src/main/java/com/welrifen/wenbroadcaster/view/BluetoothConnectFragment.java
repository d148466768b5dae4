/*
 * Shows the Bluetooth connection screen with a ripple animation started as soon as the view is
 * inflated, and lets the host fill in the connected device's id. setDeviceId writes to the
 * TextView bound in onCreateView, so it works only after the view has been created.
 */
package com.welrifen.wenbroadcaster.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.skyfishjy.library.RippleBackground;
import com.welrifen.vivider.R;

public class BluetoothConnectFragment extends Fragment {
    TextView tvDesc;
    RippleBackground rippleBackground;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_bluetooth_connect, container, false);
        tvDesc = view.findViewById(R.id.nbc_tv_desc);

        // The ripple view is found by an id from a library's R class, not the app's own R.
        rippleBackground = view.findViewById(dji.midware.R.id.content);

        rippleBackground.startRippleAnimation();

        return view;
    }

    public void setDeviceId(String value) {
        // The device_connect string is a format pattern, and value fills its placeholder.
        tvDesc.setText(String.format(getString(R.string.device_connect), value));
    }
}
