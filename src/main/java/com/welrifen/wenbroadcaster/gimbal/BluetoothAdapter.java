/*
 * Shows gimbal devices in a RecyclerView as tappable names and tracks one selected device, which
 * is drawn in the highlight colour while the others are white. Devices arrive in two ways. update
 * replaces the whole list, keeping the old list object when its contents are equal, re-finds the
 * selection by address and posts to mHandler to redraw. addDevice wraps DJI Bluetooth devices one
 * at a time and skips duplicates without redrawing. A tap stores the tapped device as selected,
 * tells the OnSelectedItemListener and redraws every row.
 */
package com.welrifen.wenbroadcaster.gimbal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;

import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAdapter extends RecyclerView.Adapter<BluetoothAdapter.ViewHolder> {
    private static final String TAG = "BluetoothAdapter";

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView modelId;

        public ViewHolder(View view) {
            super(view);
            modelId = view.findViewById(R.id.tv_bluetooth_name);
        }
    }

    private List<GimbalDevice> list = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
    private CommonCallbacks.CompletionCallback callback;
    private GimbalDevice selected = null;
    private OnSelectedItemListener onSelectedItemListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(layoutInflater.inflate(R.layout.bluetooth_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A lone device is made the selection on every bind, so it is highlighted even if nothing
        // was tapped.
        if (list.size() == 1) {
            selected = list.get(0);
        }

        holder.modelId.setText(list.get(position).getName());

        holder.modelId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. The full redraw afterwards rebinds
                // every row, so the previously selected row goes back to white.
                selected = list.get(position);
                onSelectedItemListener.onSelectedItem(list.get(position));
                holder.modelId.setTextColor(WNBApplication.getContext().getResources().getColor(R.color.point_color));
                notifyDataSetChanged();
            }
        });

        // Selection is matched by address rather than by object, so a device object replaced
        // through update still shows as selected.
        if (selected != null && selected.getAddress().equals(list.get(position).getAddress())) {
            holder.modelId.setTextColor(WNBApplication.getContext().getResources().getColor(R.color.point_color));
        } else {
            holder.modelId.setTextColor(WNBApplication.getContext().getResources().getColor(com.welrifen.vivcam.R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * A Handler built with no Looper argument is bound to the Looper of the thread that creates
     * the adapter. update may therefore be called from another thread and the redraw still runs on
     * the creating thread.
     */
    final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };

    /**
     * Compares element by element, in order, using GimbalDevice.equals, so [A, B] against [B, A]
     * counts as different and the list gets replaced.
     */
    private boolean compareDevice(List<GimbalDevice> a, List<GimbalDevice> b) {
        if (a.size() != b.size()) {
            return false;
        }

        for (int i = 0 ; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }

        return true;
    }

    long time = System.currentTimeMillis();
    /**
     * The selection is re-resolved against gimbalList. Example: if selected has address X and
     * gimbalList holds a new object with address X, selected becomes that new object. If no entry
     * matches and gimbalList is non-empty, its first entry is chosen. If gimbalList is empty, the
     * old selection is kept.
     */
    public void update(List<GimbalDevice> gimbalList) {
        if (list == null) {
            list = gimbalList;
        } else {
            if (!compareDevice(list, gimbalList)) {
                list = gimbalList;
            }
        }

        boolean hasSelectedDevice = false;

        // find selected device
        for (GimbalDevice g : gimbalList) {
            if (selected != null && g.getAddress().equals(selected.getAddress())) {
                hasSelectedDevice = true;
                selected = g;
            }
        }

        if (!hasSelectedDevice && gimbalList.size() > 0) {
            selected = gimbalList.get(0);
        }

        mHandler.sendEmptyMessage(0);
    }

    public BluetoothAdapter(CommonCallbacks.CompletionCallback callback, OnSelectedItemListener onSelectedItemListener) {
        this.callback = callback;
        this.onSelectedItemListener = onSelectedItemListener;
    }

    public void refresh(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    public GimbalDevice getSelectedDevice() {
        return selected;
    }

    /**
     * Drops every device without redrawing and without clearing the selection; call refresh to
     * update the screen.
     */
    public void clearDeviceList() {
        list = new ArrayList<>();
    }

    /**
     * Only DJI BluetoothDevice inputs are added; anything else is just logged. Duplicates are
     * detected by name and address through GimbalDevice.equals, and no redraw is triggered here.
     */
    public void addDevice(Object gimbal) {
        GimbalDevice d = new GimbalDevice();
        if (gimbal instanceof BluetoothDevice) {
            d.setDji((BluetoothDevice) gimbal);
            Log.d("NewGim", "AddDevice is DJI");
            if (!list.contains(d)) {
                list.add(d);
            } else {
                Log.d("NewGim", "contains device - " + d.toString());
            }
        }  else {
            Log.d("NewGim", "AddDevice is Unknown");
        }
    }

    public interface OnSelectedItemListener {
        public void onSelectedItem(GimbalDevice d);
    }
}
