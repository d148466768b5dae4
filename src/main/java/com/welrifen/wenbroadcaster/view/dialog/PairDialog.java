/*
 * Hosts four stacked panels in one dialog (Wi-Fi, PIN, pair and device list) and shows one of them
 * at a time. setViewMode hides all four and reveals the chosen one. For the device list it also
 * starts discovery, and for the pair panel it first posts PAIR_RECEIVE on the shared bus. The
 * dialog registers with that bus in onCreate and unregisters on dismiss. While registered, other
 * components can post CHANGE_PAIR or CHANGE_PIN to switch panels through changeMode.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.view.content.VivDeviceLayout;

public class PairDialog extends Dialog {

    public static final int MODE_WIFI = 1;
    public static final int MODE_PIN = 2;
    public static final int MODE_PAIR = 3;
    public static final int MODE_DEVICES = 4;

    /**
     * Shows the same PIN panel as MODE_PIN. It differs only in the value kept in viewMode and
     * returned by getViewMode.
     */
    public static final int ONLY_PIN = 10;

    /**
     * Posted as ints on the bus, which boxes them to Integer. changeMode turns them into MODE_PAIR
     * or MODE_PIN.
     */
    public static final int CHANGE_PIN = -6010201;
    public static final int CHANGE_PAIR = -6010202;

    /**
     * Starts as MODE_WIFI, but no panel visibility is set until setViewMode runs. Until then the
     * panels appear as the layout declares them.
     */
    int viewMode = MODE_WIFI;

    View wifi, pin, pair;
    VivDeviceLayout devices;

    public PairDialog(@NonNull Context context) {
        super(context);
    }

    public PairDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PairDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viv_pair_dialog);
        wifi = findViewById(R.id.viv_wifi);
        pin = findViewById(R.id.viv_pin);
        pair = findViewById(R.id.viv_pair);
        devices = findViewById(R.id.viv_device);

        // Registration happens after the panel fields are found, because a bus event can call
        // setViewMode, which dereferences them. setViewMode called before onCreate would fail for
        // the same reason.
        BusProvider.getInstance().register(this);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // unregister can throw when this instance is not currently registered. Here the
                // exception is printed and the dismiss continues.
                try {
                    BusProvider.getInstance().unregister(PairDialog.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        // Hiding every panel first leaves only the chosen one visible. For example, going from
        // MODE_DEVICES to MODE_PIN hides the device list before showing the PIN panel.
        wifi.setVisibility(View.GONE);
        pin.setVisibility(View.GONE);
        pair.setVisibility(View.GONE);
        devices.setVisibility(View.GONE);

        View v = null;
        switch (mode) {
            case MODE_WIFI:
                v = wifi;
                break;
            case MODE_PIN:
            case ONLY_PIN:
                v = pin;
                break;
            case MODE_DEVICES:
                v = devices;
                devices.startDiscovery();
                break;
            default:
                // MODE_PAIR and any other mode show the pair view
                BusProvider.getInstance().post(MenuConst.PAIR_RECEIVE);
                v = pair;
                break;
        }
        v.setVisibility(View.VISIBLE);
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Receives every Integer posted on the bus, including the PAIR_RECEIVE posted by setViewMode.
     * Values other than the two CHANGE_ codes are ignored, so switching to the pair panel does not
     * loop.
     */
    @Subscribe
    public void changeMode(Integer mode) {
        Log.d("PairDialog", "ChangeMode");
        switch (mode) {
            case CHANGE_PAIR:
                setViewMode(MODE_PAIR);
                break;
            case CHANGE_PIN:
                setViewMode(MODE_PIN);
                break;
        }
    }
}
