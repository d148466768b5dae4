/*
 * Shows PurchaseItem rows in a RecyclerView, each inflated from the select_cell layout with a
 * radio button and a text view. addItems replaces the whole list and redraws; a tap on a row's
 * radio button records that row's position in selectedItemIdx, asks every row to rebind, logs the
 * button text and hands the tapped item to the registered listener.
 */
package com.welrifen.wenbroadcaster.bill.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.bill.obj.PurchaseItem;
import com.welrifen.wenbroadcaster.util.RyudLog;

import java.util.ArrayList;

public class PurchaseRecyclerAdapter extends RecyclerView.Adapter<PurchaseRecyclerAdapter.PurchaseHolder> {

    /**
     * -1 means no row has been tapped yet; after a tap it holds the adapter position of that row.
     */
    public int selectedItemIdx = -1;

    private ArrayList<PurchaseItem> list = new ArrayList<>();
    private PurchaseItemSelectListener selectListener = null;


    public void addItems(ArrayList<PurchaseItem> list) {
        Log.d("Bill_SYS","addItems - " + list.size());
        // Stores the reference passed in rather than copying items into the existing list;
        // notifyDataSetChanged then makes the RecyclerView redraw every row.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectListener(PurchaseItemSelectListener selectListener){
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public PurchaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("Bill_SYS","onCreateViewHolder");

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_cell, parent, false);
        return new PurchaseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseHolder holder, int position) {
        Log.d("Bill_SYS","onBindViewHolder");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PurchaseHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView subText;
        public PurchaseHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.select_cell_rb);
            subText = itemView.findViewById(R.id.select_cell_tv);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Notify data set changed to redraw the whole lists data
                    selectedItemIdx = getAdapterPosition();
                    // Rebinding rows 0 to list.size()-1 lets every row, not only the tapped one,
                    // redraw for the new selection; with 5 items this notifies positions 0 through
                    // 4.
                    notifyItemRangeChanged(0, list.size());

                    // Log clicked data
                    if (radioButton != null && !radioButton.getText().toString().equals(""))
                        RyudLog.append("ClickedData", radioButton.getText().toString() + "              " + getAdapterPosition());

                    // The listener is optional; with none set the tap still updates
                    // selectedItemIdx and redraws the rows.
                    if(selectListener != null) {
                        selectListener.onSelectPItem(list.get(selectedItemIdx));
                    }
                }
            });
        }
    }

    public interface PurchaseItemSelectListener {
        void onSelectPItem(PurchaseItem selectedItem);
    }
}
