/*
 * Lists discovered devices by friendly name and reports a tapped row to DeviceListener.
 * updateDevices removes duplicates through a HashSet and redraws the whole list.
 */
package com.welrifen.vivcam.pair;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivcam.R;

import java.util.ArrayList;
import java.util.HashSet;

public class PairRecyclerAdaptor extends RecyclerView.Adapter<PairRecyclerAdaptor.PnpDeviceHolder> {
    /**
     * Replaced as a whole by updateDevices, never edited in place.
     */
    ArrayList<VivDevice> devices = new ArrayList<>();

    DeviceListener listener = null;

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    public interface DeviceListener {
        void onDeviceSelected(VivDevice device);
    }

    @NonNull
    @Override
    public PnpDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PnpDeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pair_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PnpDeviceHolder holder, int position) {
        // Skips binding while the holder has no adapter position, which can happen during layout
        // changes.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

        VivDevice device = devices.get(holder.getAdapterPosition());

        holder.tvName.setText(device.getFriendlyName());
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if(listener != null) {
                    listener.onDeviceSelected(device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class PnpDeviceHolder extends RecyclerView.ViewHolder {

        View body;
        TextView tvName;

        public PnpDeviceHolder(@NonNull View itemView) {
            super(itemView);
            this.body = itemView.findViewById(R.id.ll_body);
            this.tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Duplicates are dropped according to VivDevice's equals and hashCode. The new order follows
     * the set's iteration, not the input list. The rows are rebuilt in a fresh list before every
     * item is redrawn.
     */
    public void updateDevices(ArrayList<VivDevice> newDevices) {
        for(VivDevice device : newDevices) {
            Log.d("PairAdaptor", device.getFriendlyName() + " - " + device.getUDN());
        }

        HashSet<VivDevice> set = new HashSet<>(newDevices);

        for(VivDevice device : set) {
            Log.d("PairAdaptor", device.getFriendlyName() + " - " + device.getUDN());
        }

        devices = new ArrayList<>();
        devices.addAll(set);

        notifyDataSetChanged();
    }
}
