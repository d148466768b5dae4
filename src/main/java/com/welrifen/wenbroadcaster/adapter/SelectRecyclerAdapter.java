/*
 * Lists choices as radio buttons with a subtitle and keeps exactly one row checked. The checked
 * index lives in the adapter: a tap stores the row's position, rebinds every row so only that row
 * stays checked, logs the choice and hands the item's wrapped object to the SelectPopup listener.
 * refreshList swaps in a new list and index together.
 */
package com.welrifen.wenbroadcaster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.SelectObject;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.view.dialog.SelectPopup;

import java.util.ArrayList;

public class SelectRecyclerAdapter extends RecyclerView.Adapter<SelectRecyclerAdapter.SelectHolder> {
    ArrayList<SelectObject> list;
    /**
     * -1, or any index outside the list, leaves every radio button unchecked.
     */
    public int selectedItemIdx = -1;
    public SelectPopup.OnSelectListener selectListener;

    public SelectRecyclerAdapter(ArrayList<SelectObject> list,int selectedItemIdx,SelectPopup.OnSelectListener listener){
        this.list = list;
        selectListener = listener;
        this.selectedItemIdx = selectedItemIdx;
    }

    @NonNull
    @Override
    public SelectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_cell,viewGroup,false);
        return new SelectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectHolder holder, int position) {
        SelectObject object = list.get(position);
        holder.radioButton.setText(object.getText());
        holder.subText.setText(object.getSubText());
        // Checked state is set on every bind, because a recycled holder still carries the state of
        // its previous row.
        holder.radioButton.setChecked(position == selectedItemIdx);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SelectHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView subText;
        public SelectHolder(View itemView){
            super(itemView);

            radioButton = itemView.findViewById(R.id.select_cell_rb);
            subText = itemView.findViewById(R.id.select_cell_tv);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a refresh leaves the row without a position is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    selectedItemIdx = getAdapterPosition();
                    // The RadioButton checks itself when tapped; rebinding all rows is what
                    // unchecks the one selected before.
                    notifyItemRangeChanged(0,list.size());
                    // log the clicked item's text and position
                    if(radioButton!=null && !radioButton.getText().toString().equals("")){
                        RyudLog.append("ClickedData",radioButton.getText().toString()+"              "+getAdapterPosition());
                    }

                    if(selectListener!=null){
                        // The listener receives the value from getObject, not the SelectObject
                        // itself.
                        selectListener.onSelected(list.get(selectedItemIdx).getObject());
                    }
                }
            });
        }
    }

    /**
     * List and index change together before one full rebind, so no bind pairs the new list with
     * the old index.
     */
    public void refreshList(ArrayList<SelectObject> list,int selectedItemIdx){
        this.list = list;
        this.selectedItemIdx = selectedItemIdx;
        notifyDataSetChanged();

    }

}
