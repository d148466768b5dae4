/*
 * Pairing input panel: once inflated from XML it wires its start button, and a tap checks that the
 * PinView holds exactly four characters. A valid PIN is sent to the pairing API service together
 * with the phone's Bluetooth adapter name, or "vivcam app" when there is no adapter. After that,
 * PairDialog.CHANGE_PAIR is posted on the app bus. A PIN of any other length only shows a toast.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chaos.view.PinView;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wenbroadcaster.view.dialog.PairDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VivPNLayout extends LinearLayout implements View.OnClickListener {

    View btnBot;
    PinView pv;

    public VivPNLayout(Context context) {
        super(context);
    }

    public VivPNLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivPNLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivPNLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * onFinishInflate runs only for XML inflation, after the children exist, so findViewById in
     * initUI can find the button and the PinView; an instance built with new never gets its click
     * wiring.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();
    }

    @SuppressLint("WrongViewCast")
    public void initUI(){

        btnBot = findViewById(R.id.nsa_start);
        pv = findViewById(R.id.vpnl_pv);

        btnBot.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nsa_start) {
            try {
                // This counts characters, not digits: "123" or "12345" shows the length toast,
                // while "1234" goes on to connect.
                if(pv.getText().toString().length()!=4){
                    RyudUtil.simpleToast(getContext(), R.string.pnv_pin_length);
                }else{
                    String bluetoothName = "vivcam app";
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter!=null) {
                        URLEncoder.encode(bluetoothAdapter.getName(), "UTF-8");
                        bluetoothName = bluetoothAdapter.getName();
                    }
                    WNBApplication.getPairApiService().connect(pv.getText().toString(), bluetoothName);
                    BusProvider.getInstance().post(PairDialog.CHANGE_PAIR);
                }
            } catch (UnsupportedEncodingException e) {
                Log.d("VivPNLayout", "CONNECT FAIL - " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
