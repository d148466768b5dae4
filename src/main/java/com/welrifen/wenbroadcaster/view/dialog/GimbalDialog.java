/*
 * Dialog that searches for DJI Bluetooth products, lists them in a RecyclerView and connects to
 * the selected one. onCreate calls searchBluetooth, which replaces the SDK's device-list callback,
 * stops any running search and then starts a new one, retrying through mHandler after 500 ms
 * whenever the start fails. Each list update is posted to the activity's UI thread and added to
 * the BluetoothAdapter. The refresh view runs the search again, and the connect view connects the
 * chosen DJI device with this dialog as the completion callback. A successful connection dismisses
 * the dialog and notifies the activity through its eventHandler.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.NewCameraActivity;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.gimbal.BluetoothAdapter;
import com.welrifen.wenbroadcaster.gimbal.GimbalDevice;
import com.welrifen.wenbroadcaster.util.RyudLog;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.BluetoothDevice;
import dji.sdk.sdkmanager.BluetoothProductConnector;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;

public class GimbalDialog extends Dialog implements CommonCallbacks.CompletionCallback {

    private static final String TAG = GimbalDialog.class.getSimpleName();
    private BluetoothAdapter adapter;
    private RecyclerView recyclerView;
    private BluetoothProductConnector.BluetoothDevicesListCallback bluetoothDevicesListCallback = null;

    private CommonCallbacks.CompletionCallback completionCallback = null;
    private BluetoothAdapter.OnSelectedItemListener onSelectedItemListener = null;
    private OnConnectListener onConnectListener = null;
    private OnRefreshListener onRefreshListener = null;

    private TextView tvTitle, tvRefresh, tvConnect;

    private NewCameraActivity activity = null;
    private GimbalDevice device = null;

    /**
     * Any message runs a new search. In this class only what=0 is sent, and searchBluetooth clears
     * pending ones first, so retries do not pile up.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            searchBluetooth();
        }
    };

    public interface  OnRefreshListener{
        void onRefresh();
    }

    public interface OnConnectListener{
        void onConnect();
    }


    public interface OnGimbalDialogListener{
        void onUpdate(List<BluetoothDevice> list);
        void onConnected();
        void onError(DJIError error);
    }

    private OnGimbalDialogListener listener;

    public GimbalDialog(@NonNull Context context) {
        super(context);
    }

    public GimbalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GimbalDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public GimbalDialog(@NonNull Context context, OnGimbalDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public GimbalDialog(@NonNull Context context, CommonCallbacks.CompletionCallback completionCallback, BluetoothAdapter.OnSelectedItemListener onSelectedItemListener, OnConnectListener onConnectListener, OnRefreshListener onRefreshListener){
        super(context);

        // The cast requires the context to be a NewCameraActivity; activity is later used for
        // runOnUiThread in list updates and for eventHandler after a successful connect.
        this.activity = (NewCameraActivity) context;
        this.completionCallback = completionCallback;
        // The adapter reports a selection here, and it is passed on to the caller's listener. The
        // connect button needs this field to be non-null.
        this.onSelectedItemListener = new BluetoothAdapter.OnSelectedItemListener() {
            @Override
            public void onSelectedItem(GimbalDevice device) {
                GimbalDialog.this.device = device;
                onSelectedItemListener.onSelectedItem(device);
            }
        };
        this.onConnectListener = onConnectListener;
        this.onRefreshListener = onRefreshListener;

    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    private void searchBluetooth(){
        // Drops any queued retry, so a manual refresh and a pending retry do not start two
        // searches.
        mHandler.removeMessages(0);

        // The list callback is set to null and then to a fresh instance, so only the newest
        // callback created here receives updates.
        DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(null);
        DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(new BluetoothProductConnector.BluetoothDevicesListCallback() {
            @Override
            public void onUpdate(@NonNull final List<BluetoothDevice> list) {

                // SDK reports are passed to update through runOnUiThread because update changes
                // the RecyclerView adapter, which has to happen on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(list);
                        RyudLog.append(TAG, "DJI GimbalDialog - onUpdate : list size = " + list.size());
                    }
                });
            }
        });

        // Bluetooth search
        DJISDKManager.getInstance().getBluetoothProductConnector().stopSearchBluetoothProducts(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {

                RyudLog.append(TAG, "StopSearchBluetoothProducts");
                // A new search starts only after the stop call reports back, whatever its result,
                // so stop and start never overlap.
                DJISDKManager.getInstance().getBluetoothProductConnector().searchBluetoothProducts(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if(djiError == null){
                            RyudLog.append(TAG, "DJI_SEARCH_BLUETOOTH START" );
                        }else{
                            RyudLog.append(TAG, "DJI_SEARCH_BLUETOOTH START FAIL - " + djiError.getDescription() );
                            // A failed start schedules a full searchBluetooth again after 500 ms,
                            // and this repeats with no limit on attempts until a start succeeds.
                            mHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the stream history layout: its close view becomes the refresh control, and
        // btn_connect is made visible as the connect control.
        setContentView(R.layout.dialog_stream_history);

        // data start
        searchBluetooth();

        // init ui
        tvTitle = findViewById(R.id.dw_tv_title);
        tvTitle.setText(R.string.dji_dialog_title);
        tvRefresh = findViewById(R.id.dsh_close);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBluetooth();
            }
        });
        tvRefresh.setText(R.string.dji_refresh);
        tvConnect = findViewById(R.id.btn_connect);
        tvConnect.setVisibility(View.VISIBLE);
        tvConnect.setText(R.string.dji_connect);
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connects only when a device is selected and its type is TYPE_DJI. Other types
                // are ignored.
                if(device != null && GimbalDialog.this.adapter.getSelectedDevice().getType() == GimbalDevice.TYPE_DJI){
                    DJISDKManager.getInstance().getBluetoothProductConnector().connect(GimbalDialog.this.adapter.getSelectedDevice().getDji(), GimbalDialog.this);
                }
            }
        });

        recyclerView = findViewById(R.id.dsl_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the wrapping selection listener built in the constructor, so a tap both
        // sets device here and reaches the caller's listener.
        adapter = new BluetoothAdapter(completionCallback, onSelectedItemListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * True only when both lists have the same size and equal devices at each position: [A, B]
     * against [A, B] is true, while [B, A] or [A] gives false. Both lists are logged at error
     * level first.
     */
    private boolean compareDevice(List<BluetoothDevice> ar1, List<BluetoothDevice> ar2){

        Log.e(TAG, "ar1 = " + ar1.toString() + " / ar2 = " + ar2.toString());

        if(ar1.size() != ar2.size()){
            return false;
        }else {

            for(int i = 0 ; i < ar1.size() ; i++){
                if(!ar1.get(i).equals(ar2.get(i))){
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onResult(DJIError djiError) {
        if(djiError == null){
            RyudLog.append(TAG, "DJI CONNECT SUCCESS");

            // On success the dialog closes, the device is registered and DJI_DEVICE_CONNECTED goes
            // to the activity. On failure it only logs and stays open.
            dismiss();
            // Registers the adapter's current selection with the application, which is the same
            // device whose DJI handle was passed to connect unless the selection changed in
            // between.
            WNBApplication.connectDevice(adapter.getSelectedDevice());
            activity.eventHandler.sendEmptyMessage(activity.DJI_DEVICE_CONNECTED);
        }else{
            RyudLog.append(TAG, "DJI CONNECT FAIL" + djiError.getDescription());
        }
    }

    /**
     * Passes each reported device to addDevice in order, then redraws the whole list with a single
     * notifyDataSetChanged.
     */
    public void update(List<BluetoothDevice> list){

        for(BluetoothDevice device : list){
            adapter.addDevice(device);
        }
        adapter.notifyDataSetChanged();
    }
}
