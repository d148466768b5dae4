/*
 * Shows a row of effects, each as an icon and a name, with one cell drawn on the selected
 * background. The selection index lives in the adapter: tapping a cell's icon stores its position,
 * rebinds all cells so the old and new selections both redraw, and then passes the tapped
 * EffectObj to the listener.
 */
package com.welrifen.wenbroadcaster.adapter;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.EffectObj;

import java.util.ArrayList;

public class EffectRecyclerAdapter extends RecyclerView.Adapter<EffectRecyclerAdapter.EffectHolder> {
   private ProgressDialog progressDialog;

    ArrayList<EffectObj> list;
    EffectClickListener effectClickListener;
    /**
     * Index of the highlighted cell, starting at the value given to the constructor; -1, or any
     * index outside the list, highlights no cell.
     */
    public int selectedItemIdx = -1;
    boolean selectable = true;
    public EffectRecyclerAdapter(ArrayList<EffectObj> list, EffectClickListener effectClickListener,int startingIndexSelected) {
        this.selectedItemIdx = startingIndexSelected;
        this.list = list;
        this.effectClickListener = effectClickListener;
    }

    @NonNull
    @Override
    public EffectRecyclerAdapter.EffectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.effect_cell,viewGroup,false);

        return new EffectRecyclerAdapter.EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectRecyclerAdapter.EffectHolder holder, int position) {
        // getAdapterPosition is NO_POSITION while pending adapter updates leave the holder without
        // a position. The row is left unbound then.
        if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            EffectObj obj = list.get(holder.getAdapterPosition());
            holder.ivEffect.setImageResource(obj.getUri());
            holder.tvEffect.setText(obj.getName());
            // Compares the bind position, while the item is fetched by adapter position; the two
            // agree unless updates are pending.
            if (position == selectedItemIdx) {
                holder.ivEffect.setBackgroundResource(R.drawable.effect_select);
            } else {
                holder.ivEffect.setBackgroundResource(R.drawable.effect_nonselect);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner, not static, so the click handler can write selectedItemIdx and call
     * notifyItemRangeChanged on the enclosing adapter.
     */
    public class EffectHolder extends RecyclerView.ViewHolder {
        ImageView ivEffect;
        TextView tvEffect;
        public EffectHolder(@NonNull View itemView) {
            super(itemView);
            ivEffect = itemView.findViewById(R.id.ec_iv_effect);
            tvEffect = itemView.findViewById(R.id.ec_tv_effect);
            ivEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while pending updates leave the cell without a position is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    selectedItemIdx = getAdapterPosition();
                    // Only the new index is stored, so rebinding the whole range is what clears
                    // the highlight on the cell selected before.
                    notifyItemRangeChanged(0,list.size());
                    if (effectClickListener != null) {
                        // Runs after the index is updated, so a listener that reads
                        // selectedItemIdx sees the tapped position.
                        effectClickListener.selectedEffect(list.get(selectedItemIdx));
                    }
                }
            });
        }
    }

    public interface EffectClickListener {
        void selectedEffect(EffectObj effectObj);
    }

    /**
     * Any message delivered to this handler sets selectable back to true.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            selectable = true;
        }
    };
}
